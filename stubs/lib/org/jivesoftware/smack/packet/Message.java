/* Stand-in for the aSmack patch of Smack's Message: the app's extra types, and the broadcast flag, the bundle
 * (a channel post's sender name and role) and the targetUrl that the app's server adds to a message. */
package org.jivesoftware.smack.packet;

import android.os.Bundle;

import org.jivesoftware.smack.util.StringUtils;

public class Message extends Packet {

    private Type type = Type.normal;
    private String subject;
    private String body;
    private String thread;
    private boolean broadcast;
    private Bundle bundle;
    private String targetURL;

    public Message() {
    }

    public Message(String to) {
        setTo(to);
    }

    public Message(String to, Type type) {
        setTo(to);
        setType(type);
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getSubject() {
        return subject;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getBody() {
        return body;
    }

    public void setBody(String body) {
        this.body = body;
    }

    public String getThread() {
        return thread;
    }

    public void setThread(String thread) {
        this.thread = thread;
    }

    /** True when the stanza carries broadcast="true" (one copy of a message sent to several users). */
    public Boolean getBroadcast() {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast) {
        this.broadcast = broadcast;
    }

    /** The children of the &lt;bundle&gt; element by name (e.g. name, role), or null when there is none. */
    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    @Override
    public String toXML() {
        StringBuilder xml = IQ.openTag("message", this);
        if (type != Type.normal) {
            IQ.attribute(xml, "type", type.name());
        }
        if (broadcast) {
            IQ.attribute(xml, "broadcast", "true");
        }
        xml.append('>');
        element(xml, "subject", subject);
        element(xml, "body", body);
        element(xml, "thread", thread);
        if (bundle != null) {
            xml.append("<bundle xmlns=\"http://rhmessenger.com/protocol/chat\">");
            for (String key : bundle.keySet()) {
                element(xml, key, bundle.getString(key));
            }
            xml.append("</bundle>");
        }
        element(xml, "targetUrl", targetURL);
        if (getError() != null) {
            xml.append(getError().toXML());
        }
        return xml.append(getExtensionsXML()).append("</message>").toString();
    }

    private static void element(StringBuilder xml, String name, String text) {
        if (text != null) {
            xml.append('<').append(name).append('>').append(StringUtils.escapeForXML(text)).append("</").append(name).append('>');
        }
    }

    /** The type attribute; the app's own values follow XMPP's five. */
    public enum Type {
        normal, chat, groupchat, headline, error,
        ack, ack_b, ack_r,
        promoted_channel, channel_promo, subscription_request, channel_management, channel_recommendation, channel_deletion
    }
}
