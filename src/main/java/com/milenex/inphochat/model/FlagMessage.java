package com.milenex.inphochat.model;

/**
 * Marks a chat entry as a flagged channel message and names who reported it.
 */
public class FlagMessage {

    private boolean isFlagMessage;
    private String reporter;

    public void setIsFlagMessage(boolean isFlagMessage) {
        this.isFlagMessage = isFlagMessage;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }
}
