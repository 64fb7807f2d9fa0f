/*
 * Adds to the channel identity a message type, a subscription status, a free-form extra string and
 * a description. The full constructor sets the key first, which derives the image paths, and then
 * replaces the full-size image path with the argument it was given. The other fields are set only
 * through their setters.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.client.channel.ChannelExtension;

public class ChannelMessage extends ChannelMandatory {

    private ChannelMessageType channelMessageType;
    private ChannelExtension.ChannelSubscriptionStatus channelSubscriptionStatus;
    /**
     * channelExtra is set by the full constructor or its setter, while channelDesc is set only by
     * its setter.
     */
    private String channelExtra;
    private String channelDesc;

    public enum ChannelMessageType {
        Recommend,
        Image_Ads,
        Promoted_Channel,
    }

    /**
     * Leaves every field null; derived values appear only once setChannelKey, setChannelID or the
     * URL setters run.
     */
    public ChannelMessage() {
    }

    // Only key, ID, name, type, image path/URL and extra are stored; the remaining arguments are ignored.
    public ChannelMessage(String channelKey, String channelID, String channelName,
                          ChannelMessageType channelMessageType, String channelImagePath, String channelImageURL,
                          String channelImageTargetURL, String channelAttachmentURL, String channelAttachmentPath,
                          String channelExtra) {

        // Order matters here: setChannelKey derives channelImagePath, and the later
        // setChannelImagePath replaces it, even with null. Reversing the two calls would let the
        // derived path win.
        setChannelKey(channelKey);
        setChannelID(channelID);
        setChannelName(channelName);
        this.channelMessageType = channelMessageType;
        setChannelImagePath(channelImagePath);
        // This call also derives the low image URL; the cover URLs stay unset.
        setChannelImageURL(channelImageURL);
        this.channelExtra = channelExtra;
    }


    public ChannelMessageType getChannelMessageType() {
        return channelMessageType;
    }

    public void setChannelMessageType(ChannelMessageType channelMessageType) {
        this.channelMessageType = channelMessageType;
    }

    public String getChannelExtra() {
        return channelExtra;
    }

    public void setChannelExtra(String channelExtra) {
        this.channelExtra = channelExtra;
    }

    public String getChannelDesc() {
        return channelDesc;
    }

    public void setChannelDesc(String channelDesc) {
        this.channelDesc = channelDesc;
    }

    public ChannelExtension.ChannelSubscriptionStatus getChannelSubscriptionStatus() {
        return channelSubscriptionStatus;
    }

    public void setChannelSubscriptionStatus(ChannelExtension.ChannelSubscriptionStatus channelSubscriptionStatus) {
        this.channelSubscriptionStatus = channelSubscriptionStatus;
    }
}
