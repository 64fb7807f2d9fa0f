package com.milenex.inphochat.json.model;

import java.util.List;

/**
 * Whom a promotion is shared with: user ids, channel keys and group ids.
 */
public class Recipients {
    private List<String> users;
    private List<String> channels;
    private List<String> groups;

    public Recipients() {
    }

    public Recipients(List<String> users, List<String> channels, List<String> groups) {
        this.users = users;
        this.channels = channels;
        this.groups = groups;
    }

    public List<String> getUsers() {
        return users;
    }

    public void setUsers(List<String> users) {
        this.users = users;
    }

    public List<String> getChannels() {
        return channels;
    }

    public void setChannels(List<String> channels) {
        this.channels = channels;
    }

    public List<String> getGroups() {
        return groups;
    }

    public void setGroups(List<String> groups) {
        this.groups = groups;
    }
}
