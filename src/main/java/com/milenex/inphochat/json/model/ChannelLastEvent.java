package com.milenex.inphochat.json.model;

import java.util.Date;

/**
 * Holds the last event under a channel and its time.
 *
 *
 */
public class ChannelLastEvent {

    /**
     * Both fields stay null after the no-arg constructor until set.
     */
    private ChannelEvent channelEvent;
    private Date eventTime;

    public ChannelLastEvent() {
    }

    public ChannelLastEvent(ChannelEvent channelEvent, Date time){
        this.channelEvent = channelEvent;
        // The Date is stored by reference, not copied, so later changes to it show here.
        this.eventTime = time;
    }

    /**
     * Only some constants carry a meaning note. Check their use before adding or renaming any.
     */
    public static enum ChannelEvent {
        Message, // to represent the last event is a message
        Request_Subscription, // when subscription being made
        Request_Unsubscribe,
        Rejected, // to show that the subscription approval has been rejected
        Approved, // to show that last event is the channel request has been approved
        Pending,
        Admin_Invoke, // to show last event is invoke by admin
        Admin_Revoke, // to show last event is revoke by admin
        Deleted, // to show last event is a deletion
        Process_Subscription,
        Create_Channel
    }

    public ChannelEvent getChannelEvent() {
        return channelEvent;
    }

    public void setChannelEvent(ChannelEvent channelEvent) {
        this.channelEvent = channelEvent;
    }

    public Date getEventTime() {
        return eventTime;
    }

    public void setEventTime(Date eventTime) {
        this.eventTime = eventTime;
    }
}
