package com.milenex.inphochat.json.model;

/**
 * A message id with its type (0 one-to-one, 1 group or broadcast), as sent in deletedMessages.
 */
public class JSONMessagePacketID {
    private String id;
    private Integer type;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getType() {
        return type;
    }

    public void setType(Integer type) {
        this.type = type;
    }
}
