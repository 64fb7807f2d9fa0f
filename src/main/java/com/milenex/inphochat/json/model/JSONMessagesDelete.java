/*
 * Pairs one sender with the packet IDs of that sender's messages, as listed in a deleted-messages
 * response.
 */
package com.milenex.inphochat.json.model;

import java.util.List;

public class JSONMessagesDelete {
    private String from;
    private List<JSONMessagePacketID> messageIDs;

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public List<JSONMessagePacketID> getMessageIDs() {
        return messageIDs;
    }

    public void setMessageIDs(List<JSONMessagePacketID> messageIDs) {
        this.messageIDs = messageIDs;
    }
}
