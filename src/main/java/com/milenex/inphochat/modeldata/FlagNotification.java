package com.milenex.inphochat.modeldata;

import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;
import java.util.Date;

/**
 * A flag request on a channel or on one of its messages, kept until an admin handles it. The
 * table has no key of its own; flag_id serves as the id for lookups, updates and deletes.
 * Serializable so a row can travel in a Bundle to the detail screen.
 */
public class FlagNotification implements Serializable {

    private static final long serialVersionUID = 1L;

    @DatabaseField(id = true, columnName = "flag_id")
    private String flagId;

    @DatabaseField(columnName = "reason_code")
    private String reasonCode;

    @DatabaseField(columnName = "reason_desc")
    private String reasonDesc;

    /**
     * The JID that sent the flag presence, stored in column sender.
     */
    @DatabaseField(columnName = "sender")
    private String from;

    /**
     * Stored as the constant's name, "message" or "channel".
     */
    @DatabaseField(columnName = "flagged_type")
    private ChannelFlagExtension.FlaggedType flaggedType;

    @DatabaseField(columnName = "channel_id")
    private Integer channelId;

    /**
     * Set only for message flags, as is message (the flagged message's XML).
     */
    @DatabaseField(columnName = "packet_id")
    private String packetID;

    @DatabaseField(columnName = "received_time")
    private Date receivedTime;

    @DatabaseField
    private String message;

    /**
     * Not stored: attached after loading for display. The user is also left out of
     * serialization.
     */
    private Channel channel;
    private transient User user;

    /**
     * A new flag is stamped with the time it is received. Rows loaded by ORMLite get the stored
     * time instead.
     */
    public FlagNotification() {
        this.receivedTime = new Date();
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public void setReasonCode(String reasonCode) {
        this.reasonCode = reasonCode;
    }

    public void setReasonDesc(String reasonDesc) {
        this.reasonDesc = reasonDesc;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public ChannelFlagExtension.FlaggedType getFlaggedType() {
        return flaggedType;
    }

    public void setFlaggedType(ChannelFlagExtension.FlaggedType flaggedType) {
        this.flaggedType = flaggedType;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public Date getReceivedTime() {
        return receivedTime;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
