/*
 * A JSON-bound holder for the list of message items read from a recovery payload.
 */
package com.milenex.inphochat.recovery;

import java.util.List;

public class JSONMessage {
    private List<JSONMessageItem> messages;

    public JSONMessage() {
    }

    public List<JSONMessageItem> getMessages() {
        return messages;
    }

    public void setMessages(List<JSONMessageItem> messages) {
        this.messages = messages;
    }
}
