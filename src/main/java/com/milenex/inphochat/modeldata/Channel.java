/*
 * Holds one channel's data for both the local database and JSON. Fields marked @DatabaseField are
 * stored by ORMLite in the named columns, while the unannotated ones (pending subscriber count,
 * status, categories, recent posts object, management list, summary, comment) live only in memory.
 * The three nested enums turn short string codes into constants through their @JsonCreator getEnum
 * methods and print those codes back through toString. setChannelKey goes through the XMPP
 * connection singleton, so that connection must be reachable, while setChannelKeyWithoutJID only
 * lowercases. equals and hashCode use the same subset of fields.
 */
package com.milenex.inphochat.modeldata;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.json.model.ChannelPosts;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.text.MessageFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class Channel implements Serializable {
    /**
     * Primary key without generatedId, so the caller must set the id before the row is created;
     * ORMLite will not assign one.
     */
    @DatabaseField(id = true, columnName = "channel_id")
    private Integer channelId;

    @DatabaseField(columnName = "channel_key")
    private String channelKey;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "description")
    private String desc;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    @DatabaseField(columnName = "cover_image_url")
    private String coverImageUrl;

    @DatabaseField(columnName = "is_my_channel")
    private Boolean isMyChannel;

    @DatabaseField(columnName = "is_my_subscription")
    private Boolean isMySubcription;

    /**
     * Stored as a Role constant; newSubscriber sets it to SUBSCRIBER, and equals compares it by
     * reference.
     */
    @DatabaseField(columnName = "my_role")
    private Role role;

    @DatabaseField(columnName = "rating")
    private Float rate;

    @DatabaseField(columnName = "short_desc")
    private String shortDesc;

    @DatabaseField(columnName = "last_event")
    private String lastEvent;

    @DatabaseField
    private Boolean searchable;

    @DatabaseField(columnName = "channel_type")
    private ChannelType channelType;

    @DatabaseField(columnName = "last_update")
    private Date lastUpdate;

    /**
     * Not annotated, so ORMLite neither stores nor loads it; it exists only while this object
     * lives and is left out of equals and hashCode.
     */
    private Integer numOfPendingSubscribers;

    @DatabaseField(columnName = "is_pending")
    private Boolean isPending;

    @DatabaseField(columnName = "is_rejected")
    private Boolean isRejected;

    @DatabaseField(columnName = "need_approval")
    private Boolean needApproval;

    /**
     * In memory only, like the other unannotated fields, and ignored by equals and hashCode.
     */
    private String status;

    @DatabaseField(columnName = "communication_mode")
    private CommunicationMode communication;

    @DatabaseField
    private String location;

    @DatabaseField(columnName = "phone_no")
    private String phoneNo;

    @DatabaseField(columnName = "is_deleted")
    private Boolean isDeleted;

    @DatabaseField(columnName = "update_at")
    private Date updateAt;

    /**
     * Kept as a Float; equals compares it with Float.equals, so two NaN values count as equal
     * while 0.0 and -0.0 do not.
     */
    @DatabaseField(columnName = "number_of_subscribers")
    private Float numberOfSubscribers;

    @DatabaseField(columnName = "is_silent")
    private Boolean isSilent;

    /**
     * A String column named recentPosts, separate in storage from the recentPosts field below,
     * which holds a ChannelPosts object and is never stored.
     */
    @DatabaseField(columnName = "recentPosts")
    private String recentPost;

    /**
     * Typed as Date rather than Boolean, and left out of equals and hashCode.
     */
    @DatabaseField(columnName = "is_flag_in_appropriate")
    private Date isFlagInAppropriate;

    /**
     * In memory only, yet part of equals and hashCode, as are management, summary and comment.
     */
    private List<String> categories;

    @DatabaseField(columnName = "official")
    private Boolean official;

    /**
     * In-memory posts object, neither persisted nor part of equals or hashCode.
     */
    private ChannelPosts recentPosts;

    private List<UserManagement> management;

    private String summary;

    private String comment;

    /**
     * No-arg constructor, which ORMLite needs to build instances when reading rows; every field
     * starts null.
     */
    public Channel() {
    }

    /**
     * Resets the membership flags to a fresh subscriber's state: not deleted, pending, silent,
     * owned or rejected, but subscribed, with role SUBSCRIBER. Other fields, such as needApproval
     * and the channel key, are left unchanged.
     */
    public void newSubscriber() {
        setIsDeleted(false);
        setIsPending(false);
        setIsSilent(false);
        setMyChannel(false);
        setMySubcription(true);
        setRejected(false);
        setRole(Role.SUBSCRIBER);
    }

    public Date getIsFlagInAppropriate() {
        return isFlagInAppropriate;
    }

    public void setIsFlagInAppropriate(Date isFlagInAppropriate) {
        this.isFlagInAppropriate = isFlagInAppropriate;
    }

    public Date getLastUpdate() {
        return lastUpdate;
    }

    public void setLastUpdate(Date lastUpdate) {
        this.lastUpdate = lastUpdate;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public Boolean getIsSilent() {
        return isSilent;
    }

    public void setIsSilent(Boolean isSilent) {
        this.isSilent = isSilent;
    }

    public Float getNumberOfSubscribers() {
        return numberOfSubscribers;
    }

    public void setNumberOfSubscribers(Float numberOfSubscribers) {
        this.numberOfSubscribers = numberOfSubscribers;
    }

    public CommunicationMode getCommunication() {
        return communication;
    }

    public void setCommunication(CommunicationMode communication) {
        this.communication = communication;
    }

    public ChannelType getChannelType() {
        return channelType;
    }

    public void setChannelType(ChannelType channelType) {
        this.channelType = channelType;
    }

    public Boolean isMySubcription() {
        return isMySubcription;
    }

    public void setMySubcription(Boolean mySubcription) {
        isMySubcription = mySubcription;
    }

    public List<String> getCategories() {
        return categories;
    }

    public void setCategories(List<String> categories) {
        this.categories = categories;
    }

    public Boolean isSearchable() {
        return searchable;
    }

    public void setSearchable(Boolean searchable) {
        this.searchable = searchable;
    }

    public Boolean isNeedApproval() {
        return needApproval;
    }

    public void setNeedApproval(Boolean needApproval) {
        this.needApproval = needApproval;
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
        // A non-null key is stored first and then replaced in place by the JID lookup, so
        // afterwards getChannelKey returns the resolved value, not the argument. A null key clears
        // the field without touching the XMPP connection.
        if (channelKey != null) {
            this.channelKey = channelKey;
            updateChannelKeyWithJID();
        } else {
            this.channelKey = null;
        }
    }

    // Replaces the key with the channel JID resolved by the XMPP connection
    public void updateChannelKeyWithJID() {
        // Lowercases with the default locale before the lookup, so the value passed depends on the
        // device's locale. Whatever the lookup returns overwrites the key, including null.
        if (channelKey != null) {
            this.channelKey = XMPPClientConnection.getInstance().getJIDofChannelKey(channelKey.toLowerCase(Locale.getDefault()));
        }
    }

    /**
     * Stores the key lowercased but unresolved. Unlike setChannelKey, it calls toLowerCase on the
     * argument directly, so a null key throws NullPointerException.
     */
    public void setChannelKeyWithoutJID(String channelKey) {
        this.channelKey = channelKey.toLowerCase(Locale.getDefault());
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public Boolean isMyChannel() {
        return isMyChannel;
    }

    public List<UserManagement> getManagement() {
        return management;
    }

    public void setManagement(List<UserManagement> management) {
        this.management = management;
    }

    public void setMyChannel(Boolean myChannel) {
        isMyChannel = myChannel;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getPhoneNo() {
        return phoneNo;
    }

    public void setPhoneNo(String phoneNo) {
        this.phoneNo = phoneNo;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getIsPending() {
        return isPending;
    }

    public void setIsPending(Boolean isPending) {
        this.isPending = isPending;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public Role getRole() {
        return role;
    }

    public void setRole(Role role) {
        this.role = role;
    }

    public Boolean getIsRejected() {
        return isRejected;
    }

    public void setRejected(Boolean isRejected) {
        this.isRejected = isRejected;
    }

    public String getLastEvent() {
        return lastEvent;
    }

    public void setLastEvent(String lastEvent) {
        this.lastEvent = lastEvent;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Channel)) return false;

        Channel channel = (Channel) o;

        // Each test has the form !(a != null ? !a.equals(b) : b != null), which is true when both
        // values are null or a.equals(b); the enum fields are compared by reference. Each passing
        // test goes one level deeper, and the innermost level returns the updateAt comparison
        // directly.
        if (!(categories != null ? !categories.equals(channel.categories) : channel.categories != null))
            if (!(channelId != null ? !channelId.equals(channel.channelId) : channel.channelId != null))
                if (!(channelKey != null ? !channelKey.equals(channel.channelKey) : channel.channelKey != null))
                    if (channelType == channel.channelType)
                        if (!(comment != null ? !comment.equals(channel.comment) : channel.comment != null))
                            if (communication == channel.communication)
                                if (!(desc != null ? !desc.equals(channel.desc) : channel.desc != null))
                                    if (!(imageUrl != null ? !imageUrl.equals(channel.imageUrl) : channel.imageUrl != null))
                                        if (!(isMyChannel != null ? !isMyChannel.equals(channel.isMyChannel) : channel.isMyChannel != null))
                                            if (!(isMySubcription != null ? !isMySubcription.equals(channel.isMySubcription) : channel.isMySubcription != null))
                                                if (!(isPending != null ? !isPending.equals(channel.isPending) : channel.isPending != null))
                                                    if (!(isRejected != null ? !isRejected.equals(channel.isRejected) : channel.isRejected != null))
                                                        if (!(isSilent != null ? !isSilent.equals(channel.isSilent) : channel.isSilent != null))
                                                            if (!(location != null ? !location.equals(channel.location) : channel.location != null))
                                                                if (!(management != null ? !management.equals(channel.management) : channel.management != null))
                                                                    if (!(name != null ? !name.equals(channel.name) : channel.name != null))
                                                                        if (!(needApproval != null ? !needApproval.equals(channel.needApproval) : channel.needApproval != null))
                                                                            if (!(numberOfSubscribers != null ? !numberOfSubscribers.equals(channel.numberOfSubscribers) : channel.numberOfSubscribers != null))
                                                                                if (!(phoneNo != null ? !phoneNo.equals(channel.phoneNo) : channel.phoneNo != null))
                                                                                    if (!(rate != null ? !rate.equals(channel.rate) : channel.rate != null))
                                                                                        if (role == channel.role)
                                                                                            if (!(searchable != null ? !searchable.equals(channel.searchable) : channel.searchable != null))
                                                                                                if (!(summary != null ? !summary.equals(channel.summary) : channel.summary != null))
                                                                                                    return !(updateAt != null ? !updateAt.equals(channel.updateAt) : channel.updateAt != null);
        // Reached as soon as any nested test fails.
        return false;

    }

    @Override
    public int hashCode() {
        // Folds the same 24 fields that equals compares, using 0 for null and multiplying by 31
        // before each addition, so equals and hashCode stay consistent; int overflow simply wraps.
        // For example, with only channelId 5 set, the result is 5 multiplied by 31 twenty-three
        // times, wrapped to 32 bits.
        int result = channelId != null ? channelId.hashCode() : 0;
        result = 31 * result + (channelKey != null ? channelKey.hashCode() : 0);
        result = 31 * result + (name != null ? name.hashCode() : 0);
        result = 31 * result + (desc != null ? desc.hashCode() : 0);
        result = 31 * result + (imageUrl != null ? imageUrl.hashCode() : 0);
        result = 31 * result + (isMyChannel != null ? isMyChannel.hashCode() : 0);
        result = 31 * result + (isMySubcription != null ? isMySubcription.hashCode() : 0);
        result = 31 * result + (role != null ? role.hashCode() : 0);
        result = 31 * result + (rate != null ? rate.hashCode() : 0);
        result = 31 * result + (searchable != null ? searchable.hashCode() : 0);
        result = 31 * result + (channelType != null ? channelType.hashCode() : 0);
        result = 31 * result + (isPending != null ? isPending.hashCode() : 0);
        result = 31 * result + (isRejected != null ? isRejected.hashCode() : 0);
        result = 31 * result + (needApproval != null ? needApproval.hashCode() : 0);
        result = 31 * result + (communication != null ? communication.hashCode() : 0);
        result = 31 * result + (location != null ? location.hashCode() : 0);
        result = 31 * result + (phoneNo != null ? phoneNo.hashCode() : 0);
        result = 31 * result + (updateAt != null ? updateAt.hashCode() : 0);
        result = 31 * result + (numberOfSubscribers != null ? numberOfSubscribers.hashCode() : 0);
        result = 31 * result + (isSilent != null ? isSilent.hashCode() : 0);
        result = 31 * result + (categories != null ? categories.hashCode() : 0);
        result = 31 * result + (management != null ? management.hashCode() : 0);
        result = 31 * result + (summary != null ? summary.hashCode() : 0);
        result = 31 * result + (comment != null ? comment.hashCode() : 0);
        return result;
    }

    public Boolean getIsDeleted() {
        return isDeleted;
    }

    public void setIsDeleted(Boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public Integer getNumOfPendingSubscribers() {
        return numOfPendingSubscribers;
    }

    public void setNumOfPendingSubscribers(Integer numOfPendingSubscribers) {
        this.numOfPendingSubscribers = numOfPendingSubscribers;
    }

    /**
     * Lowercase role codes; getEnum maps a code to its constant and toString returns the code, so
     * a Role round-trips through its code.
     */
    public enum Role {
        OWNER("owner"),
        ADMIN("admin"),
        SUBSCRIBER("subscriber"),
        SYSTEM("system"),
        SYSADMIN("sysadmin");

        private final String id;

        Role(String id) {
            this.id = id;
        }

        /**
         * Jackson uses this to build a Role from a JSON string. It scans values() in declaration
         * order and returns the first constant whose id matches exactly. Matching is
         * case-sensitive, so "admin" gives ADMIN but "ADMIN" throws IllegalArgumentException, and
         * a null value throws NullPointerException from compareTo.
         */
        @JsonCreator
        public static Role getEnum(String value) {
            for (Role role1 : values()) {
                if (role1.id.compareTo(value) == 0) {
                    return role1;
                }
            }
            throw new IllegalArgumentException(MessageFormat.format("Invalid Role value: {0}", value));
        }

        @Override
        public String toString() {
            return getId();
        }

        public String getId() {
            return id;
        }
    }

    /**
     * Pairs a three-letter code with a display name and a string resource id. The code is what
     * getEnum accepts and toString returns; for example, "PSN" maps to PERSONAL.
     */
    public enum ChannelType {
        PREMIUM("PRM", "Public", R.string.premium),
        PERSONAL("PSN", "Personal", R.string.personal);

        private final String id;
        private final String name;
        private final int resourceid;

        ChannelType(String id, String name, int resourceid) {
            this.id = id;
            this.name = name;
            this.resourceid = resourceid;
        }

        @JsonCreator
        public static ChannelType getEnum(String value) {
            for (ChannelType channelType1 : values()) {
                if (channelType1.id.compareTo(value) == 0) {
                    return channelType1;
                }
            }
            throw new IllegalArgumentException(MessageFormat.format("Invalid ChannelType value: {0}", value));
        }

        @Override
        public String toString() {
            return getId();
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getResourceid() {
            return resourceid;
        }
    }

    /**
     * Holds the same code, name and resource triple as ChannelType; toString reads the id field
     * directly instead of calling getId, with the same result.
     */
    public enum CommunicationMode {
        ONEWAY("1WY", "One-Way", R.string.one_way),
        TWOWAYPRIVATE("2WP", "Two-Way", R.string.two_way),
        GROUPMODE("GRP", "Group", R.string.group_mode);

        private final String id;
        private final String name;
        private final int resourceID;

        CommunicationMode(String id, String name, int resourceID) {
            this.id = id;
            this.name = name;
            this.resourceID = resourceID;
        }

        @JsonCreator
        public static CommunicationMode getEnum(String value) {
            for (CommunicationMode channelComm : values()) {
                if (channelComm.id.compareTo(value) == 0) {
                    return channelComm;
                }
            }
            throw new IllegalArgumentException(MessageFormat.format("Invalid ChannelCommunication value: {0}", value));
        }

        @Override
        public String toString() {
            return this.id;
        }

        public String getId() {
            return id;
        }

        public String getName() {
            return name;
        }

        public int getResourceID() {
            return resourceID;
        }
    }

    public String getCoverImageUrl() {
        return coverImageUrl;
    }

    public void setCoverImageUrl(String coverImageUrl) {
        this.coverImageUrl = coverImageUrl;
    }

    public String getShortDesc() {
        return shortDesc;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public String getRecentPost() {
        return recentPost;
    }

    public void setRecentPost(String recentPost) {
        this.recentPost = recentPost;
    }

    public Boolean getOfficial() {
        return official;
    }

    public void setOfficial(Boolean official) {
        this.official = official;
    }

    /**
     * In memory only; getRecentPost reads the stored string column instead.
     */
    public ChannelPosts getRecentPosts() {
        return recentPosts;
    }

    public void setRecentPosts(ChannelPosts recentPosts) {
        this.recentPosts = recentPosts;
    }
}
