/*
 * Plain bean with one property per JSON field of the channel and group services, plus whatever
 * HttpBaseResponse adds; a mapper reads and writes it through the getter and setter pairs. No
 * setter checks or copies its value, and every field may be null, since a reply fills only the
 * fields it carries. Boxed types such as Integer and Boolean are used so that an unset value is
 * null rather than 0 or false. Several fields come in single and list forms of one type, and these
 * are always separate fields that never fill each other.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.client.group.services.Group;
import com.milenex.inphochat.http.HttpBaseResponse;
import com.milenex.inphochat.json.model.JSONAckMessages;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.json.model.JsonFlagRequestor;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;

import java.util.Date;
import java.util.List;

/**
 * One object for both sides of the JSON services: a request fills the fields its action takes and
 * the reply of every such action is read into it. Null fields are left out of a request.
 */
public class GlobalObjectParser extends HttpBaseResponse {
    /**
     * Device identity: the JID, the device token, and the app and OS versions.
     */
    private String jid;
    private String deviceToken;
    private String appVersion;
    private String osVersion;
    private List<JSONAckMessages> ackedMessages;
    /**
     * channelId and channelIDs are separate JSON fields; setting one leaves the other null.
     */
    private Integer channelId;
    private String channelKey;
    /**
     * Held as a plain String, so no set of values is enforced here.
     */
    private String channelKeyStatus;
    private List<Integer> channelIDs;
    /**
     * Three distinct date fields: a single Date, a list of Dates and another single Date. Each is
     * its own JSON field, and none is derived from another.
     */
    private Date latestUpdateAt;
    private List<Date> latestUpdates;
    private Date latestUpdateDate;
    /**
     * channel and channels are separate fields of the same Channel type.
     */
    private Channel channel;
    private List<Channel> channels;
    private List<CategoryChannel> categories;
    /**
     * criteria has its own page field, separate from the top-level page below; setting one does
     * not set the other.
     */
    private Criteria criteria;
    private Integer page;
    /**
     * paging is a Paging object, distinct from both page numbers.
     */
    private Paging paging;
    /**
     * subscribers and pendingSubscribers hold the same type in two separate lists.
     */
    private List<Subscribers> subscribers;
    private List<Subscribers> pendingSubscribers;
    /**
     * Blocked users are UserManagement entries, a different type from the subscriber lists.
     */
    private List<UserManagement> blockedUsers;
    private String reason;
    private List<String> recommendTo;
    private String messageId;
    /**
     * Boolean, so null, which is left out, differs from an explicit false.
     */
    private Boolean requestDetail;
    private String subscriptionStatus;
    private Statistics statistics;
    /**
     * A single review and a list of reviews are separate fields, and both can be set at once.
     */
    private Review review;
    private List<Review> reviews;
    /**
     * flagRequesters is a separate list; this class keeps no link between its entries and those of
     * flaggedMessages.
     */
    private List<JSONMessages> flaggedMessages;
    private List<JsonFlagRequestor> flagRequesters;
    /**
     * group and myGroups both hold the Group type from the group services.
     */
    private Group group;
    private List<Group> myGroups;

    public String getJid() {
        return jid;
    }

    /**
     * The JID's format is not checked; any String, null included, is kept.
     */
    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getDeviceToken() {
        return deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }

    public String getAppVersion() {
        return appVersion;
    }

    public void setAppVersion(String appVersion) {
        this.appVersion = appVersion;
    }

    public String getOsVersion() {
        return osVersion;
    }

    public void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    public List<JSONAckMessages> getAckedMessages() {
        return ackedMessages;
    }

    /**
     * Stores the caller's list itself, so later changes to that list show through
     * getAckedMessages; the other list setters do the same.
     */
    public void setAckedMessages(List<JSONAckMessages> ackedMessages) {
        this.ackedMessages = ackedMessages;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getChannelKey() {
        return channelKey;
    }

    public void setChannelKey(String channelKey) {
        this.channelKey = channelKey;
    }

    public String getChannelKeyStatus() {
        return channelKeyStatus;
    }

    public void setChannelKeyStatus(String channelKeyStatus) {
        this.channelKeyStatus = channelKeyStatus;
    }

    public List<Integer> getChannelIDs() {
        return channelIDs;
    }

    public void setChannelIDs(List<Integer> channelIDs) {
        this.channelIDs = channelIDs;
    }

    public Date getLatestUpdateAt() {
        return latestUpdateAt;
    }

    public void setLatestUpdateAt(Date latestUpdateAt) {
        this.latestUpdateAt = latestUpdateAt;
    }

    public List<Date> getLatestUpdates() {
        return latestUpdates;
    }

    public void setLatestUpdates(List<Date> latestUpdates) {
        this.latestUpdates = latestUpdates;
    }

    public Date getLatestUpdateDate() {
        return latestUpdateDate;
    }

    public void setLatestUpdateDate(Date latestUpdateDate) {
        this.latestUpdateDate = latestUpdateDate;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public List<Channel> getChannels() {
        return channels;
    }

    public void setChannels(List<Channel> channels) {
        this.channels = channels;
    }

    public List<CategoryChannel> getCategories() {
        return categories;
    }

    public void setCategories(List<CategoryChannel> categories) {
        this.categories = categories;
    }

    public Criteria getCriteria() {
        return criteria;
    }

    public void setCriteria(Criteria criteria) {
        this.criteria = criteria;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public List<Subscribers> getSubscribers() {
        return subscribers;
    }

    public void setSubscribers(List<Subscribers> subscribers) {
        this.subscribers = subscribers;
    }

    public List<Subscribers> getPendingSubscribers() {
        return pendingSubscribers;
    }

    public void setPendingSubscribers(List<Subscribers> pendingSubscribers) {
        this.pendingSubscribers = pendingSubscribers;
    }

    public List<UserManagement> getBlockedUsers() {
        return blockedUsers;
    }

    public void setBlockedUsers(List<UserManagement> blockedUsers) {
        this.blockedUsers = blockedUsers;
    }

    public String getReason() {
        return reason;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public List<String> getRecommendTo() {
        return recommendTo;
    }

    public void setRecommendTo(List<String> recommendTo) {
        this.recommendTo = recommendTo;
    }

    public String getMessageId() {
        return messageId;
    }

    public void setMessageId(String messageId) {
        this.messageId = messageId;
    }

    public Boolean getRequestDetail() {
        return requestDetail;
    }

    public void setRequestDetail(Boolean requestDetail) {
        this.requestDetail = requestDetail;
    }

    public String getSubscriptionStatus() {
        return subscriptionStatus;
    }

    public void setSubscriptionStatus(String subscriptionStatus) {
        this.subscriptionStatus = subscriptionStatus;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public Review getReview() {
        return review;
    }

    public void setReview(Review review) {
        this.review = review;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    public List<JSONMessages> getFlaggedMessages() {
        return flaggedMessages;
    }

    public void setFlaggedMessages(List<JSONMessages> flaggedMessages) {
        this.flaggedMessages = flaggedMessages;
    }

    public List<JsonFlagRequestor> getFlagRequesters() {
        return flagRequesters;
    }

    public void setFlagRequesters(List<JsonFlagRequestor> flagRequesters) {
        this.flagRequesters = flagRequesters;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public List<Group> getMyGroups() {
        return myGroups;
    }

    public void setMyGroups(List<Group> myGroups) {
        this.myGroups = myGroups;
    }
}
