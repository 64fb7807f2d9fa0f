/*
 * Describes a promotional coupon as received in chat. It holds its texts, merchant, value, image
 * and redemption details as plain strings, plus enum state for its status, whether it was
 * retrieved, and its promo type. No field is parsed or checked here, so dates and values keep
 * whatever format the sender used. Setters simply overwrite, and no method changes one field in
 * response to another.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.client.customekstension.PromoExtension;

public class CouponData {

    /**
     * Lifecycle of the coupon itself: still available, already used, or past its expiry date.
     */
    public enum CouponStatus {
        FREE,
        REDEEMED,
        EXPIRED
    }

    /**
     * Tracks separately whether this user has redeemed the coupon, apart from the coupon's overall
     * CouponStatus.
     */
    public enum CouponRetrieval {
       NOT_REDEEMED,
        REDEEMED,
    }

    public String getCouponBrief() {
        return couponBrief;
    }

    public void setCouponBrief(String couponBrief) {
        this.couponBrief = couponBrief;
    }

    /**
     * Short summary text, as opposed to couponBody and couponDetail, which hold the longer texts.
     */
    private String couponBrief;
    private String couponName;
    private String couponID;
    private String merchantName;
    /**
     * Kept as text, so any comparison with the current date has to parse it elsewhere.
     */
    private String expiredDate;
    private String couponImageURL;
    private String couponValue;
    private CouponStatus couponStatus;
    private String redeemDate;
    private String redeemCode;

    /**
     * Separate from couponImageURL; both may be set, and nothing here keeps them consistent.
     */
    private String couponImage;
    private CouponRetrieval couponRetrieval;
    /**
     * Promo category taken from PromoExtension's own Type enum, so the two types stay tied
     * together.
     */
    private PromoExtension.Type couponType;

    public String getCouponBody() {
        return couponBody;
    }

    public void setCouponBody(String couponBody) {
        this.couponBody = couponBody;
    }

    private String couponBody;

    public String getCouponDetail() {
        return couponDetail;
    }

    public void setCouponDetail(String couponDetail) {
        this.couponDetail = couponDetail;
    }

    private String couponDetail;

    public String getCouponValue() {
        return couponValue;
    }

    public void setCouponValue(String couponValue) {
        this.couponValue = couponValue;
    }


    public String getCouponID() {
        return couponID;
    }

    public void setCouponID(String couponID) {
        this.couponID = couponID;
    }


    public String getCouponName() {
        return couponName;
    }

    public void setCouponName(String couponName) {
        this.couponName = couponName;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getExpiredDate() {
        return expiredDate;
    }

    /**
     * The parameter is named couponDate but fills expiredDate.
     */
    public void setExpiredDate(String couponDate) {
        this.expiredDate = couponDate;
    }

    public String getCouponImageURL() {
        return couponImageURL;
    }

    public void setCouponImageURL(String couponImageURL) {
        this.couponImageURL = couponImageURL;
    }

    public CouponStatus getCouponStatus() {
        return couponStatus;
    }

    public void setCouponStatus(CouponStatus couponStatus) {
        this.couponStatus = couponStatus;
    }

    public String getRedeemDate() {
        return redeemDate;
    }

    public void setRedeemDate(String redeemDate) {
        this.redeemDate = redeemDate;
    }

    public String getRedeemCode() {
        return redeemCode;
    }

    public void setRedeemCode(String redeemCode) {
        this.redeemCode = redeemCode;
    }


    public String getCouponImage() {
        return couponImage;
    }

    public void setCouponImage(String couponImage) {
        this.couponImage = couponImage;
    }

    public CouponRetrieval getCouponRetrieval() {
        return couponRetrieval;
    }

    public void setCouponRetrieval(CouponRetrieval couponRetrieval) {
        this.couponRetrieval = couponRetrieval;
    }

    public PromoExtension.Type getCouponType() {
        return couponType;
    }

    public void setCouponType(PromoExtension.Type couponType) {
        this.couponType = couponType;
    }





}
