/* Stand-in for the aSmack patch of Smack's IQ: an IQ's extensions go on the wire after its child element
 * (the status query and the group-info IQ carry their payload as one). */
package org.jivesoftware.smack.packet;

import java.util.Locale;

import org.jivesoftware.smack.util.StringUtils;

public abstract class IQ extends Packet {

    private Type type = Type.GET;

    /** The child element, e.g. &lt;query xmlns="..."/&gt;, or null for none. */
    public abstract String getChildElementXML();

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    @Override
    public String toXML() {
        StringBuilder xml = openTag("iq", this);
        attribute(xml, "type", type.toString());
        xml.append('>');
        String child = getChildElementXML();
        String extensions = getExtensionsXML();
        if (child != null) {
            xml.append(child);
        }
        // Some of Smack's own IQs (disco, privacy) already write their extensions inside the child.
        if (child == null || !child.contains(extensions)) {
            xml.append(extensions);
        }
        if (getError() != null) {
            xml.append(getError().toXML());
        }
        return xml.append("</iq>").toString();
    }

    /** "&lt;name" and the packet's id, to and from; the caller adds the rest and closes the tag. */
    static StringBuilder openTag(String name, Packet packet) {
        StringBuilder xml = new StringBuilder("<").append(name);
        attribute(xml, "id", packet.getPacketID());
        attribute(xml, "to", packet.getTo());
        attribute(xml, "from", packet.getFrom());
        return xml;
    }

    static void attribute(StringBuilder xml, String name, String value) {
        if (value != null) {
            xml.append(' ').append(name).append("=\"").append(StringUtils.escapeForXML(value)).append('"');
        }
    }

    /** An empty result to a get or set, addressed back to its sender. */
    public static IQ createResultIQ(IQ request) {
        return answer(request, Type.RESULT, null);
    }

    /** An error reply to a get or set, echoing the request's child element. */
    public static IQ createErrorResponse(IQ request, XMPPError error) {
        IQ reply = answer(request, Type.ERROR, request.getChildElementXML());
        reply.setError(error);
        return reply;
    }

    private static IQ answer(IQ request, Type type, final String child) {
        IQ reply = new IQ() {
            @Override
            public String getChildElementXML() {
                return child;
            }
        };
        reply.setType(type);
        reply.setPacketID(request.getPacketID());
        reply.setTo(request.getFrom());
        reply.setFrom(request.getTo());
        return reply;
    }

    public enum Type {
        GET, SET, RESULT, ERROR;

        @Override
        public String toString() {
            return name().toLowerCase(Locale.ROOT);
        }
    }
}
