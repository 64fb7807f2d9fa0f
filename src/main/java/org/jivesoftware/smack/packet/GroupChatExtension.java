package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

/**
 * Group element in the chat namespace. Built with a name, thumbnail and URL it carries group
 * details (read back by GroupChatProvider); built with a Type and a group JID it asks the group
 * service for group info or the occupant list. Null fields are left out; "" is written as an
 * empty element, which tells the server to remove the image.
 */
public class GroupChatExtension implements PacketExtension {
    public static final String ELEMENT = "group";
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";

    private String groupName;
    private String thumbnail;
    private String url;
    private Type type;
    private String groupJID;

    public GroupChatExtension() {
    }

    public GroupChatExtension(String groupName, String thumbnail, String url) {
        this.groupName = groupName;
        this.thumbnail = thumbnail;
        this.url = url;
    }

    public GroupChatExtension(Type type, String groupJID) {
        this.type = type;
        this.groupJID = groupJID;
    }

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
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (type != null) {
            buf.append("<action>").append(type.name()).append("</action>");
        }
        if (groupJID != null) {
            buf.append("<jid>").append(StringUtils.escapeForXML(groupJID)).append("</jid>");
        }
        if (groupName != null) {
            buf.append("<group-name>").append(StringUtils.escapeForXML(groupName)).append("</group-name>");
        }
        if (thumbnail != null) {
            buf.append("<thumbnail>").append(StringUtils.escapeForXML(thumbnail)).append("</thumbnail>");
        }
        if (url != null) {
            buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
        }
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    /**
     * Written as the action text: group_info asks for name, image and occupants, list_occupants
     * for the occupants only.
     */
    public enum Type {group_info, list_occupants}
}
