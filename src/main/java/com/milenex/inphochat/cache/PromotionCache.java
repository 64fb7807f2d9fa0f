/*
 * A process-wide singleton that keeps PromotionData in a SparseArray keyed by promotion number.
 * Entries are added (null data is ignored), read, removed, and partly updated. Each
 * updateMemoryCache overload fetches the entry, sets one field and puts it back, and does nothing
 * when the number is absent. Integer keys are unboxed to int, so a null promoNo throws
 * NullPointerException.
 */
package com.milenex.inphochat.cache;

import android.util.SparseArray;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.PromotionData;

import java.util.List;

public class PromotionCache {
	private final static Logger logger = LoggerFactory.getLogger(PromotionCache.class);
	private final SparseArray<PromotionData> mMemoryCache;
	/**
	 * A static scratch slot shared by every update overload; it holds the entry fetched by the
	 * most recent update.
	 */
	private static PromotionData temp;
	
	private static final PromotionCache instance = new PromotionCache();
	
    private PromotionCache() {
    	mMemoryCache = new SparseArray<PromotionData>();
	}
 
 
    /**
     * Adding to an existing number replaces the entry, and null data is ignored.
     */
    public void addPromotionToMemoryCache(Integer promoNo, PromotionData promotionData) {
        if (promotionData != null) {
        	mMemoryCache.put(promoNo,promotionData);            	
        }
    }  
    
    public static PromotionCache getInstance() {
    	return instance;
    }
 
    public void deletePromotionFromMemoryCache(Integer promoNo) {
		if (getPromotionFromMemoryCache(promoNo) != null) {	
			mMemoryCache.remove(promoNo);
		}
    }
 
    public PromotionData getPromotionFromMemoryCache(Integer promoNo) {
    	return mMemoryCache.get(promoNo);
    }
    
    public int getCount() {
    	return mMemoryCache.size();
    }
    
    public void updateMemoryCache(Integer promoNo, Promotion promo) {
		// The entry is changed in place, and the put stores the same reference back under the same
		// number.
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setPromotion(promo);
			mMemoryCache.put(promoNo, temp);
		}
    }
    
    public void updateMemoryCache(Integer promoNo, Merchant merchant) {
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setMerchant(merchant);
			mMemoryCache.put(promoNo, temp);
		}
    }
    
    public void updateMemoryCache(Integer promoNo, List<Category> category) {
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setCategory(category);
			mMemoryCache.put(promoNo, temp);
		}
    	
    }
    
    public void updateMemoryCache(Integer promoNo, int orderNo) {
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setOrderNo(orderNo);
			mMemoryCache.put(promoNo, temp);
		}
    	
    }
    
    public void updateMemoryCache(Integer promoNo, PromoListType promoType) {
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setPromoType(promoType);
			mMemoryCache.put(promoNo, temp);
		}
    	
    }
    
    public void updateMemoryCache(Integer promoNo, String type) {
		temp = getPromotionFromMemoryCache(promoNo);
		if (temp != null) {
			temp.setType(type);
			mMemoryCache.put(promoNo, temp);
		}
    }
}
