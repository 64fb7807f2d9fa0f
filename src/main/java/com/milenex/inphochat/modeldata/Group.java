/*
 * Describes a chat group as an ORMLite-mapped row that belongs to one Account and is identified by
 * a JID string and a name, with an optional thumbnail, an optional URL and two flags. The three
 * filled constructors differ only in which optional values they take, and every one of them starts
 * the group with isSilent false. The empty constructor exists for the mapper when reading rows.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class Group {

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "group_id")
    private Integer groupID;

    /**
     * Not null, so the account must be set before the group is inserted, and already saved so its
     * id can be stored. A group read back holds an account carrying only that id.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Account account;

    @DatabaseField(canBeNull = false, columnName = "group_jid")
    private String groupJID;

    @DatabaseField(canBeNull = false, columnName = "group_name")
    private String groupName;

    @DatabaseField(columnName = "thumbnail_image")
    private String thumbnailImage;

    /**
     * A primitive, so it defaults to false even on an object built with the empty constructor,
     * while isRequested stays null there.
     */
    @DatabaseField(columnName = "is_silent")
    private boolean isSilent;

    @DatabaseField(columnName = "is_requested")
    private Boolean isRequested;

    @DatabaseField(columnName = "url")
    private String url;

    public Group() {
    }

    public Group(Account mAccount, String mGroupJID, String mGroupName, String mThumbnailImage, String mUrl) {
        this.account = mAccount;
        this.groupJID = mGroupJID;
        this.groupName = mGroupName;
        this.thumbnailImage = mThumbnailImage;
        this.isSilent = false;
        this.isRequested=false;
        this.url = mUrl;
    }

    /**
     * The only constructor that lets the caller set isRequested; passing null stores null rather
     * than false.
     */
    public Group(Account mAccount, String mGroupJID, String mGroupName, String mThumbnailImage, Boolean mIsRequested, String mUrl) {
        this.account = mAccount;
        this.groupJID = mGroupJID;
        this.groupName = mGroupName;
        this.thumbnailImage = mThumbnailImage;
        this.isSilent = false;
        this.isRequested = mIsRequested;
        this.url = mUrl;
    }


    /**
     * Leaves url null, so a row created this way has no URL until setUrl is called.
     */
    public Group(Account account, String groupJID, String groupName, String thumbnailImage) {
        this.account = account;
        this.groupJID = groupJID;
        this.groupName = groupName;
        this.thumbnailImage = thumbnailImage;
        this.isSilent = false;
        this.isRequested = false;
    }

    public boolean isSilent() {
        return isSilent;
    }

    public void setSilent(boolean silent) {
        isSilent = silent;
    }

    public Integer getGroupID() {
        return groupID;
    }

    public void setGroupID(Integer groupID) {
        this.groupID = groupID;
    }

    public Account getAccount() {
        return account;
    }

    public void setAccount(Account account) {
        this.account = account;
    }

    public String getGroupJID() {
        return groupJID;
    }

    public void setGroupJID(String groupJID) {
        this.groupJID = groupJID;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getThumbnailImage() {
        return thumbnailImage;
    }

    public void setThumbnailImage(String thumbnailImage) {
        this.thumbnailImage = thumbnailImage;
    }

    public Boolean getIsRequested() {
        return isRequested;
    }

    public void setIsRequested(Boolean mIsRequested) {
        this.isRequested = mIsRequested;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String mUrl) {
        this.url = mUrl;
    }
}
