/*
 * Mutable carrier passed from the group presence dispatcher to one sub-handler and back. The
 * dispatcher fills in the group, the member user, the stored membership row, the role and the room
 * JID. The chosen sub-handler then sets the display text, the Bundle handed to the listener,
 * whether a notification and stored message follow, and the kicked flag. The dispatcher reads
 * showNotification first and looks at the kicked flag only when no notification is shown.
 */
package com.milenex.inphochat.client.handler.presence.group;

import android.os.Bundle;

import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;

public class GroupHandlerModel {

    private Group group;
    private User user;
    /**
     * Null when the member has no stored membership row for the group; createGroupUser inserts a
     * row only in that case.
     */
    private GroupUser Groupuser;
    private String role;
    private boolean showNotification;
    private Bundle bundle;
    private String text;
    /**
     * Set only by the kick handler when the active account itself was removed; otherwise it stays
     * at its default of false.
     */
    private boolean isKicked;
    private String from;



    public GroupHandlerModel() {
    }

    /**
     * Leaves isKicked at false; the dispatcher builds its model with the no-argument constructor
     * and setters instead.
     */
    public GroupHandlerModel(Group group, User user, GroupUser groupuser, String role, boolean showNotification, Bundle bundle, String text, String from) {
        this.group = group;
        this.user = user;
        Groupuser = groupuser;
        this.role = role;
        this.showNotification = showNotification;
        this.bundle = bundle;
        this.text = text;
        this.from = from;
    }

    public boolean isKicked() {
        return isKicked;
    }

    public void setKicked(boolean kicked) {
        isKicked = kicked;
    }

    public Group getGroup() {
        return group;
    }

    public void setGroup(Group group) {
        this.group = group;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public GroupUser getGroupuser() {
        return Groupuser;
    }

    public void setGroupuser(GroupUser groupuser) {
        Groupuser = groupuser;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public boolean isShowNotification() {
        return showNotification;
    }

    public void setShowNotification(boolean showNotification) {
        this.showNotification = showNotification;
    }

    public Bundle getBundle() {
        return bundle;
    }

    public void setBundle(Bundle bundle) {
        this.bundle = bundle;
    }

    public String getText() {
        return text;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setFrom(String from ){
        this.from=from;
    }

    public String getFrom(){
        return from;
    }
}
