package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * A kind of promotion list (e.g. top, new, hot). type is the key that PromoList and Ads rows
 * refer to by value.
 */
public class PromoListType {

    @DatabaseField(canBeNull = false, id = true)
    private String type;

    @DatabaseField
    private String description;

    @DatabaseField(columnName = "update_at")
    private String updateAt;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public PromoListType() {
    }

    public PromoListType(String type, String description, String updateAt) {
        this.type = type;
        this.description = description;
        this.updateAt = updateAt;
    }

    public String getType() {
        return type;
    }

    public String getUpdateAt() {
        return updateAt;
    }
}
