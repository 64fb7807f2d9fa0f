/*
 * Describes one emoticon group as an ORMLite-mapped row with a name, a type string and an update
 * time, and EmoticonItem rows point back to it through their required group field. The string
 * constants are offered to callers, but nothing here checks the name or type against them, so
 * either field can hold any string.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class EmoticonGroup {

    public static final String EMOTICON = "EMOTICON";
    public static final String STICKERS = "STICKERS";

    public static final String EMO_GROUP_PEOPLE = "People";
    public static final String EMO_GROUP_OBJECTS = "Objects";
    public static final String EMO_GROUP_NATURE = "Nature";
    public static final String EMO_GROUP_PLACES = "Places";
    public static final String EMO_GROUP_SYMBOLS = "Symbols";

    /**
     * The database generates this on insert, so it is null on a new object until then; each item
     * that references this group stores this value.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "emoticonGroup_id")
    private Integer emoGroupID;
    @DatabaseField(columnName = "emogroup_name")
    private String emoGroupName;
    @DatabaseField(columnName = "emogroup_type")
    private String emoGroupType;
    /**
     * Stored as milliseconds since the epoch rather than as a date column, so ordering by this
     * column orders by time.
     */
    @DatabaseField(columnName = "update_at", dataType = DataType.DATE_LONG)
    private Date updateAt;

    public EmoticonGroup() {
    }


    public EmoticonGroup(String emoGroupName, String emoGroupType, Date updateAt) {
        this.emoGroupName = emoGroupName;
        this.emoGroupType = emoGroupType;
        this.updateAt = updateAt;
    }

    public Integer getEmoGroupID() {
        return emoGroupID;
    }

    public void setEmoGroupID(Integer emoGroupID) {
        this.emoGroupID = emoGroupID;
    }

    public String getEmoGroupName() {
        return emoGroupName;
    }

    public void setEmoGroupName(String emoGroupName) {
        this.emoGroupName = emoGroupName;
    }

    public String getEmoGroupType() {
        return emoGroupType;
    }

    public void setEmoGroupType(String emoGroupType) {
        this.emoGroupType = emoGroupType;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
