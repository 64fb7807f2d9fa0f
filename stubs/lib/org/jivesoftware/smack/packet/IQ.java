/* Stand-in for the aSmack patch of Smack 3.2.1's IQ: toXML also writes the packet extensions (the status query and the group-info IQ carry their payload as one). */
package org.jivesoftware.smack.packet;

import org.jivesoftware.smack.util.StringUtils;

public abstract class IQ extends Packet {

    private Type type = Type.GET;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type == null ? Type.GET : type;
    }

    public String toXML() {
        StringBuilder buf = new StringBuilder("<iq ");
        if (getPacketID() != null) {
            buf.append("id=\"").append(getPacketID()).append("\" ");
        }
        if (getTo() != null) {
            buf.append("to=\"").append(StringUtils.escapeForXML(getTo())).append("\" ");
        }
        if (getFrom() != null) {
            buf.append("from=\"").append(StringUtils.escapeForXML(getFrom())).append("\" ");
        }
        buf.append("type=\"").append(type).append("\">");
        String queryXML = getChildElementXML();
        if (queryXML != null) {
            buf.append(queryXML);
        }
        // Smack's own IQs that write their extensions inside the child element (DiscoverInfo, Privacy...) keep one copy.
        String extensionsXML = getExtensionsXML();
        if (queryXML == null || !queryXML.contains(extensionsXML)) {
            buf.append(extensionsXML);
        }
        XMPPError error = getError();
        if (error != null) {
            buf.append(error.toXML());
        }
        return buf.append("</iq>").toString();
    }

    public abstract String getChildElementXML();

    public static IQ createResultIQ(final IQ request) {
        if (request.getType() != Type.GET && request.getType() != Type.SET) {
            throw new IllegalArgumentException("IQ must be of type 'set' or 'get'. Original IQ: " + request.toXML());
        }
        IQ result = new IQ() {
            public String getChildElementXML() {
                return null;
            }
        };
        result.setType(Type.RESULT);
        result.setPacketID(request.getPacketID());
        result.setFrom(request.getTo());
        result.setTo(request.getFrom());
        return result;
    }

    public static IQ createErrorResponse(final IQ request, final XMPPError error) {
        if (request.getType() != Type.GET && request.getType() != Type.SET) {
            throw new IllegalArgumentException("IQ must be of type 'set' or 'get'. Original IQ: " + request.toXML());
        }
        IQ result = new IQ() {
            public String getChildElementXML() {
                return request.getChildElementXML();
            }
        };
        result.setType(Type.ERROR);
        result.setPacketID(request.getPacketID());
        result.setFrom(request.getTo());
        result.setTo(request.getFrom());
        result.setError(error);
        return result;
    }

    public static class Type {
        public static final Type GET = new Type("get");
        public static final Type SET = new Type("set");
        public static final Type RESULT = new Type("result");
        public static final Type ERROR = new Type("error");

        private final String value;

        private Type(String value) {
            this.value = value;
        }

        public static Type fromString(String type) {
            if (type == null) {
                return null;
            }
            type = type.toLowerCase();
            if (GET.toString().equals(type)) {
                return GET;
            } else if (SET.toString().equals(type)) {
                return SET;
            } else if (ERROR.toString().equals(type)) {
                return ERROR;
            } else if (RESULT.toString().equals(type)) {
                return RESULT;
            }
            return null;
        }

        public String toString() {
            return value;
        }
    }
}
