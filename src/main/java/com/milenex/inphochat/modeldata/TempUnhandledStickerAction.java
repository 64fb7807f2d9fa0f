/*
 * TempUnhandledStickerAction is an ORMLite row that queues raw sticker XML in the table
 * TempUnHandledStickerActions. A unique constraint on that XML means a given payload can be stored
 * only once.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

// Temporarily store unhandled sticker xml

@DatabaseTable(tableName = "TempUnHandledStickerActions")
public class TempUnhandledStickerAction {
    /**
     * The id is generated and starts out null. It gives each queued entry its own key apart from
     * the XML.
     */
    @DatabaseField(generatedId = true, columnName = "unhandledStickerID", canBeNull = false)
    private Integer unhandledStickerID;

    /**
     * Because this column is unique, creating a second row with the same XML text fails in the
     * database instead of adding a duplicate.
     */
    @DatabaseField(columnName = "unhandledStickerXML", unique = true)
    private String unhandledStickerXML;

    public TempUnhandledStickerAction() {
    }

    public Integer getUnhandledStickerID() {
        return unhandledStickerID;
    }

    public void setUnhandledStickerID(Integer unhandledStickerID) {
        this.unhandledStickerID = unhandledStickerID;
    }

    public String getUnhandledStickerXML() {
        return unhandledStickerXML;
    }

    public void setUnhandledStickerXML(String unhandledStickerXML) {
        this.unhandledStickerXML = unhandledStickerXML;
    }

}
