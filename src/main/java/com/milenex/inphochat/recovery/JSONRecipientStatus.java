package com.milenex.inphochat.recovery;

/**
 * State of an archived broadcast message for one recipient (user id).
 */
public class JSONRecipientStatus {
    private String recipient;
    private String status;

    public String getRecipient() {
        return recipient;
    }

    public void setRecipient(String recipient) {
        this.recipient = recipient;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
