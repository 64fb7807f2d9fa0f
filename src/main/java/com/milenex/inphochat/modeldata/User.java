package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * A contact of an Account: a friend, another user met in a group or channel, a blocked friend or
 * the system sender. An account holds each user_jid once, so a second create of the same pair
 * fails.
 */
public class User {

    public enum UserType {
        others,
        blocked_Friend,
        friend,
        system
    }

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "user_id")
    private Integer userID;

    /**
     * Only the account id is stored. A loaded user holds an Account with only its id set.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Account account;

    @DatabaseField(canBeNull = false, columnName = "user_jid")
    private String userJID;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField
    private String image;

    @DatabaseField
    private String status;

    /**
     * Stored as the constant's name, so raw SQL can match it as text, e.g. type like 'friend'.
     */
    @DatabaseField
    private UserType type;

    @DatabaseField(columnName = "is_silent")
    private Boolean isSilent;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public User() {
    }

    /**
     * A new user starts not silenced.
     */
    public User(Account account, String userJID, String name, String image, String status, UserType type) {
        this.account = account;
        this.userJID = userJID;
        this.name = name;
        this.image = image;
        this.status = status;
        this.type = type;
        this.isSilent = false;
    }

    public Integer getUserID() {
        return userID;
    }

    public Account getAccount() {
        return account;
    }

    public String getUserJID() {
        return userJID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public UserType getType() {
        return type;
    }

    public void setType(UserType type) {
        this.type = type;
    }

    public Boolean isSilent() {
        return isSilent;
    }

    public void setSilent(Boolean silent) {
        isSilent = silent;
    }
}
