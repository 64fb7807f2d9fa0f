/*
 * Stores notifications as ORMLite-mapped rows keyed by a caller-supplied string id. Each row holds
 * a type, the group JID and JID it concerns, a text and a display name, a creation time and a view
 * state. The two nested enums give the allowed type and view-state values. The full constructor
 * sets every field, and the empty one serves the mapper when reading rows.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Notification
{
    /**
     * Not generated, so the caller must supply a distinct id before inserting.
     */
    @DatabaseField(id = true, columnName = "notification_id")
    private String notificationId;
    /**
     * ORMLite stores enum fields by constant name by default, so renaming a constant in either
     * nested enum leaves existing rows holding a name that no longer matches any value.
     */
    @DatabaseField(columnName = "notification_type")
    private NotificationType notificationType;
    /**
     * Each of the two JID columns is unique on its own. Two notifications cannot share a group
     * JID, nor can they share a JID, even if every other value differs, and an insert that repeats
     * either one fails.
     */
    @DatabaseField(columnName = "notification_group_jid", unique = true)
    private String notificationGroupJid;
    @DatabaseField(columnName = "notification_jid", unique = true)
    private String notificationJid;
    @DatabaseField(columnName = "notification_text")
    private String notificationText;
    @DatabaseField(columnName = "notification_display_name")
    private String notificationDisplayName;
    @DatabaseField(columnName = "notification_created_timestamp")
    private Date notificationcreatedTimestamp;
    @DatabaseField(columnName = "notification_view_type")
    private NotificationViewType notificationViewType;

    public Notification()
    {
    }

    public Notification(String notificationId, NotificationType notificationType, String notificationGroupJid, String notificationJid, String notificationText, String notificationDisplayName, Date notificationcreatedTimestamp, NotificationViewType notificationViewType)
    {
        this.notificationId = notificationId;
        this.notificationType = notificationType;
        this.notificationGroupJid = notificationGroupJid;
        this.notificationJid = notificationJid;
        this.notificationText = notificationText;
        this.notificationDisplayName = notificationDisplayName;
        this.notificationcreatedTimestamp = notificationcreatedTimestamp;
        this.notificationViewType = notificationViewType;
    }

    public String getNotificationDisplayName()
    {
        return notificationDisplayName;
    }

    public void setNotificationDisplayName(String notificationDisplayName)
    {
        this.notificationDisplayName = notificationDisplayName;
    }

    public String getNotificationId()
    {
        return notificationId;
    }

    public void setNotificationId(String notificationId)
    {
        this.notificationId = notificationId;
    }

    /**
     * The only type value, and rows store it under exactly this spelling.
     */
    public enum NotificationType
    {
        subcription_request
    }

    public NotificationType getNotificationType()
    {
        return notificationType;
    }

    public void setNotificationType(NotificationType notificationType)
    {
        this.notificationType = notificationType;
    }

    public String getNotificationGroupJid()
    {
        return notificationGroupJid;
    }

    public void setNotificationGroupJid(String notificationGroupJid)
    {
        this.notificationGroupJid = notificationGroupJid;
    }

    public String getNotificationJid()
    {
        return notificationJid;
    }

    public void setNotificationJid(String notificationJid)
    {
        this.notificationJid = notificationJid;
    }

    public String getNotificationText()
    {
        return notificationText;
    }

    public void setNotificationText(String notificationText)
    {
        this.notificationText = notificationText;
    }

    public Date getNotificationcreatedTimestamp()
    {
        return notificationcreatedTimestamp;
    }

    public void setNotificationcreatedTimestamp(Date notificationcreatedTimestamp)
    {
        this.notificationcreatedTimestamp = notificationcreatedTimestamp;
    }
    /**
     * The two possible view states, stored by name in the same way as the type.
     */
    public enum NotificationViewType
    {
        unviewed,unhandled
    }
}
