package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.modeldata.Channel;

import java.util.Date;

/**
 * The decision on a flag request: its status, who made it, with which channel role and when.
 */
public class Approval {

    /**
     * Written to and read from JSON by constant name ("APPROVED"); getId() is the lower-case text
     * notifications show.
     */
    public enum Status {
        APPROVED("approved"),
        REJECTED("rejected");

        private final String id;

        Status(String id) {
            this.id = id;
        }

        public String getId() {
            return id;
        }
    }

    private Status status;
    private String by;
    private Channel.Role role;
    private Date at;

    public Approval() {
    }

    public Approval(Status status, String by, Channel.Role role, Date at) {
        this.status = status;
        this.by = by;
        this.role = role;
        this.at = at;
    }

    public Status getStatus() {
        return status;
    }

    public void setStatus(Status status) {
        this.status = status;
    }

    public String getBy() {
        return by;
    }

    public void setBy(String by) {
        this.by = by;
    }

    public Channel.Role getRole() {
        return role;
    }

    public void setRole(Channel.Role role) {
        this.role = role;
    }

    public Date getAt() {
        return at;
    }

    public void setAt(Date at) {
        this.at = at;
    }
}
