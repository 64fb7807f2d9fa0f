/*
 * TempInviteUser is an ORMLite row that holds a pending invite of a user list to a group, together
 * with an isFirst flag. It is keyed by the list text itself.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempInviteUser {

    @DatabaseField(columnName = "group_jid")
    private String groupJID;

    /**
     * The list string is the primary key, so two invites with identical list text map to the same
     * row, even if their groups differ.
     */
    @DatabaseField(columnName = "list_user", id = true)
    private String listUser;

    /**
     * isFirst is a primitive boolean, so it defaults to false when not set.
     */
    @DatabaseField(columnName = "is_first")
    private boolean isFirst;

    public TempInviteUser() {
    }

    public TempInviteUser(String groupJID, String listUser, boolean isFirst) {
        this.groupJID = groupJID;
        this.listUser = listUser;
        this.isFirst = isFirst;
    }

    public String getGroupJID() {
        return groupJID;
    }

    public void setGroupJID(String groupJID) {
        this.groupJID = groupJID;
    }

    public String getListUser() {
        return listUser;
    }

    public void setListUser(String listUser) {
        this.listUser = listUser;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean first) {
        isFirst = first;
    }
}
