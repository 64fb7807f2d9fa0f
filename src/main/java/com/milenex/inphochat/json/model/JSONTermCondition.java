package com.milenex.inphochat.json.model;

/**
 * This object classes encapsulate response from server for Terms and conditions in getting promotion
 *
 */
public class JSONTermCondition {
    private String text;
    /**
     * Kept as the raw string. It is not parsed into a date.
     */
    private String updateAt;


    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
