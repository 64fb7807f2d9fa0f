package com.milenex.inphochat.json.model;

import java.util.List;

/**
 * Whom a promotion is shared with: user ids, channel keys and group ids. Only sent (Jackson reads
 * the getters; null lists are left out).
 */
public class Recipients {
    private List<String> users;
    private List<String> channels;
    private List<String> groups;

    public Recipients(List<String> users, List<String> channels, List<String> groups) {
        this.users = users;
        this.channels = channels;
        this.groups = groups;
    }

    public List<String> getUsers() {
        return users;
    }

    public List<String> getChannels() {
        return channels;
    }

    public List<String> getGroups() {
        return groups;
    }
}
