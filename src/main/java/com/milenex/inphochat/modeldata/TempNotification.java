/*
 * TempNotification is an ORMLite row that links a notification id to a user JID and a group JID.
 * It has no explicit constructor, so it relies on the implicit no-argument constructor and the
 * setters.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempNotification {
    /**
     * The notification id is the primary key and is not generated, so the caller must set it
     * before the row is created.
     */
    @DatabaseField(columnName = "notification_id", id = true)
    private Integer notificationId;

    @DatabaseField(columnName = "temp_notification_jid")
    private String tempNotificationJid;

    @DatabaseField(columnName = "temp_notification_group_jid")
    private String tempNotificationGroupJid;

    public Integer getNotificationId() {
        return notificationId;
    }

    public void setNotificationId(Integer notificationId) {
        this.notificationId = notificationId;
    }

    public String getTempNotificationGroupJid() {
        return tempNotificationGroupJid;
    }

    public void setTempNotificationGroupJid(String tempNotificationGroupJid) {
        this.tempNotificationGroupJid = tempNotificationGroupJid;
    }

    public String getTempNotificationJid() {
        return tempNotificationJid;
    }

    public void setTempNotificationJid(String tempNotificationJid) {
        this.tempNotificationJid = tempNotificationJid;
    }
}
