package com.milenex.inphochat.json.model;

import java.util.ArrayList;
import java.util.List;

/**
 * This object classes encapsulate response from server for acknowledge messages deleted
 *
 *
 */
public class JSONAckMessages {
    private String from;
    private List<AckMessage> messageIDs;

    /**
     * The list always starts with the given id, even when it is null.
     */
    public JSONAckMessages(String from, AckMessage messageID){
        this.from = from;
        messageIDs = new ArrayList<AckMessage>();
        messageIDs.add(messageID);
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public List<AckMessage> getMessageIDs() {
        return messageIDs;
    }

    public void setMessageIDs(List<AckMessage> messageIDs) {
        this.messageIDs = messageIDs;
    }

    /**
     * Adds only to a non-null list. After setMessageIDs with null,
     * later adds are silently dropped.
     */
    public void addMessagesIDs(AckMessage ackMessage){
        if(messageIDs != null){
            messageIDs.add(ackMessage);
        }
    }
}
