/*
 * StickerRecentUse is an ORMLite row recording that a StickerItem was used at a given time. Each
 * row gets its own generated id, so repeated uses of the same sticker produce separate rows.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class StickerRecentUse {
    /**
     * The id is a primitive int, so it reads 0 until the DAO creates the row and fills in the
     * generated value.
     */
    @DatabaseField(columnName = "recent_sticker_id", generatedId = true)
    private int recentStickerID;

    /**
     * This required foreign column stores the item's string id. The StickerItem must be non-null
     * and already saved.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private StickerItem stickerItem;

    /**
     * The timestamp is stored as epoch milliseconds.
     */
    @DatabaseField(columnName = "timestamp", dataType = DataType.DATE_LONG)
    private Date timestamp;

    public StickerRecentUse() {
    }

    public StickerRecentUse(StickerItem stickerItem, Date timestamp) {
        this.stickerItem = stickerItem;
        this.timestamp = timestamp;
    }

    public int getRecentStickerID() {
        return recentStickerID;
    }

    public void setRecentStickerID(int recentStickerID) {
        this.recentStickerID = recentStickerID;
    }

    public StickerItem getStickerItem() {
        return stickerItem;
    }

    public void setStickerItem(StickerItem stickerItem) {
        this.stickerItem = stickerItem;
    }

    public Date getTimestamp() {
        return timestamp;
    }

    public void setTimestamp(Date timestamp) {
        this.timestamp = timestamp;
    }
}
