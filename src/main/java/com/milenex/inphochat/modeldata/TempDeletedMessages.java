/*
 * TempDeletedMessages is an ORMLite row recording a deleted message by packet id and source,
 * together with an integer type. Its id is generated, and it relies on the implicit no-argument
 * constructor with setters to be filled in.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempDeletedMessages {

    /**
     * The row id is generated by the database. It is null on a new object until the row is
     * created.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "deleteID")
    private Integer deleteID;

    @DatabaseField(columnName = "deletedPacketID")
    private String deletedPacketID;

    @DatabaseField(columnName = "deletedFrom")
    private String deletedFrom;

    /**
     * The type is a nullable Integer that is stored as is. No values are defined or checked here.
     */
    @DatabaseField(columnName = "type")
    private Integer type;

    public Integer getDeleteID() {
        return deleteID;
    }

    public void setDeleteID(Integer deleteID) {
        this.deleteID = deleteID;
    }

    public String getDeletedPacketID() {
        return deletedPacketID;
    }

    public void setDeletedPacketID(String deletedPacketID) {
        this.deletedPacketID = deletedPacketID;
    }

    public String getDeletedFrom() {
        return deletedFrom;
    }

    public void setDeletedFrom(String deletedFrom) {
        this.deletedFrom = deletedFrom;
    }

    public void setType(Integer type) {
        this.type = type;
    }

    public Integer getType() {
        return this.type;
    }
}
