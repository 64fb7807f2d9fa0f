/*
 * Carries one chat thread's last message and status flags as a plain Serializable bean, so the
 * whole object, subclass fields included, can be written with Java serialization and read back.
 * Every field is protected so a subclass can read and set it directly. Each accessor only reads or
 * writes its own field, without checks.
 */
package com.milenex.rhmessenger.data.cache;

import java.io.Serializable;
import java.util.Date;

/**
 * The fields of one chat thread that are written to the file cache; ChatThreadData adds the
 * display fields on top.
 */
public class ChatThreadCache implements Serializable {
    /**
     * A fixed serial version lets cached files written by an earlier shape of the class still load
     * while field types match: added fields read back as defaults and removed ones are dropped,
     * but changing a field's type makes reading fail.
     */
    private static final long serialVersionUID = 1L;

    protected String packetID;
    protected String username;
    protected String jid;
    protected int type;
    protected String message;
    /**
     * Serialized as a Date object, so it keeps millisecond precision and carries no time zone.
     */
    protected Date timestamp;
    protected String groupSender;
    protected int notification;
    protected String thumbnail;
    protected String state;
    protected boolean isState;
    protected boolean isError;
    protected boolean isSent;
    protected boolean isDeleted;
    protected String extras;

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }

    public String getGroupSender() {
        return groupSender;
    }

    public void setGroupSender(String groupSender) {
        this.groupSender = groupSender;
    }

    public int getNotification() {
        return notification;
    }

    public void setNotification(int notification) {
        this.notification = notification;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public void setState(String state) {
        this.state = state;
    }

    /**
     * Sets isState, not state: the overload is chosen by argument type, so setState(true) and
     * setState("x") write different fields.
     */
    public void setState(boolean isState) {
        this.isState = isState;
    }

    public boolean isError() {
        return isError;
    }

    public void setError(boolean isError) {
        this.isError = isError;
    }

    public boolean isSent() {
        return isSent;
    }

    public void setSent(boolean isSent) {
        this.isSent = isSent;
    }

    public void setDeleted(boolean isDeleted) {
        this.isDeleted = isDeleted;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
