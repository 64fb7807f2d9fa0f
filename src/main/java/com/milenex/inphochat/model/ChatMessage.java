/*
 * Holds one chat message as a mutable bean for the chat screen, with one slot per kind of content
 * (text, image, sticker, contact, coupon or channel message) next to delivery-state flags and
 * preformatted date and time strings. Callers fill it through the full constructor or the setters.
 * Later status changes go through updateFailedMessage or the two setMessageState overloads, which
 * set the error, sent and delivered flags as a group. The Message overload also reformats the date
 * and time from the stored message's timestamp. The messageType code tells readers which content
 * kind applies.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.CalendarUtils;

public class ChatMessage {
    private int icon;
    private String chatJID;
    private String packetID;
    private boolean incoming;
    private NormalMessage normalMessage;
    private ImageMessage imageMessage;
    private ImageMessage stickerMessage;
    private ContactMessage contactMessage;
    private CouponData couponMessage;
    private String messageDate;
    private String messageTime;
    private boolean messageDelivered;
    private boolean messageError;
    private String sender;
    private String senderJID;
    private boolean isMessageSelected;
    /**
     * Defaults to MESSAGE_SINGLE, so an object built with the no-argument constructor reads as a
     * single-chat message until setMessageType is called.
     */
    private int messageType = MESSAGE_SINGLE;
    private boolean isBroadcast;
    private ChannelMessage channelMessage;
    private boolean isGroupName;
    private boolean isMessageAction;
    private boolean messageSent;

    public ChatMessage() {

    }

    /**
     * Copies the given content, state flags and type code into the fields; the icon and senderJID
     * fields are not among the parameters, so they keep their defaults until their setters are
     * called.
     */
    public ChatMessage(int icon, String chatJID, String packetID, boolean incoming, NormalMessage normalMessage, ImageMessage imageMessage, ContactMessage contactMessage, String messageDate, String messageTime, boolean messageDelivered, boolean messageError,String sender,boolean isMessageSelected,int messageType,boolean isBroadcast,boolean messageSent,boolean isGroupName) {
        this.chatJID = chatJID;
        this.packetID = packetID;
        this.incoming = incoming;
        this.normalMessage = normalMessage;
        this.imageMessage = imageMessage;
        this.contactMessage = contactMessage;
        this.messageDate = messageDate;
        this.messageTime = messageTime;
        this.messageDelivered= messageDelivered;
        this.messageError = messageError;
        this.isMessageSelected = isMessageSelected;
        this.messageType=messageType;
        this.isBroadcast = isBroadcast;
        this.messageSent = messageSent;
        this.isGroupName = isGroupName;
    }



    public boolean isMessageSent() {
        return messageSent;
    }

    public void setMessageSent(boolean messageSent) {
        this.messageSent = messageSent;
    }

    public String getChatJID() {
        return chatJID;
    }

    public void setChatJID(String chatJID) {
        this.chatJID = chatJID;
    }

    /**
     * The normalization writes back to the field, so after one call the stored value is null too,
     * and any later read or copy sees null instead of an empty string. Only the exact empty string
     * is matched; a string of spaces is returned unchanged.
     */
    public String getPacketID()
    {
        // An empty packet ID is treated as no packet ID
        if(this.packetID!= null && this.packetID.equalsIgnoreCase(""))
            this.packetID = null;

        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }


    public boolean isIncoming() {
        return incoming;
    }

    public void setIncoming(boolean incoming) {
        this.incoming = incoming;
    }

    public NormalMessage getNormalMessage() {
        return normalMessage;
    }

    public void setNormalMessage(NormalMessage normalMessage) {
        this.normalMessage = normalMessage;
    }

    public ImageMessage getImageMessage() {
        return imageMessage;
    }

    public void setImageMessage(ImageMessage imageMessage) {
        this.imageMessage = imageMessage;
    }

    public ContactMessage getContactMessage() {
        return contactMessage;
    }

    public void setContactMessage(ContactMessage contactMessage) {
        this.contactMessage = contactMessage;
    }

    public String getMessageDate() {
        return messageDate;
    }

    public void setMessageDate(String messageDate) {
        this.messageDate = messageDate;
    }

    public String getMessageTime() {
        return messageTime;
    }

    public void setMessageTime(String messageTime) {
        this.messageTime = messageTime;
    }

    public boolean isMessageDelivered() {
        return messageDelivered;
    }

    public void setMessageDelivered(boolean messageDelivered) {
        this.messageDelivered = messageDelivered;
    }

    public boolean isMessageError() {
        return messageError;
    }

    public void setMessageError(boolean messageError) {
        this.messageError = messageError;
    }

    public boolean isMessageSelected() {
        return isMessageSelected;
    }

    public void setMessageSelected(boolean isMessageSelected) {
        this.isMessageSelected = isMessageSelected;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public boolean isBroadcast() {
        return isBroadcast;
    }

    public void setBroadcast(boolean isBroadcast) {
        this.isBroadcast = isBroadcast;
    }

    public String getSender() {
        return sender;
    }

    public void setSender(String sender) {
        this.sender = sender;
    }

    /**
     * Distinguishes the local user's messages from those of other participants.
     */
    public enum SenderType {
        Me,
        Other
    }

    /**
     * Codes stored in messageType that pick which content and layout apply. The values 1 to 6 must
     * stay distinct because they are compared as plain ints.
     */
    public static final int MESSAGE_SINGLE = 1;
    public static final int MESSAGE_IMAGE = 2;
    public static final int MESSAGE_CONTACT = 3;
    public static final int MESSAGE_BROADCAST = 4;
    public static final int MESSAGE_GROUP = 5;
    public static final int MESSAGE_GROUP_ACTION = 6;

    public boolean isMessageAction() {
        return isMessageAction;
    }

    public void setMessageAction(boolean isMessageAction) {
        this.isMessageAction = isMessageAction;
    }

    public String getSenderJID()
    {
        return senderJID;
    }

    public void setSenderJID(String senderJID) {
        this.senderJID = senderJID;
    }

    /**
     * Resets the delivery flags and the displayed date and time in one call, for example when a
     * failed message is retried or its result arrives.
     */
    public void updateFailedMessage(boolean messageDelivered, boolean messageError, String messageTime, String messageDate) {
        setMessageError(messageError);
        setMessageDelivered(messageDelivered);
        setMessageTime(messageTime);
        setMessageDate(messageDate);
    }

    /**
     * Derives the state from a stored Message: its error, read and sent flags go through the
     * boolean overload. Its delay timestamp is formatted twice through the CalendarUtils
     * singleton, once as the date header and once as the chat time, so both strings always come
     * from the same instant.
     */
    public void setMessageState(Message message) {
        setMessageState(message.getError(), message.getRead(), message.getSent());
        setMessageDate(CalendarUtils.getInstance().getTimeHeader(message.getDelayTimestamp()));
        setMessageTime(CalendarUtils.getInstance().getChatTimeFormat(message.getDelayTimestamp()));
    }

    /**
     * The read flag is stored as messageDelivered, so "delivered" on this object means the peer
     * has read the message. Error and sent are copied as given.
     */
    public void setMessageState(boolean isError, boolean isRead, boolean isSent) {
        setMessageError(isError);
        setMessageSent(isSent);
        setMessageDelivered(isRead);
    }

    /**
     * Stickers reuse the ImageMessage type but are kept in their own field, so code that checks
     * getImageMessage does not see them.
     */
    public ImageMessage getStickerMessage() {
        return stickerMessage;
    }

    public void setStickerMessage(ImageMessage stickerMessage) {
        this.stickerMessage = stickerMessage;
    }

    public ChannelMessage getChannelMessage() {
        return channelMessage;
    }

    public void setChannelMessage(ChannelMessage channelMessage) {
        this.channelMessage = channelMessage;
    }

    public int getIcon() {
        return icon;
    }

    public void setIcon(int icon) {
        this.icon = icon;
    }

    public boolean isGroupName() {
        return isGroupName;
    }

    public void setGroupName(boolean isGroupName) {
        this.isGroupName = isGroupName;
    }

    public CouponData getCouponMessage() {
        return couponMessage;
    }

    public void setCouponMessage(CouponData couponMessage) {
        this.couponMessage = couponMessage;
    }
}
