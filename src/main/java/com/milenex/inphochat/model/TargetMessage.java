package com.milenex.inphochat.model;

/**
 * The link a message points to, opened when the entry is tapped.
 */
public class TargetMessage {

    private String targetURL;

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }
}
