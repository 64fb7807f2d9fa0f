package com.milenex.inphochat.model;

/**
 * Title of a chat entry: the name to show, whether it is a group or channel name, and an icon
 * resource id (-1 for none).
 */
public class ChatTitleModel {

    private String name;
    private boolean isGroupName;
    private int iconId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isGroupName() {
        return isGroupName;
    }

    public void setGroupName(boolean groupName) {
        isGroupName = groupName;
    }

    public int getIconId() {
        return iconId;
    }

    public void setIconId(int iconId) {
        this.iconId = iconId;
    }
}
