package com.milenex.inphochat.client.group.services;

/**
 * A group as the group services send it: groupId is the room's local part.
 */
public class Group {
    private String groupId;
    private String groupName;
    private String imageUrl;

    public String getGroupId() {
        return groupId;
    }

    public void setGroupId(String groupId) {
        this.groupId = groupId;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }
}
