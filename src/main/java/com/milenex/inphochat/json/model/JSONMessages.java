package com.milenex.inphochat.json.model;

import java.util.List;

/**
 * Messages of one sender: ids for read reports, or the single id of a flagged message.
 */
public class JSONMessages {
    private String from;
    private String id;
    private List<String> ids;

    public JSONMessages() {
    }

    public JSONMessages(String from, String id) {
        this.from = from;
        this.id = id;
    }

    public String getFrom() {
        return from;
    }

    public void setFrom(String from) {
        this.from = from;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public List<String> getIds() {
        return ids;
    }

    public void setIds(List<String> ids) {
        this.ids = ids;
    }
}
