package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

/**
 * A sticker group as the sticker server describes it, with its validity period. groupId is the
 * server's id; groupKey is unique too, so a second group with the same key fails to insert.
 */
public class GroupStickers {

    @DatabaseField(canBeNull = false, id = true)
    private Integer groupId;

    @DatabaseField(unique = true)
    private String groupKey;

    @DatabaseField
    private String groupName;

    @DatabaseField
    private String icon;

    @DatabaseField
    private Integer companyId;

    @DatabaseField
    private String companyName;

    /**
     * Dates are stored as milliseconds (DATE_LONG).
     */
    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date createdAt;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date validFrom;

    @DatabaseField(dataType = DataType.DATE_LONG)
    private Date validUntil;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public GroupStickers() {
    }

    public void setGroupId(Integer groupId) {
        this.groupId = groupId;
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
