package com.milenex.inphochat.json.model;

/**
 * One acknowledged message: its packet id and type (0 one-to-one, 1 group or broadcast).
 */
public class AckMessage {
    private String id;
    private Integer type;

    public AckMessage() {
    }

    public AckMessage(String id, Integer type) {
        this.id = id;
        this.type = type;
    }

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
