/*
 * Plain mutable holder for one sticker group's fields, each with a getter and a setter; nothing
 * here checks, derives or links the values.
 */
package com.milenex.inphochat.stickers.model;

import java.util.Date;

/**
 * A sticker group as the sticker services and a group's meta.json describe it.
 */
public class JSONStickerGroup {
    /**
     * Boxed, like companyId, so an absent number stays null; unboxing it to int without a check
     * throws NullPointerException.
     */
    private Integer groupId;
    private String groupKey;
    private String groupName;
    private String icon;
    private Integer companyId;
    private String companyName;
    /**
     * The setters keep the Date object they are given, not a copy, so changing that object later
     * also changes this group's dates.
     */
    private Date createdAt;
    private Date updatedAt;
    /**
     * validFrom and validUntil may each be null, and nothing here keeps validFrom before
     * validUntil.
     */
    private Date validFrom;
    private Date validUntil;

    public Integer getGroupId() {
        return groupId;
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public String getGroupName() {
        return groupName;
    }

    public void setGroupName(String groupName) {
        this.groupName = groupName;
    }

    public String getIcon() {
        return icon;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public Integer getCompanyId() {
        return companyId;
    }

    public void setCompanyId(Integer companyId) {
        this.companyId = companyId;
    }

    public String getCompanyName() {
        return companyName;
    }

    public void setCompanyName(String companyName) {
        this.companyName = companyName;
    }

    public Date getCreatedAt() {
        return createdAt;
    }

    public void setCreatedAt(Date createdAt) {
        this.createdAt = createdAt;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }

    public void setUpdatedAt(Date updatedAt) {
        this.updatedAt = updatedAt;
    }

    public Date getValidFrom() {
        return validFrom;
    }

    public void setValidFrom(Date validFrom) {
        this.validFrom = validFrom;
    }

    public Date getValidUntil() {
        return validUntil;
    }

    public void setValidUntil(Date validUntil) {
        this.validUntil = validUntil;
    }
}
