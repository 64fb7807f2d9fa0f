/*
 * TempStatus is an ORMLite row that holds a status text and a flag marking whether it is a default
 * entry. Its id is generated by the database on creation.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempStatus {

    @DatabaseField(columnName = "is_default")
    private Boolean isDefault;

    @DatabaseField
    private String status;

    /**
     * The id stays null on a new object until the DAO creates the row.
     */
    @DatabaseField(columnName = "temp_status_id", generatedId = true)
    private Integer tempStatusID;

    public TempStatus() {
    }

    /**
     * This constructor takes no id, because the database assigns one on creation.
     */
    public TempStatus(Boolean aDefault, String status) {
        isDefault = aDefault;
        this.status = status;
    }

    public Boolean getDefault() {
        return isDefault;
    }

    public void setDefault(Boolean aDefault) {
        isDefault = aDefault;
    }

    public Integer getTempStatusID() {
        return tempStatusID;
    }

    public void setTempStatusID(Integer tempStatusID) {
        this.tempStatusID = tempStatusID;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }
}
