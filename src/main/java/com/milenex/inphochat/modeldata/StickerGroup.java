/*
 * StickerGroup is an ORMLite row for a named sticker group, with a release date and a path string.
 * Its integer id is assigned by the database when the row is created. StickerItem rows refer to a
 * group through that id, so a group must be created before its items.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class StickerGroup {
    /**
     * Because the id is generated, it stays null on a new object until the DAO creates the row and
     * writes the generated value back into this field.
     */
    @DatabaseField(generatedId = true, columnName = "stickerGroup_id")
    private Integer stickerGroupID;

    @DatabaseField(columnName = "sticker_group_name")
    private String stickerGroupName;

    /**
     * The release date is stored as epoch milliseconds, and null is allowed.
     */
    @DatabaseField(columnName = "release_date", dataType = DataType.DATE_LONG)
    private Date releaseDate;

    @DatabaseField(columnName = "sticker_group_path")
    private String stickerGroupPath;

    public StickerGroup() {
    }

    /**
     * This constructor takes no id, because the database supplies it on creation.
     */
    public StickerGroup(String stickerGroupName, Date releaseDate, String stickerGroupPath) {
        this.stickerGroupName = stickerGroupName;
        this.releaseDate = releaseDate;
        this.stickerGroupPath = stickerGroupPath;
    }

    public Integer getStickerGroupID() {
        return stickerGroupID;
    }

    public void setStickerGroupID(Integer stickerGroupID) {
        this.stickerGroupID = stickerGroupID;
    }

    public String getStickerGroupName() {
        return stickerGroupName;
    }

    public void setStickerGroupName(String stickerGroupName) {
        this.stickerGroupName = stickerGroupName;
    }

    public Date getReleaseDate() {
        return releaseDate;
    }

    public void setReleaseDate(Date releaseDate) {
        this.releaseDate = releaseDate;
    }

    public String getStickerGroupPath() {
        return stickerGroupPath;
    }

    public void setStickerGroupPath(String stickerGroupPath) {
        this.stickerGroupPath = stickerGroupPath;
    }
}
