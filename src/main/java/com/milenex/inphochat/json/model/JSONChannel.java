package com.milenex.inphochat.json.model;

import com.milenex.inphochat.modeldata.Channel;

/**
 * A channel information that encapsulate from the json output.
 * No other purpose except ser-der.
 *
 *
 */
public class JSONChannel extends Channel {

    /**
     * The getter and setter are overridden to read and write this field, not Channel's.
     */
    private ChannelPosts recentPosts;


    @Override
    public ChannelPosts getRecentPosts() {
        return recentPosts;
    }

    @Override
    public void setRecentPosts(ChannelPosts recentPosts) {
        this.recentPosts = recentPosts;
    }
}
