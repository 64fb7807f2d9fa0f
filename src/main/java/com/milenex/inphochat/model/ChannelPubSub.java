package com.milenex.inphochat.model;

/**
 * A channel's publish-subscribe node, named by its node name.
 */
public class ChannelPubSub {

    private String name;

    public ChannelPubSub(String name) {
        this.name = name;
    }
}
