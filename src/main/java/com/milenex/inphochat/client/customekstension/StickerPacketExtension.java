/*
 * Wraps a list of StickerEventAction objects in an admin element in the class namespace, joining
 * the XML that each action writes for itself.
 */
package com.milenex.inphochat.client.customekstension;

import com.milenex.inphochat.client.customekstension.model.StickerEventAction;

import java.util.List;

import org.jivesoftware.smack.packet.PacketExtension;

public class StickerPacketExtension implements PacketExtension {
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";
    public static final String ELEMENT = "admin";
    /**
     * The setter keeps the list by reference, so later changes to that list show up in the next
     * toXML.
     */
    private List<StickerEventAction> eventAction;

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
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");

        // A null or empty list gives just the opening and closing admin tags. Otherwise, actions
        // are written in list order.
        if (eventAction != null && !eventAction.isEmpty()) {
            for (StickerEventAction action : eventAction) {
                buf.append(action.toXML());
            }
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    public List<StickerEventAction> getEventAction() {
        return eventAction;
    }

    public void setEventAction(List<StickerEventAction> eventAction) {
        this.eventAction = eventAction;
    }
}
