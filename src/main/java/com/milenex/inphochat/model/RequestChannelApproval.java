/*
 * Pairs a channel with the interval date for a channel approval notification and implements the
 * notification-approval listener. postNew records the new interval and then calls post. Both post
 * and the stored Runnable return at once when no channel is set.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.listener.IRHMChannelNotificationApproval;
import com.milenex.inphochat.modeldata.Channel;

import java.util.Date;

public class RequestChannelApproval implements IRHMChannelNotificationApproval {

    private Channel channel;
    private Date currentInterval;

    public RequestChannelApproval(Channel channel, Date currentInterval)
    {
        this.channel = channel;
        this.currentInterval = currentInterval;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public Date getCurrentInterval() {
        return currentInterval;
    }

    public void setCurrentInterval(Date currentInterval) {
        this.currentInterval = currentInterval;
    }

    /**
     * Stores the new interval before calling post, so post always sees the latest date.
     */
    @Override
    public void postNew(Date newIntervalDate) {
        currentInterval = newIntervalDate;
        this.post();

    }

    private final Runnable post = new Runnable() {
        @Override
        public void run() {

            if (channel == null)
                return;

        }

    };


    @Override
    public void post() {

        if (channel == null)
            return;

    }
}
