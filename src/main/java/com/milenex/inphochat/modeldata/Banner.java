/*
 * ORMLite-mapped banner frame entry that ties a picture frame name and an integer delay to an ad
 * through the shared extAdsId text rather than a foreign key.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class Banner {

    /**
     * The database generates this key on insert; the three-argument constructor leaves it 0 until
     * the row is saved.
     */
    @DatabaseField(columnName = "banner_id", generatedId = true)
    private int bannerId;

    /* To indicate associated ads for this banner.
     * @see Ads.extAdsId
     */
    @DatabaseField(columnName = "ext_ads_id")
    private String extAdsId;

    @DatabaseField
    private int delay;

    @DatabaseField(columnName = "pic_frame_name")
    private String picFrameName;

    public Banner() {

    }

    /**
     * Because extAdsId is plain text, nothing here checks that a matching Ads row exists.
     */
    public Banner(String extAdsId, int delay, String picFrameName) {
        super();
        this.extAdsId = extAdsId;
        this.delay = delay;
        this.picFrameName = picFrameName;
    }

    public int getBannerId() {
        return bannerId;
    }

    public void setBannerId(int bannerId) {
        this.bannerId = bannerId;
    }

    public String getExtAdsId() {
        return extAdsId;
    }

    public void setExtAdsId(String extAdsId) {
        this.extAdsId = extAdsId;
    }

    public int getDelay() {
        return delay;
    }

    public void setDelay(int delay) {
        this.delay = delay;
    }

    public String getPicFrameName() {
        return picFrameName;
    }

    public void setPicFrameName(String picFrameName) {
        this.picFrameName = picFrameName;
    }

}
