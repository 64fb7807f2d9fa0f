/*
 * Promotion is an ORMLite-mapped record for one merchant promotion, read and written through a DAO
 * that fills its fields by reflection. The DAO uses the no-argument constructor and the setters.
 * Other code can build a whole row with the full constructor. The start date, end date and update
 * time are kept as raw text, and the merchant is a required foreign reference. No method here
 * checks or changes any value; each accessor only reads or writes its own field.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class Promotion {
    /**
     * The promotion id is the primary key and is not generated, so the caller must set it before
     * the row is created. Saving two objects with the same id targets the same row.
     */
    @DatabaseField(columnName = "promotion_id", unique = false, id = true, canBeNull = false)
    private Integer promotionId;

    @DatabaseField
    private String name;

    @DatabaseField
    private String brief;

    @DatabaseField
    private String detail;

    /**
     * The start date is kept as text in whatever format it arrived in. PromotionData passes it to
     * CalendarUtils to format it for display.
     */
    @DatabaseField(columnName = "from_date")
    private String fromDate;

    @DatabaseField(columnName = "to_date")
    private String toDate;

    @DatabaseField(columnName = "thumb_picture")
    private String thumbPicture;

    @DatabaseField(columnName = "detail_picture")
    private String detailPicture;

    /**
     * Boolean wrappers are used here, so a missing value stays null rather than turning into
     * false.
     */
    @DatabaseField(columnName = "is_coupon")
    private Boolean isCoupon;

    @DatabaseField(columnName = "update_at")
    private String updateAt;

    @DatabaseField(columnName = "is_detail")
    private Boolean isDetail;

    /**
     * As a foreign field, only the merchant's id column is stored in this table. The referenced
     * Merchant must already have its id set, and it must not be null when the row is saved.
     */
    @DatabaseField(canBeNull = false, foreign = true)
    private Merchant merchant;

    @DatabaseField
    private String url;

    @DatabaseField
    private String tnc;

    @DatabaseField
    private String currencyCode;

    /**
     * The promo price is a nullable Float that goes with currencyCode. No rounding or currency
     * handling happens here.
     */
    @DatabaseField
    private Float promoPrice;

    @DatabaseField
    private String purchaseLink;

    /**
     * ORMLite needs this no-argument constructor to create objects when it reads rows.
     */
    public Promotion() {
    }

    /**
     * The parameter named price fills promoPrice. Arguments are stored exactly as passed, with no
     * null or format checks.
     */
    public Promotion(Integer promotionId, String name, String brief, String detail, String fromDate, String toDate, String thumbPicture, String detailPicture, Boolean isCoupon, String updateAt, Boolean isDetail, Merchant merchant, String url, String tnc, String currencyCode, Float price, String purchaseLink) {
        this.promotionId = promotionId;
        this.name = name;
        this.brief = brief;
        this.detail = detail;
        this.fromDate = fromDate;
        this.toDate = toDate;
        this.thumbPicture = thumbPicture;
        this.detailPicture = detailPicture;
        this.isCoupon = isCoupon;
        this.updateAt = updateAt;
        this.isDetail = isDetail;
        this.merchant = merchant;
        this.url = url;
        this.tnc = tnc;
        this.currencyCode = currencyCode;
        this.promoPrice = price;
        this.purchaseLink = purchaseLink;
    }

    public Integer getPromotionId() {
        return promotionId;
    }

    public void setPromotionId(Integer promotionId) {
        this.promotionId = promotionId;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public String getDetail() {
        return detail;
    }

    public void setDetail(String detail) {
        this.detail = detail;
    }

    public String getFromDate() {
        return fromDate;
    }

    public void setFromDate(String fromDate) {
        this.fromDate = fromDate;
    }

    public String getToDate() {
        return toDate;
    }

    public void setToDate(String toDate) {
        this.toDate = toDate;
    }

    public String getThumbPicture() {
        return thumbPicture;
    }

    public void setThumbPicture(String thumbPicture) {
        this.thumbPicture = thumbPicture;
    }

    public String getDetailPicture() {
        return detailPicture;
    }

    public void setDetailPicture(String detailPicture) {
        this.detailPicture = detailPicture;
    }

    public Boolean getIsCoupon() {
        return isCoupon;
    }

    public void setIsCoupon(Boolean isCoupon) {
        this.isCoupon = isCoupon;
    }

    public String getUpdateAt() {
        return updateAt;
    }

    public void setUpdateAt(String updateAt) {
        this.updateAt = updateAt;
    }

    public Boolean getIsDetail() {
        return isDetail;
    }

    public void setIsDetail(Boolean isDetail) {
        this.isDetail = isDetail;
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }

    public String getCurrencyCode() {
        return currencyCode;
    }

    public void setCurrencyCode(String currencyCode) {
        this.currencyCode = currencyCode;
    }

    public Float getPromoPrice() {
        return promoPrice;
    }

    public void setPromoPrice(Float promoPrice) {
        this.promoPrice = promoPrice;
    }

    public String getPurchaseLink() {
        return purchaseLink;
    }

    public void setPurchaseLink(String purchaseLink) {
        this.purchaseLink = purchaseLink;
    }
}
