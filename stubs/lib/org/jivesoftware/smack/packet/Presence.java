/* Stand-in for the aSmack patch of Smack's Presence: the app's extra types, and the kicked and grantTo
 * attributes of the group service's kick and leave presences. */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Presence extends Packet {

    private Type type;
    private Mode mode;
    private String status;
    private Integer priority;
    private String kicked;
    private String grantTo;

    public Presence(Type type) {
        this.type = type;
    }

    public Presence(Type type, String status, int priority, Mode mode) {
        this.type = type;
        this.status = status;
        this.priority = priority;
        this.mode = mode;
    }

    public Type getType() {
        return type;
    }

    public boolean isAvailable() {
        return type == Type.available;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /** 0 when the stanza names none, as XMPP has it. */
    public int getPriority() {
        return priority == null ? 0 : priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    /** The member a kick presence removes from a group, or null. */
    public String getKicked() {
        return kicked;
    }

    public void setKicked(String kicked) {
        this.kicked = kicked;
    }

    /** The member a leaving owner hands the group to, or null. */
    public String getGrantTo() {
        return grantTo;
    }

    public void setGrantTo(String grantTo) {
        this.grantTo = grantTo;
    }

    @Override
    public String toXML() {
        StringBuilder xml = IQ.openTag("presence", this);
        if (type != Type.available) {
            IQ.attribute(xml, "type", type.name());
        }
        IQ.attribute(xml, "kicked", kicked);
        IQ.attribute(xml, "grantTo", grantTo);
        xml.append('>');
        if (status != null) {
            xml.append("<status>").append(StringUtils.escapeForXML(status)).append("</status>");
        }
        if (priority != null) {
            xml.append("<priority>").append(priority).append("</priority>");
        }
        if (mode != null && mode != Mode.available) {
            xml.append("<show>").append(mode).append("</show>");
        }
        xml.append(getExtensionsXML());
        if (getError() != null) {
            xml.append(getError().toXML());
        }
        return xml.append("</presence>").toString();
    }

    /** The type attribute; the app's own values follow XMPP's seven. */
    public enum Type {
        available, unavailable, subscribe, subscribed, unsubscribe, unsubscribed, error,
        read_status, admin, flagApproval, flagNotif, create_group, join, kick, leave
    }

    /** The show element, from most to least available. */
    public enum Mode {
        chat, available, away, xa, dnd
    }
}
