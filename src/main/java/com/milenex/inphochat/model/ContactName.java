package com.milenex.inphochat.model;

/**
 * A roster entry with its status, presence and block state ("friend" or "blocked_friend").
 */
public class ContactName {

    private String name;
    private String status;
    private String presence;
    private String block;

    public ContactName(String name, String status, String presence, String block) {
        this.name = name;
        this.status = status;
        this.presence = presence;
        this.block = block;
    }

    public String getName() {
        return name;
    }

    public void setBlock(String block) {
        this.block = block;
    }
}
