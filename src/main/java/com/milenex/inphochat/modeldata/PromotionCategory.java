package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * Join row between a Promotion and a Category. Both foreign columns hold only the ids, so the
 * objects of a loaded row have only their ids set.
 */
public class PromotionCategory {

    @DatabaseField(canBeNull = false, generatedId = true, columnName = "promotion_category_id")
    private Integer promotionCategoryID;

    @DatabaseField(canBeNull = false, foreign = true)
    private Promotion promotion;

    @DatabaseField(canBeNull = false, foreign = true)
    private Category category;

    /**
     * ORMLite needs this no-argument constructor.
     */
    public PromotionCategory() {
    }

    public PromotionCategory(Promotion promotion, Category category) {
        this.promotion = promotion;
        this.category = category;
    }

    public Promotion getPromotion() {
        return promotion;
    }

    public Category getCategory() {
        return category;
    }
}
