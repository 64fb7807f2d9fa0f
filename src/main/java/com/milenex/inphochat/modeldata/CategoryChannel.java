package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * A channel category as the server lists it (JSON categoryId, name, updateAt). categoryId is the
 * server's id and the row key; ChannelsCategory rows point to it.
 */
public class CategoryChannel {

    @DatabaseField(canBeNull = false, id = true, columnName = "categoryChannel_id")
    private Integer categoryId;

    @DatabaseField
    private String name;

    @DatabaseField(columnName = "update_at")
    private Date updateAt;

    /**
     * ORMLite and Jackson need this no-argument constructor.
     */
    public CategoryChannel() {
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Date getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(Date updateAt) {
        this.updateAt = updateAt;
    }
}
