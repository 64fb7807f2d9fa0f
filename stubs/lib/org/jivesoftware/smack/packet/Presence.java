/* Stand-in for the aSmack patch of Smack 3.2.1's Presence: extra Presence.Type values and the kicked/grantTo attributes. */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public class Presence extends Packet
{
    private Type type;
    private String status;
    private int priority;
    private Mode mode;
    private String language;
    private String kicked;
    private String grantTo;
    
    public Presence(final Type type) {
        this.type = Type.available;
        this.status = null;
        this.priority = Integer.MIN_VALUE;
        this.mode = null;
        this.setType(type);
    }
    
    public Presence(final Type type, final String status, final int priority, final Mode mode) {
        this.type = Type.available;
        this.status = null;
        this.priority = Integer.MIN_VALUE;
        this.mode = null;
        this.setType(type);
        this.setStatus(status);
        this.setPriority(priority);
        this.setMode(mode);
    }
    
    public boolean isAvailable() {
        return this.type == Type.available;
    }
    
    public boolean isAway() {
        return this.type == Type.available && (this.mode == Mode.away || this.mode == Mode.xa || this.mode == Mode.dnd);
    }
    
    public Type getType() {
        return this.type;
    }
    
    public void setType(final Type type) {
        if (type == null) {
            throw new NullPointerException("Type cannot be null");
        }
        this.type = type;
    }
    
    public String getStatus() {
        return this.status;
    }
    
    public void setStatus(final String status) {
        this.status = status;
    }
    
    public int getPriority() {
        return this.priority;
    }
    
    public void setPriority(final int priority) {
        if (priority < -128 || priority > 128) {
            throw new IllegalArgumentException("Priority value " + priority + " is not valid. Valid range is -128 through 128.");
        }
        this.priority = priority;
    }
    
    public Mode getMode() {
        return this.mode;
    }
    
    public void setMode(final Mode mode) {
        this.mode = mode;
    }
    
    private String getLanguage() {
        return this.language;
    }
    
    public void setLanguage(final String language) {
        this.language = language;
    }
    
    /** JID of the member removed by a kick presence, or null. */
    public String getKicked() {
        return this.kicked;
    }
    
    public void setKicked(final String kicked) {
        this.kicked = kicked;
    }
    
    /** JID that a leaving group owner hands ownership to, or null. */
    public String getGrantTo() {
        return this.grantTo;
    }
    
    public void setGrantTo(final String grantTo) {
        this.grantTo = grantTo;
    }
    
    @Override
    public String toXML() {
        final StringBuilder buf = new StringBuilder();
        buf.append("<presence");
        if (this.getXmlns() != null) {
            buf.append(" xmlns=\"").append(this.getXmlns()).append("\"");
        }
        if (this.language != null) {
            buf.append(" xml:lang=\"").append(this.getLanguage()).append("\"");
        }
        if (this.getPacketID() != null) {
            buf.append(" id=\"").append(this.getPacketID()).append("\"");
        }
        if (this.getTo() != null) {
            buf.append(" to=\"").append(StringUtils.escapeForXML(this.getTo())).append("\"");
        }
        if (this.getFrom() != null) {
            buf.append(" from=\"").append(StringUtils.escapeForXML(this.getFrom())).append("\"");
        }
        if (this.type != Type.available) {
            buf.append(" type=\"").append(this.type).append("\"");
        }
        if (this.kicked != null) {
            buf.append(" kicked=\"").append(StringUtils.escapeForXML(this.kicked)).append("\"");
        }
        if (this.grantTo != null) {
            buf.append(" grantTo=\"").append(StringUtils.escapeForXML(this.grantTo)).append("\"");
        }
        buf.append(">");
        if (this.status != null) {
            buf.append("<status>").append(StringUtils.escapeForXML(this.status)).append("</status>");
        }
        if (this.priority != Integer.MIN_VALUE) {
            buf.append("<priority>").append(this.priority).append("</priority>");
        }
        if (this.mode != null && this.mode != Mode.available) {
            buf.append("<show>").append(this.mode).append("</show>");
        }
        buf.append(this.getExtensionsXML());
        final XMPPError error = this.getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        buf.append("</presence>");
        return buf.toString();
    }
    
    @Override
    public String toString() {
        final StringBuilder buf = new StringBuilder();
        buf.append(this.type);
        if (this.mode != null) {
            buf.append(": ").append(this.mode);
        }
        if (this.getStatus() != null) {
            buf.append(" (").append(this.getStatus()).append(")");
        }
        return buf.toString();
    }
    
    public enum Type
    {
        available, 
        unavailable, 
        subscribe, 
        subscribed, 
        unsubscribe, 
        unsubscribed, 
        error, 
        read_status, 
        admin, 
        flagApproval, 
        flagNotif, 
        create_group, 
        join, 
        kick, 
        leave;
    }
    
    public enum Mode
    {
        chat, 
        available, 
        away, 
        xa, 
        dnd;
    }
}
