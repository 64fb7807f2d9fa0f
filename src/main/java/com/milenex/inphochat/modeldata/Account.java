package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * The user's own login on this device. account_id is generated on insert; users, groups and
 * messages point to it through their account_id column.
 */
public class Account {

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "account_id")
    private Integer accountID;

    @DatabaseField
    private String jid;

    /**
     * password is NOT NULL in the table, so an account without one cannot be stored.
     */
    @DatabaseField(canBeNull = false)
    private String password;

    @DatabaseField
    private String resource;

    @DatabaseField
    private Integer presence;

    @DatabaseField
    private String status = "";

    @DatabaseField
    private String nickname;

    @DatabaseField
    private String photo;

    @DatabaseField
    private String extras;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public Account() {
    }

    public Account(String jid, String password, String resource, String nickname) {
        this.jid = jid;
        this.password = password;
        this.resource = resource;
        this.nickname = nickname;
    }

    public Integer getAccountID() {
        return accountID;
    }

    public String getJid() {
        return jid;
    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPresence(Integer presence) {
        this.presence = presence;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getNickname() {
        return nickname;
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public String getPhoto() {
        return photo;
    }

    public void setPhoto(String photo) {
        this.photo = photo;
    }

    public String getExtras() {
        return extras;
    }

    public void setExtras(String extras) {
        this.extras = extras;
    }
}
