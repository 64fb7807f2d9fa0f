package com.milenex.inphochat.json.model;

import java.util.List;

/**
 *  This object classes encapsulate response from server for deleted messages.
 *
 *
 */
public class JSONDeletedMessages {
    /**
     * Null until set. The list is held by reference, not copied.
     */
    private List<JSONMessagesDelete> deletedMessages;


    public List<JSONMessagesDelete> getDeletedMessages() {
        return deletedMessages;
    }

    public void setDeletedMessages(List<JSONMessagesDelete> deletedMessages) {
        this.deletedMessages = deletedMessages;
    }
}
