/*
 * Places a Promotion into a list of a given PromoListType at the position held in order_no, as an
 * ORMLite-mapped row linking the two.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class PromoList {
    @DatabaseField(columnName = "promo_list_id", generatedId = true)
    private Integer promoListID;

    /**
     * Both references are required and stored as the referenced rows' ids under the column names
     * type and promotion_id. A row read back yields objects carrying only those ids.
     */
    @DatabaseField(canBeNull = false, columnName = "type", foreign = true)
    private PromoListType promoListType;

    @DatabaseField(canBeNull = false, columnName = "promotion_id", foreign = true)
    private Promotion promotion;

    /**
     * A nullable Integer, so a row may have no position, and nothing here checks that positions
     * within one list are distinct.
     */
    @DatabaseField(columnName = "order_no")
    private Integer order_no;

    public PromoList() {

    }

    public PromoList(PromoListType promoListType, Promotion promotion, Integer order_no) {
        this.promoListType = promoListType;
        this.promotion = promotion;
        this.order_no = order_no;
    }

    public PromoListType getPromoListType() {
        return promoListType;
    }

    public void setPromoListType(PromoListType promoListType) {
        this.promoListType = promoListType;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
    }

    public Integer getOrder_no() {
        return order_no;
    }

    public void setOrder_no(Integer order_no) {
        this.order_no = order_no;
    }
}
