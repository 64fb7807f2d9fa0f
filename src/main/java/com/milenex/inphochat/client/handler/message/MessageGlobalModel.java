/*
 * Plain data holder that the handlers fill in and pass to ChatListener, GCMCaller or
 * PushNotification to describe one incoming event. It can carry a user, group or channel together
 * with the stored message, plus flags for silence, approval and notification kind. Each field has
 * its own getter and setter. The one exception is setApprovalNotificationMessage, which also marks
 * the model as an approval subscription.
 */
package com.milenex.inphochat.client.handler.message;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;

public class MessageGlobalModel {

    /**
     * The kind of conversation the event belongs to; MessageFromSystemHandler sets single.
     */
    public enum TypeMessage {
        single,
        broadcast,
        group,
        channel
    }

    public enum TypeBubble {
        text_only,
        image_only,
        contact_only,
        text_image,
        text_contact,
        sticker,
        recommendation
    }

    public enum NotificationIncomingType {
        Message,
        Subscription,
        Approval,
        Group,
        Failed,
        FLAG_REQUEST_APPROVAL,
        FLAG_RESPONSE
    }

    private TypeMessage typeMessage;
    private User user;
    private Group group;
    private Channel channel;

    /**
     * This is the stored database message from modeldata, not the Smack packet.
     */
    private Message message;

    /**
     * The text shown as the last message; setApprovalNotificationMessage also writes it.
     */
    private String lastMessage;
    private boolean isSilent;
    private boolean isNeedApproval;
    /**
     * The kind of notification to raise, set independently of typeMessage.
     */
    private NotificationIncomingType type;
    private String approvalJID;
    private String approvalName;
    private boolean isApprovalSubscription;
    private boolean isSystemMessage;

    /**
     * Unlike the other flags these are boxed, so they stay null until set, and unboxing an unset
     * value throws NullPointerException.
     */
    private Boolean isMessage;
    private Boolean isApproved;
    private String flagId;

    public Boolean isApproved() {
        return isApproved;
    }

    public void setIsApproved(Boolean isApproved) {
        this.isApproved = isApproved;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public Boolean isMessage() {
        return isMessage;
    }

    public void setIsMessage(Boolean isMessage) {
        this.isMessage = isMessage;
    }

    public boolean isApprovalSubscription() {
        return isApprovalSubscription;
    }

    public void setApprovalSubscription(boolean approvalSubscription) {
        isApprovalSubscription = approvalSubscription;
    }

    public NotificationIncomingType getType() {
        return type;
    }

    public void setType(NotificationIncomingType notificationIncomingType) {
        this.type = notificationIncomingType;
    }

    /**
     * Sets two fields at once: the text goes into lastMessage and isApprovalSubscription becomes
     * true; only setApprovalSubscription(false) clears that flag again.
     */
    public void setApprovalNotificationMessage(String approvalNotificationMessage) {
        this.lastMessage = approvalNotificationMessage;
        this.isApprovalSubscription = true;
    }

    public Message getMessage() {
        return message;
    }

    public void setMessage(Message message) {
        this.message = message;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public TypeMessage getTypeMessage() {
        return typeMessage;
    }

    public void setTypeMessage(TypeMessage typeMessage) {
        this.typeMessage = typeMessage;
    }

    public String getLastMessage() {
        return lastMessage;
    }

    public void setLastMessage(String lastMessage) {
        this.lastMessage = lastMessage;
    }

    public boolean isNeedApproval() {
        return isNeedApproval;
    }

    public void setNeedApproval(boolean needApproval) {
        isNeedApproval = needApproval;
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

    public boolean isSystemMessage() {
        return isSystemMessage;
    }

    public void setSystemMessage(boolean systemMessage) {
        isSystemMessage = systemMessage;
    }
}
