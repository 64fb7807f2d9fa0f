/*
 * Holds the recipient and the list of messages reported in an acknowledge-unread response.
 */
package com.milenex.inphochat.json.model;

import java.util.List;

/**
 * This object classes encapsulate response from server for acknowledge unread messages.
 *
 *
 */
public class JSONUnreadMessages {
    private List<JSONMessages> readMessages;
    private String recipient;

    public List<JSONMessages> getReadMessages() {
        return readMessages;
    }

    public void setReadMessages(List<JSONMessages> readMessages) {
        this.readMessages = readMessages;
    }

    public String getRecipient() {
        return recipient;
    }

    /**
     * Bean binding goes by the setter name, so the property is recipient whatever the parameter is
     * called.
     */
    public void setRecipient(String recepient) {
        this.recipient = recepient;
    }
}
