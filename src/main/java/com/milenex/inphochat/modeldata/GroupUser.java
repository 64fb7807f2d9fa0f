package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * Membership of a User in a Group with the user's role there ("member", "owner", ...). Both
 * foreign columns hold only the ids, so a loaded row's user has only its id set.
 */
public class GroupUser {

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "group_user_id")
    private Integer groupUserID;

    @DatabaseField(canBeNull = false, foreign = true)
    private Group group;

    @DatabaseField(canBeNull = false, foreign = true)
    private User user;

    @DatabaseField(canBeNull = false)
    private String role;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public GroupUser() {
    }

    public GroupUser(Group group, User user, String role) {
        this.group = group;
        this.user = user;
        this.role = role;
    }

    public User getUser() {
        return user;
    }

    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }
}
