/*
 * Holds one flag report or approval and writes it back as XML. The setters fill the fields, and
 * toXML emits each non-null one in a fixed order: the id, channelId and requesterName attributes
 * first, then the type, flagged message, reason and approval children. appendAttribute is the
 * single place where attribute values are escaped, and it drops null values, so no attribute reads
 * "null".
 */
package com.milenex.inphochat.client.customekstension;

import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.utils.CalendarUtils;

import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;flag&gt; element of flagNotif and flagApproval presences, filled by ChannelFlagProvider. It
 * has no namespace of its own (it inherits jabber:client), so getNamespace gives "" and
 * PresenceChannelHandler finds it under "" or "jabber:client". A message flag carries the flagged
 * message; a channel flag carries &lt;type&gt;channel&lt;/type&gt;.
 */
public class ChannelFlagExtension implements PacketExtension {
    public static final String ELEMENT = "flag";
    public static final String NAMESPACE = "";

    private String id;
    private String channelId;
    private String requesterName;
    private FlaggedType type;
    private Message messageModel;
    /**
     * Kept on the object only; toXML does not write it into the element.
     */
    private String packetId;
    private Reason reason;
    private Approval approval;

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT);
        appendAttribute(buf, "id", id);
        appendAttribute(buf, "channelId", channelId);
        appendAttribute(buf, "requesterName", requesterName);
        buf.append(">");
        if (type != null) {
            buf.append("<type>").append(type.name()).append("</type>");
        }
        if (messageModel != null) {
            // The whole flagged message stanza is nested as its own toXML writes it, so its
            // content is escaped there, not here.
            buf.append(messageModel.toXML());
        }
        // The code is the reason's position in ReasonCode, as ChannelFlagProvider reads it back.
        if (reason != null && reason.getCode() != null) {
            buf.append("<reason");
            // Because ordinal() is written, the third ReasonCode constant goes out as code="2",
            // and reordering that enum changes which number each reason gets.
            appendAttribute(buf, "code", String.valueOf(reason.getCode().ordinal()));
            appendAttribute(buf, "desc", reason.getDesc());
            buf.append("/>");
        }
        if (approval != null) {
            buf.append("<approval");
            appendAttribute(buf, "by", approval.getBy());
            // Role and status are written by enum constant name, and a null one is left out
            // instead of being written as text.
            appendAttribute(buf, "role", approval.getRole() != null ? approval.getRole().name() : null);
            appendAttribute(buf, "status", approval.getStatus() != null ? approval.getStatus().name() : null);
            // The approval time goes out as CalendarUtils's UTC date-time string, and is omitted
            // when unset.
            appendAttribute(buf, "at", approval.getAt() != null ? CalendarUtils.GetUTCdatetimeAsString(approval.getAt()) : null);
            buf.append("/>");
        }
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    /**
     * Escapes the value with Smack's escapeForXML, so quotes, ampersands and angle brackets cannot
     * break the attribute; a null value writes nothing at all.
     */
    private static void appendAttribute(StringBuilder buf, String name, String value) {
        if (value != null) {
            buf.append(" ").append(name).append("=\"").append(StringUtils.escapeForXML(value)).append("\"");
        }
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getRequesterName() {
        return requesterName;
    }

    public void setRequesterName(String requesterName) {
        this.requesterName = requesterName;
    }

    public FlaggedType getType() {
        return type;
    }

    public void setType(FlaggedType type) {
        this.type = type;
    }

    public Message getMessageModel() {
        return messageModel;
    }

    public void setMessageModel(Message messageModel) {
        this.messageModel = messageModel;
    }

    public String getPacketId() {
        return packetId;
    }

    public void setPacketId(String packetId) {
        this.packetId = packetId;
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public Approval getApproval() {
        return approval;
    }

    public void setApproval(Approval approval) {
        this.approval = approval;
    }

    /**
     * Stored by FlagNotification in its flagged_type column and parsed from the type element by
     * name.
     */
    public enum FlaggedType {message, channel}
}
