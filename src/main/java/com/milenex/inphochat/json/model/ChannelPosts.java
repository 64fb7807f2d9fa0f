package com.milenex.inphochat.json.model;

import java.util.List;

/**
 * Recent posts of a channel: message stanzas as XML strings and the URLs of shared images.
 */
public class ChannelPosts {
    private List<String> messages;
    private List<String> sharedImages;

    public List<String> getMessages() {
        return messages;
    }

    public void setMessages(List<String> messages) {
        this.messages = messages;
    }

    public List<String> getSharedImages() {
        return sharedImages;
    }

    public void setSharedImages(List<String> sharedImages) {
        this.sharedImages = sharedImages;
    }
}
