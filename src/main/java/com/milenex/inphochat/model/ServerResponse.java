/*
 * Result of a channel-related server call, carrying either error details or payload. Payloads
 * include channel lists, one channel, users, statistics, reviews, rating counts, flag requestors,
 * pending subscribers and paging data. The constructor fixes the error flag, title, message and
 * ErrorType; the payload fields are then filled through setters by whatever handles the response.
 * errorType is final and cannot change after construction, while the other fields can be
 * overwritten.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.client.channel.jsonobject.Paging;
import com.milenex.inphochat.client.channel.jsonobject.Review;
import com.milenex.inphochat.client.channel.jsonobject.Statistics;
import com.milenex.inphochat.client.channel.jsonobject.Subscribers;
import com.milenex.inphochat.json.model.JsonFlagRequestor;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelUsers;

import java.util.List;

public class ServerResponse  {

    /**
     * Maps each error category to the numeric code the server sends as a string; for example,
     * unauthorized.getName() returns "10". The codes are not consecutive, so a code can only be
     * looked up by comparing against each constant.
     */
    public enum ErrorType {
        server_error("1"),
        invalid_input("2"),
        unauthorized("10"),
        channel_deleted("11"),
        promotion_not_found("12"),
        session_not_exist("14"),
        already_subscribed("15"),
        coupon_limit_reached("16"),
        subscriber_not_in_pending_list("25"),
        service_unavaiable("99");

        private String name;

        ErrorType(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setName(String name) {
           this.name = name;
        }
    }




    /**
     * Flag for whether the call changed anything on the server; it starts false and is set only
     * through setChanged.
     */
    private boolean isChanged;
    private List<ChannelUsers> channelUsersList;
    private Paging paging;
    private ChannelListType.ListType listType;
    private List<Channel> channelList;
    private Channel channel;
    private Statistics statistics;
    private boolean isError;
    private String errorMessage;
    private String errorTitle;
    /**
     * Final, so the error category given to the constructor stays fixed even if setError or
     * setErrorMessage later change the other error fields.
     */
    private final ErrorType errorType;
    private List<JsonFlagRequestor> flagRequestors;
    private List<Review> reviews;
    /**
     * One rating value per entry, stored as floats next to the reviews list.
     */
    private List<Float> rateCounts;
    private List<Subscribers> pendingSubcribers;

    public List<JsonFlagRequestor> getFlagRequestors() {
        return flagRequestors;
    }

    public void setFlagRequestors(List<JsonFlagRequestor> flagRequestors) {
        this.flagRequestors = flagRequestors;
    }


    /**
     * Every response starts from its error state; payload lists remain null until their setters
     * are called.
     */
    public ServerResponse(boolean isError, String errorTitle,String errorMessage, ErrorType errorType) {
        this.isError = isError;
        this.errorTitle = errorTitle;
        this.errorMessage = errorMessage;
        this.errorType = errorType;
    }

    public ErrorType getErrorType() {
        return errorType;
    }


    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public List<Float> getRateCounts() {
        return rateCounts;
    }


    public void setRateCounts(List<Float> rateCounts) {
        this.rateCounts = rateCounts;
    }

    public List<Channel> getChannelList() {
        return channelList;
    }

    public void setChannelList(List<Channel> channelList) {
        this.channelList = channelList;
    }

    /**
     * Plain page counters kept apart from the Paging object; nothing here keeps the two in
     * agreement.
     */
    private int pageNumber, pageCount;


    public int getPageNumber() {
        return pageNumber;
    }

    public void setPageNumber(int pageNumber) {
        this.pageNumber = pageNumber;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }


    public ChannelListType.ListType getListType() {
        return listType;
    }

    public void setListType(ChannelListType.ListType listType) {
        this.listType = listType;
    }


    public List<Subscribers> getPendingSubcribers() {
        return pendingSubcribers;
    }

    public void setPendingSubcribers(List<Subscribers> pendingSubcribers) {
        this.pendingSubcribers = pendingSubcribers;
    }

    public Paging getPaging() {
        return paging;
    }

    public void setPaging(Paging paging) {
        this.paging = paging;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isError() {
        return isError;
    }

    /**
     * Passing true marks the response as an error.
     */
    public void setError(boolean isError) {
        this.isError = isError;
    }

    public String getErrorMessage() {
        return errorMessage;
    }

    public void setErrorMessage(String errorMessage) {
        this.errorMessage = errorMessage;
    }

    public Statistics getStatistics() {
        return statistics;
    }

    public void setStatistics(Statistics statistics) {
        this.statistics = statistics;
    }

    public List<ChannelUsers> getChannelUsersList() {
        return channelUsersList;
    }

    public void setChannelUsersList(List<ChannelUsers> channelUsersList) {
        this.channelUsersList = channelUsersList;
    }

    public List<Review> getReviews() {
        return reviews;
    }

    public void setReviews(List<Review> reviews) {
        this.reviews = reviews;
    }

    public String getErrorTitle() {
        return errorTitle;
    }

    public void setErrorTitle(String errorTitle) {
        this.errorTitle = errorTitle;
    }

}
