package com.milenex.inphochat.recovery;

import java.util.List;

/**
 * One archived message: the raw message stanza, its UTC timestamp (yyyyMMdd'T'HH:mm:ss), its state (sent, pushed, read or acked) and, for a broadcast, the state per recipient.
 */
public class JSONMessageItem {
    private String stanza;
    private String timestamp;
    private String state;
    private List<JSONRecipientStatus> recipientStatus;

    public String getStanza() {
        return stanza;
    }

    public void setStanza(String stanza) {
        this.stanza = stanza;
    }

    public String getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(String timestamp) {
        this.timestamp = timestamp;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public List<JSONRecipientStatus> getRecipientStatus() {
        return recipientStatus;
    }

    public void setRecipientStatus(List<JSONRecipientStatus> recipientStatus) {
        this.recipientStatus = recipientStatus;
    }
}
