/*
 * An ORMLite-mapped row that records one unread message by its packet ID and sender, with plain
 * getters and setters.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempUnreadMessages {
    /**
     * The database assigns this key on insert, so a new instance leaves it null until it is saved.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "unreadID")
    private Integer unreadID;
    @DatabaseField(columnName = "unreadPacketID")
    private String unreadPacketID;
    @DatabaseField(columnName = "unreadFrom")
    private String unreadFrom;

    public Integer getUnreadID() {
        return unreadID;
    }

    public void setUnreadID(Integer unreadID) {
        this.unreadID = unreadID;
    }

    public String getUnreadPacketID() {
        return unreadPacketID;
    }

    public void setUnreadPacketID(String unreadPacketID) {
        this.unreadPacketID = unreadPacketID;
    }

    public String getUnreadFrom() {
        return unreadFrom;
    }

    public void setUnreadFrom(String unreadFrom) {
        this.unreadFrom = unreadFrom;
    }
}
