package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * A named text value with the server's update time, e.g. "PROMOTION_TERM". Lookups go by name.
 */
public class Property {

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "property_id")
    private Integer propertyID;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "update_at")
    private String updateAt;

    /**
     * value is NOT NULL in the table.
     */
    @DatabaseField(canBeNull = false)
    private String value;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public Property() {
    }

    public Property(String name, String value, String updateAt) {
        this.name = name;
        this.value = value;
        this.updateAt = updateAt;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }
}
