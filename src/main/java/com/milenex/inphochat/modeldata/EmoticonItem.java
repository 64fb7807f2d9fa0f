/*
 * Describes one emoticon or sticker entry as an ORMLite-mapped row. It holds four descriptive
 * strings (key, Java escape, unicode, bit), an image name, path and URL, a built-in flag, an
 * update time and the group the entry belongs to. Each item must point at an EmoticonGroup, and
 * the row stores that group's id. The full constructor sets every mapped field except the
 * generated id, and the mapper uses the empty one when reading rows.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class EmoticonItem
{
    /**
     * Null until the database assigns it on insert.
     */
    @DatabaseField(canBeNull = false,generatedId = true, columnName = "emoitem_id")
    private Integer emoItemID;

    @DatabaseField(columnName = "emoitem_key")
    private String emoItemKey;

    @DatabaseField(columnName = "emoitem_javaescape")
    private String emoItemJavaEscape;

    @DatabaseField(columnName = "emoitem_unicode")
    private String emoItemUnicode;

    @DatabaseField(columnName = "emoitem_bit")
    private String emoItemBit;

    @DatabaseField(columnName = "emoitem_imagename")
    private  String  emoItemImageName;

    @DatabaseField(columnName = "emoitem_path")
    private String emoItemPath;

    @DatabaseField(columnName = "emoitem_url")
    private String emoItemURL;

    /**
     * A Boolean rather than a primitive, so an item read from a row with no value here reports
     * null, not false, and callers that unbox it need to handle that.
     */
    @DatabaseField(columnName = "isbuiltin")
    private Boolean emoItemBuiltIn;

    /**
     * Kept as milliseconds since the epoch, the same way EmoticonGroup stores its own update time.
     */
    @DatabaseField(columnName = "update_at", dataType = DataType.DATE_LONG)
    private Date updateAt;

    /**
     * Required, so inserting an item with a null group fails on the not-null constraint, and the
     * group must already have its generated id so that id can be written. Without auto-refresh, an
     * item read back holds a group object carrying only that id, with name, type and update time
     * null until the group is refreshed.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private EmoticonGroup emoticonGroup;

    public EmoticonItem()
    {

    }


    /**
     * Arguments follow the field order. The three neighbouring image strings (name, path, URL) are
     * all String, so the compiler cannot catch them being passed in the wrong order.
     */
    public EmoticonItem(String emoItemKey, String emoItemJavaEscape, String emoItemUnicode,
                        String emoItemBit, String emoItemImageName, String emoItemPath, String emoItemURL, Boolean emoItemBuiltIn, Date updateAt, EmoticonGroup emoticonGroup)
    {
        this.emoItemKey = emoItemKey;
        this.emoItemJavaEscape = emoItemJavaEscape;
        this.emoItemUnicode = emoItemUnicode;
        this.emoItemBit = emoItemBit;
        this.emoItemImageName = emoItemImageName;
        this.emoItemPath = emoItemPath;
        this.emoItemURL = emoItemURL;
        this.emoItemBuiltIn = emoItemBuiltIn;
        this.updateAt = updateAt;
        this.emoticonGroup = emoticonGroup;
    }

    public String getEmoItemURL() {
        return emoItemURL;
    }

    public void setEmoItemURL(String emoItemURL) {
        this.emoItemURL = emoItemURL;
    }

    public Boolean getEmoItemBuiltIn() {
        return emoItemBuiltIn;
    }

    public void setEmoItemBuiltIn(Boolean emoItemBuiltIn) {
        this.emoItemBuiltIn = emoItemBuiltIn;
    }

    public EmoticonGroup getEmoticonGroup() {
        return emoticonGroup;
    }

    public void setEmoticonGroup(EmoticonGroup emoticonGroup)
    {
        this.emoticonGroup = emoticonGroup;
    }

    public Integer getEmoItemID() {
        return emoItemID;
    }

    public void setEmoItemID(Integer emoItemID) {
        this.emoItemID = emoItemID;
    }

    public String getEmoItemKey() {
        return emoItemKey;
    }

    public void setEmoItemKey(String emoItemKey) {
        this.emoItemKey = emoItemKey;
    }

    public String getEmoItemJavaEscape() {
        return emoItemJavaEscape;
    }

    public void setEmoItemJavaEscape(String emoItemJavaEscape) {
        this.emoItemJavaEscape = emoItemJavaEscape;
    }

    public String getEmoItemUnicode() {
        return emoItemUnicode;
    }

    public void setEmoItemUnicode(String emoItemUnicode) {
        this.emoItemUnicode = emoItemUnicode;
    }

    public String getEmoItemBit() {
        return emoItemBit;
    }

    public void setEmoItemBit(String emoItemBit) {
        this.emoItemBit = emoItemBit;
    }

    public String getEmoItemImageName() {
        return emoItemImageName;
    }

    public void setEmoItemImageName(String emoItemImageName) {
        this.emoItemImageName = emoItemImageName;
    }

    public String getEmoItemPath() {
        return emoItemPath;
    }

    public void setEmoItemPath(String emoItemPath) {
        this.emoItemPath = emoItemPath;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
