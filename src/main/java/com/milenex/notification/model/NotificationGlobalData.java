package com.milenex.notification.model;

import android.app.PendingIntent;
import android.graphics.Bitmap;

import com.milenex.notification.action.NotificationAction;
import com.milenex.notification.inbox.NotificationInbox;

/**
 * Everything NotificationBuild needs for one notification: title (content), text (lastMessage),
 * icon, tap target, the unread counters and, for requests, the data of the approve/reject
 * actions. Filled by NotificationMessageBuilder.
 */
public class NotificationGlobalData {
    private NotificationAction.LastAction lastAction;
    private String lastMessage;
    private String content;
    private Bitmap largeIcon;
    private PendingIntent pendingIntent;
    private NotificationInbox inbox;
    private long myChatNumber;
    private long myChannelNumber;
    private long mySubscriptionNumber;
    private boolean needApproval;
    private String approvalJID;
    private String approvalName;
    private String approvalChannelID;
    private String flagId;
    private Boolean isMessage;

    public NotificationAction.LastAction getLastAction() {
        return lastAction;
    }

    public void setLastAction(NotificationAction.LastAction lastAction) {
        this.lastAction = lastAction;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public Bitmap getLargeIcon() {
        return largeIcon;
    }

    public void setLargeIcon(Bitmap largeIcon) {
        this.largeIcon = largeIcon;
    }

    public PendingIntent getPendingIntent() {
        return pendingIntent;
    }

    public void setPendingIntent(PendingIntent pendingIntent) {
        this.pendingIntent = pendingIntent;
    }

    public NotificationInbox getInbox() {
        return inbox;
    }

    public void setInbox(NotificationInbox inbox) {
        this.inbox = inbox;
    }

    public long getMyChatNumber() {
        return myChatNumber;
    }

    public void setMyChatNumber(long myChatNumber) {
        this.myChatNumber = myChatNumber;
    }

    public long getMyChannelNumber() {
        return myChannelNumber;
    }

    public void setMyChannelNumber(long myChannelNumber) {
        this.myChannelNumber = myChannelNumber;
    }

    public long getMySubscriptionNumber() {
        return mySubscriptionNumber;
    }

    public void setMySubscriptionNumber(long mySubscriptionNumber) {
        this.mySubscriptionNumber = mySubscriptionNumber;
    }

    public boolean isNeedApproval() {
        return needApproval;
    }

    public void setNeedApproval(boolean needApproval) {
        this.needApproval = needApproval;
    }

    public String getApprovalJID() {
        return approvalJID;
    }

    public void setApprovalJID(String approvalJID) {
        this.approvalJID = approvalJID;
    }

    public String getApprovalName() {
        return approvalName;
    }

    public void setApprovalName(String approvalName) {
        this.approvalName = approvalName;
    }

    public String getApprovalChannelID() {
        return approvalChannelID;
    }

    public void setApprovalChannelID(String approvalChannelID) {
        this.approvalChannelID = approvalChannelID;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public Boolean getIsMessage() {
        return isMessage;
    }

    public void setIsMessage(Boolean isMessage) {
        this.isMessage = isMessage;
    }
}
