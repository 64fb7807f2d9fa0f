/*
 * Thread holding a list of channels to request. addUnknown stores the list and marks the request
 * kind as RequestUnknown, and run branches on that kind.
 */
package com.milenex.inphochat.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Channel;

import java.util.List;

public class ChannelRequestTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(ChannelRequestTask.class);

    private List<Channel> unknownChannels = null;

    private ChannelRequest channelRequest = null;

    public ChannelRequestTask() {
        super();
    }

    public void addUnknown(List<Channel> unknownChannels) {
        this.unknownChannels = unknownChannels;
        this.channelRequest = ChannelRequest.RequestUnknown;
    }


    @Override
    public void run() {
        super.run();

        // channelRequest stays null until addUnknown is called, so a task started without that
        // call takes no branch.
        if (this.channelRequest != null) {
            if (this.channelRequest.equals(ChannelRequest.RequestUnknown)) {
            }
        }

    }

    public enum ChannelRequest {
        RequestUnknown;
    }
}
