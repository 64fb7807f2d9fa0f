/*
 * Data holder for a promotion response, filled through its setters during Jackson binding. One
 * object can carry a single promotion or lists of promotions, merchants and categories. It also
 * holds terms, integer lists for top, hot and new promotions, redemption results and raw bytes.
 * Any field missing from the response stays null.
 */
package com.milenex.inphochat.json.model;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.util.Date;
import java.util.List;

/**
 * This object classes encapsulate response from server in getting promotion
 *
 *
 */
public class JSONPromotionRequest {

    private String message;
    private JSONPromotion promotion;
    private List<JSONPromotion> promotions;
    private List<JSONMerchant> merchants;
    private List<JSONCategories> categories;

    /**
     * The JSON key contains an ampersand, which no Java field name can match, so Jackson needs
     * this explicit mapping.
     */
    @JsonProperty("terms&conditions")
    private JSONTermCondition terms;

    /**
     * These three lists are read from upper-case keys that differ from the field names, hence the
     * annotations.
     */
    @JsonProperty("TOP25_PROMO")
    private List<Integer> promoTop;
    @JsonProperty("HOT_PROMO")
    private List<Integer> promoHot;
    @JsonProperty("NEW_PROMO")
    private List<Integer> promoNew;


    //Redeem
    private Integer statusCode;
    /**
     * Together with statusCode above, these fields hold a redeem result. statusCode is a boxed
     * Integer, so a missing code is null rather than zero.
     */
    private String redemptionCode;
    private Date redeemedAt;

    /**
     * Plain-text terms, separate from the structured terms object above.
     */
    private String tnc;

    private String statusDesc;

    /**
     * Jackson binds a byte array from Base64 text by default.
     */
    private byte[] byteArray;


    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public JSONPromotion getPromotion() {
        return promotion;
    }

    public void setPromotion(JSONPromotion promotion) {
        this.promotion = promotion;
    }


    public List<JSONPromotion> getPromotions() {
        return promotions;
    }

    public void setPromotions(List<JSONPromotion> promotions) {
        this.promotions = promotions;
    }

    public List<JSONMerchant> getMerchants() {
        return merchants;
    }

    public void setMerchants(List<JSONMerchant> merchants) {
        this.merchants = merchants;
    }


    public List<JSONCategories> getCategories() {
        return categories;
    }

    public void setCategories(List<JSONCategories> categories) {
        this.categories = categories;
    }

    public JSONTermCondition getTerms() {
        return terms;
    }

    public void setTerms(JSONTermCondition terms) {
        this.terms = terms;
    }

    public List<Integer> getPromoHot() {
        return promoHot;
    }

    public void setPromoHot(List<Integer> promoHot) {
        this.promoHot = promoHot;
    }

    public List<Integer> getPromoNew() {
        return promoNew;
    }

    public void setPromoNew(List<Integer> promoNew) {
        this.promoNew = promoNew;
    }

    public List<Integer> getPromoTop() {
        return promoTop;
    }

    public void setPromoTop(List<Integer> promoTop) {
        this.promoTop = promoTop;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

    public void setStatusCode(Integer statusCode) {
        this.statusCode = statusCode;
    }

    public String getRedemptionCode() {
        return redemptionCode;
    }

    public void setRedemptionCode(String redemptionCode) {
        this.redemptionCode = redemptionCode;
    }

    public Date getRedeemedAt() {
        return redeemedAt;
    }

    public void setRedeemedAt(Date redeemedAt) {
        this.redeemedAt = redeemedAt;
    }

    public String getStatusDesc() {
        return statusDesc;
    }

    public void setStatusDesc(String statusDesc) {
        this.statusDesc = statusDesc;
    }

    /**
     * Returns the stored array itself, so changes made by the caller also change this object.
     */
    public byte[] getByteArray() {
        return byteArray;
    }

    public void setByteArray(byte[] byteArray) {
        this.byteArray = byteArray;
    }

    public String getTnc() {
        return tnc;
    }

    public void setTnc(String tnc) {
        this.tnc = tnc;
    }
}
