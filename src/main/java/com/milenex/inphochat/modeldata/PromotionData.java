/*
 * PromotionData wraps a Promotion for display, together with its merchant, category list, list
 * type and sort order. When a promotion is supplied, through the constructor or through
 * setPromotion, it immediately derives a display date string, promoDate, from the promotion's
 * start and end text. The string uses CalendarUtils for date formatting and localized prefixes
 * from ContextUtils. If the dates on the Promotion change afterwards, setPromotion must be called
 * again, because promoDate is not recomputed when it is read.
 */
package com.milenex.inphochat.modeldata;

import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;

import java.util.List;

public class PromotionData {

    /**
     * These are the two values the type field can hold. The full constructor always sets
     * PROMOTION, while the no-argument path leaves type null until setType is called.
     */
    public static final String PROMOTION = "promotion";
    public static final String CATEGORY = "category";

    private String type;
    private Promotion promotion;
    private Merchant merchant;
    private List<Category> category;
    private PromoListType promoType;
    /**
     * orderNo is a sort position supplied by the caller. It defaults to 0 when the no-argument
     * constructor is used.
     */
    private int orderNo;
    /**
     * promoDate is derived text, written only by setPromotion or setPromoDate. It is never null
     * after setPromotion has run.
     */
    private String promoDate;
    private String imageKey;
    private String imagePath;

    public PromotionData() {
    }

    /**
     * The constructor calls setPromotion instead of assigning the field directly, so promoDate is
     * built at construction. This means promotion must be non-null here.
     */
    public PromotionData(Promotion promotion, Merchant merchant, List<Category> category, PromoListType promoType, int orderNo) {
        this.setPromotion(promotion);
        this.merchant = merchant;
        this.category = category;
        this.promoType = promoType;
        this.orderNo = orderNo;
        this.type = PROMOTION;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    // Builds the display date text from whichever of the start and end dates are present
    public void setPromotion(Promotion promotion) {
        this.promotion = promotion;
        String mFromDate = promotion.getFromDate();
        String mEndDate = promotion.getToDate();
        // A null start or end date and an empty one are treated alike as absent. This check
        // selects one of the four branches below.
        boolean isFromExist = mFromDate != null && mFromDate.length() > 0;
        boolean isEndExist = mEndDate != null && mEndDate.length() > 0;
        // When both dates are present, CalendarUtils formats them as a range. Any exception it
        // throws, such as for unparseable text, results in an empty date instead of a crash.
        if (isFromExist && isEndExist) {
            try {
                String date = CalendarUtils.getInstance().getPromotionDate(mFromDate, mEndDate);
                setPromoDate(date);
            } catch (Exception e) {
                setPromoDate("");
            }
        } else if (isFromExist && !isEndExist) {
            // With only a start date, the formatted date is appended to the localized
            // promotion_start_date prefix. For example, the prefix plus the formatted start date
            // gives the full text.
            mFromDate = CalendarUtils.getInstance().getPromotionDateFormat(mFromDate);
            setPromoDate(ContextUtils.getString(R.string.promotion_start_date) + mFromDate);
        } else if (!isFromExist && isEndExist) {
            // With only an end date, the text is the localized promotion_end_date prefix followed
            // by the formatted end date.
            mEndDate = CalendarUtils.getInstance().getPromotionDateFormat(mEndDate);
            setPromoDate(ContextUtils.getString(R.string.promotion_end_date) + mEndDate);
        } else {
            // When neither date is present, promoDate becomes an empty string, not null.
            setPromoDate("");
        }
    }

    public Merchant getMerchant() {
        return merchant;
    }

    public void setMerchant(Merchant merchant) {
        this.merchant = merchant;
    }

    public List<Category> getCategory() {
        return category;
    }

    public void setCategory(List<Category> category) {
        this.category = category;
    }

    public PromoListType getPromoType() {
        return promoType;
    }

    public void setPromoType(PromoListType promoType) {
        this.promoType = promoType;
    }

    public int getOrderNo() {
        return orderNo;
    }

    public void setOrderNo(int orderNo) {
        this.orderNo = orderNo;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getPromoDate() {
        return promoDate;
    }

    public void setPromoDate(String promoDate) {
        this.promoDate = promoDate;
    }
}
