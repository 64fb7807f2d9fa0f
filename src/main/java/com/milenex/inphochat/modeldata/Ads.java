/*
 * ORMLite-mapped row for one advertisement. It links a promotion, a merchant and a promo list type
 * by foreign key, and it carries the ad's image, link and banner details. The annotated fields
 * define the table columns, and fields without a columnName use the field name. Banner rows refer
 * back to an ad through the matching extAdsId string.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class Ads {

    /**
     * The database assigns this primary key on insert, so the full constructor leaves it 0 until
     * the row is created; adsId below is a separate value with no uniqueness constraint here.
     */
    @DatabaseField(columnName = "ads_list_id", generatedId = true)
    private int adsListId;
    
    @DatabaseField(columnName = "ads_id")
    private int adsId;

    /**
     * Foreign fields store only the referenced object's id; unless it is refreshed, a queried Ads
     * holds Promotion and Merchant objects with just their ids set.
     */
    @DatabaseField(foreign = true)
    private Promotion promotion;

    @DatabaseField(foreign = true)
    private Merchant merchant;

    @DatabaseField(columnName = "image_url")
    private String imageUrl;

    @DatabaseField(columnName = "image_mime")
    private String imageMime;

    @DatabaseField
    private String url;

    @DatabaseField
    private String banner;

    @DatabaseField(columnName = "image_banner_type")
    private String imageBannerType;

    /**
     * Text key that Banner rows use to attach to this ad; it is not the numeric adsId.
     */
    @DatabaseField(columnName = "ext_ads_id")
    private String extAdsId;
    
    @DatabaseField(columnName = "campaign_list")
    private String campaignList;
    
    /**
     * Stored in a column named type that holds the PromoListType's id, not the object itself.
     */
    @DatabaseField(columnName = "type", foreign = true)
    private PromoListType promoListType; 
    
    /**
     * ORMLite creates instances through this no-argument constructor before setting fields from a
     * query row.
     */
    public Ads() {

    }

    public Ads(int adsId, Promotion promotion, Merchant merchant, String imageUrl, String imageMime,
            String url, String banner, String imageBannerType, String extAdsId, String campaignList,
            PromoListType promoListType) {
        super();
        this.adsId = adsId;
        this.promotion = promotion;
        this.merchant = merchant;
        this.imageUrl = imageUrl;
        this.imageMime = imageMime;
        this.url = url;
        this.banner = banner;
        this.imageBannerType = imageBannerType;
        this.extAdsId = extAdsId;
        this.campaignList = campaignList;
        this.promoListType = promoListType;
    }

    public int getAdsId() {
        return adsId;
    }

    public void setAdsId(int adsId) {
        this.adsId = adsId;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
    }

    public String getImageMime() {
        return imageMime;
    }

    public void setImageMime(String imageMime) {
        this.imageMime = imageMime;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getBanner() {
        return banner;
    }

    public void setBanner(String banner) {
        this.banner = banner;
    }

    public String getImageBannerType() {
        return imageBannerType;
    }

    public void setImageBannerType(String imageBannerType) {
        this.imageBannerType = imageBannerType;
    }

    public String getExtAdsId() {
        return extAdsId;
    }

    public void setExtAdsId(String extAdsId) {
        this.extAdsId = extAdsId;
    }

    public String getCampaignList() {
        return campaignList;
    }

    public void setCampaignList(String campaignList) {
        this.campaignList = campaignList;
    }

    public int getAdsListId() {
        return adsListId;
    }

    public void setAdsListId(int adsListId) {
        this.adsListId = adsListId;
    }

    public PromoListType getPromoListType() {
        return promoListType;
    }

    public void setPromoListType(PromoListType promoListType) {
        this.promoListType = promoListType;
    }

}
