package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * A promotion category. category_id is the server's id, not generated here.
 */
public class Category {

    @DatabaseField(canBeNull = false, id = true, columnName = "category_id")
    private Integer categoryId;

    @DatabaseField(columnName = "category_name")
    private String categoryName;

    @DatabaseField(columnName = "category_type")
    private String categoryType;

    /**
     * The server's update time as text; the newest one is sent back to ask only for changes.
     */
    @DatabaseField(columnName = "update_at")
    private String updateAt;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public Category() {
    }

    public Category(Integer categoryId, String categoryName, String categoryType, String updateAt) {
        this.categoryId = categoryId;
        this.categoryName = categoryName;
        this.categoryType = categoryType;
        this.updateAt = updateAt;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getUpdateAt() {
        return updateAt;
    }
}
