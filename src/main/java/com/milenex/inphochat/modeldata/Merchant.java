/*
 * Describes a merchant as an ORMLite-mapped row with contact details, two picture references, a
 * downloaded-slides value and an update value, all held as strings except the id. The full
 * constructor sets every field, and the mapper uses the empty one when reading rows.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class Merchant
{
    /**
     * Marked as the id but not generated, so the caller supplies it, for example through the full
     * constructor. Inserting null fails on the not-null rule, and inserting an existing id clashes
     * with the row already stored.
     */
    @DatabaseField(canBeNull = false, id = true, columnName = "merchant_id")
    private Integer merchantID;
    /**
     * With no column name given, the mapper uses the field name as the column name, so renaming
     * name, website or phone also renames its column.
     */
    @DatabaseField
    private String name;
    @DatabaseField
    private String website;
    @DatabaseField
    private String phone;
    @DatabaseField(columnName = "thumb_picture")
    private String thumbPicture;
    @DatabaseField(columnName = "detail_picture")
    private String detailPicture;
    @DatabaseField(columnName = "slides_downloaded")
    private String slidesDownloaded;
    /**
     * Held as a plain string, unlike the Date update fields in the emoticon classes, so the mapper
     * does no date conversion here and ordering by this column compares text.
     */
    @DatabaseField(columnName = "update_at")
    private String updateAt;

    public Merchant()
    {

    }

    public Merchant(Integer merchantID, String name, String website, String phone, String thumbPicture, String detailPicture, String slidesDownloaded, String updateAt)
    {
        this.merchantID = merchantID;
        this.name = name;
        this.website = website;
        this.phone = phone;
        this.thumbPicture = thumbPicture;
        this.detailPicture = detailPicture;
        this.slidesDownloaded = slidesDownloaded;
        this.updateAt = updateAt;
    }

    public Integer getMerchantID()
    {
        return merchantID;
    }

    public void setMerchantID(Integer merchantID)
    {
        this.merchantID = merchantID;
    }

    public String getName()
    {
        return name;
    }

    public void setName(String name)
    {
        this.name = name;
    }

    public String getWebsite()
    {
        return website;
    }

    public void setWebsite(String website)
    {
        this.website = website;
    }

    public String getPhone()
    {
        return phone;
    }

    public void setPhone(String phone)
    {
        this.phone = phone;
    }

    public String getThumbPicture()
    {
        return thumbPicture;
    }

    public void setThumbPicture(String thumbPicture)
    {
        this.thumbPicture = thumbPicture;
    }

    public String getDetailPicture()
    {
        return detailPicture;
    }

    public void setDetailPicture(String detailPicture)
    {
        this.detailPicture = detailPicture;
    }

    public String getSlidesDownloaded()
    {
        return slidesDownloaded;
    }

    public void setSlidesDownloaded(String slidesDownloaded)
    {
        this.slidesDownloaded = slidesDownloaded;
    }

    public String getUpdateAt()
    {
        return updateAt;
    }

    public void setUpdateAt(String updateAt)
    {
        this.updateAt = updateAt;
    }
}
