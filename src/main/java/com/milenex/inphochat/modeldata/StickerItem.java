/*
 * StickerItem is an ORMLite row for one sticker inside a StickerGroup, with a caller-supplied
 * string id, a key, a name and a position. It links to its group through a required foreign
 * column. StickerRecentUse rows in turn refer to items by this id.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class StickerItem {
    /**
     * The string id is the primary key and is not generated, so the caller must provide a unique
     * value before saving.
     */
    @DatabaseField(id = true, columnName = "stickerItem_id")
    private String stickerItemID;

    /**
     * Only the group's id is stored here, and the column must not be null. The group therefore has
     * to be created first so that its generated id exists.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private StickerGroup stickerGroup;

    @DatabaseField(columnName = "sticker_item_key")
    private String stickerItemKey;

    @DatabaseField(columnName = "sticker_item_name")
    private String stickerItemName;

    /**
     * The position is a primitive int, so it is 0 when unset and is never null.
     */
    @DatabaseField(columnName = "sticker_position")
    private int stickerItemPosition;

    public StickerItem() {
    }

    /**
     * The parameter stickerPosition fills stickerItemPosition. No values are validated.
     */
    public StickerItem(String stickerItemID, StickerGroup stickerGroup, String stickerItemKey, String stickerItemName, int stickerPosition) {
        this.stickerItemID = stickerItemID;
        this.stickerGroup = stickerGroup;
        this.stickerItemKey = stickerItemKey;
        this.stickerItemName = stickerItemName;
        this.stickerItemPosition = stickerPosition;
    }

    public String getStickerItemID() {
        return stickerItemID;
    }

    public void setStickerItemID(String stickerItemID) {
        this.stickerItemID = stickerItemID;
    }

    public StickerGroup getStickerGroup() {
        return stickerGroup;
    }

    public void setStickerGroup(StickerGroup stickerGroup) {
        this.stickerGroup = stickerGroup;
    }

    public String getStickerItemKey() {
        return stickerItemKey;
    }

    public void setStickerItemKey(String stickerItemKey) {
        this.stickerItemKey = stickerItemKey;
    }

    public String getStickerItemName() {
        return stickerItemName;
    }

    public void setStickerItemName(String stickerItemName) {
        this.stickerItemName = stickerItemName;
    }

    public void setStickerItemPosition(int stickerItemPosition) {
        this.stickerItemPosition = stickerItemPosition;
    }

    public int getStickerItemPosition() {
        return stickerItemPosition;
    }
}
