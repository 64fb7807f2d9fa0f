/*
 * Serializes a list of JIDs for Smack as a status element in the class namespace, with one escaped
 * <jid> child per entry. toXML writes the element name "status" literally, so what it produces
 * does not depend on getElementName.
 */
package com.milenex.inphochat.client.customekstension;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class StatusPacketExtension implements PacketExtension {
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";
    /**
     * The empty list is replaced by the constructor argument, which is kept by reference. A null
     * argument makes toXML throw NullPointerException in the loop.
     */
    private List<String> jidList = new ArrayList<>();

    public StatusPacketExtension(List<String> jidList) {
        this.jidList = jidList;
    }

    @Override
    public String getElementName() {
        return null;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append("status").append(" xmlns=\"").append(getNamespace()).append("\">");
        // Entries are written in list order, and duplicates are repeated. An empty list gives an
        // element with no children.
        for (String s : jidList) {
            buf.append("<jid>").append(escapeXml(s)).append("</jid>");
        }
        buf.append("</").append("status").append(">");
        return buf.toString();
    }

    private static String escapeXml(String text) {
        // Null input returns null instead of throwing.
        if (text == null) {
            return null;
        }
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }
}
