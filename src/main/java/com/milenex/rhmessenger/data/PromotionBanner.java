/*
 * Holds one shared list of banner entries plus a shown-banner counter and an animation flag.
 * setSampleBanner fills the list with two placeholder entries built from empty Ads and a single
 * "noAds" Banner, and getModCount gives half the banner count rounded up.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.rhmessenger.model.BannerData;

import java.util.ArrayList;
import java.util.List;

public class PromotionBanner
{

	private static PromotionBanner instance = new PromotionBanner();
	
	private static final Logger logger = LoggerFactory.getLogger(PromotionBanner.class);
	
	public PromotionBanner() {
		
	}
	
	public static PromotionBanner getInstance() {
		return instance;
	}
	
	private boolean isAnimationFinish;
	
	private List<BannerData> banner = new ArrayList<BannerData>();
	
	private int bannerShow = 0;
	
	public int getBannerShow() {
		return bannerShow;
	}

	public void setBannerShow(int bannerShow) {
		this.bannerShow = bannerShow;
	}

	public List<BannerData> getBanner() {
		return banner;
	}

	public void setBanner(List<BannerData> banners) {
		// Copies the given list, so later changes to the caller's list do not reach this one; a
		// null argument throws.
		this.banner = new ArrayList<BannerData>(banners);
	}

	public void addBanner(BannerData object) {
		this.banner.add(object);
	}

	/**
	 * Also resets the show counter to 0.
	 */
	public void removeBanner() {
		this.banner.clear();
		bannerShow = 0;
	}

	public int getCount() {
		return this.banner.size();
	}

	public BannerData getItem(int position) {
		return this.banner.get(position);
	}

	/**
	 * Wraps by the count, e.g. 2 banners and position 5 read index 1; an empty list throws
	 * ArithmeticException.
	 */
	public BannerData getItemMod(int position) {
		return this.banner.get(position%getCount());
	}
	
	

	public boolean isAnimationFinish() {
		return isAnimationFinish;
	}

	public void setAnimationFinish(boolean isAnimationFinish) {
		this.isAnimationFinish = isAnimationFinish;
	}
	
	/**
	 * Clears first, then adds placeholders with ids 0 and 1.
	 */
	public void setSampleBanner() {
		
		banner.clear();
		
		banner.add(addSampleBannerData(0));
		banner.add(addSampleBannerData(1));
		
	}
	
	public BannerData addSampleBannerData(int id) {
		Ads ads = addSampeAds(id);
		ArrayList<Banner> tempBanner = addSampleBanner();
		return new BannerData(ads, tempBanner);
	}
	
	public ArrayList<Banner> addSampleBanner() {
		
		ArrayList<Banner> tempBanner = new ArrayList<Banner>();
		tempBanner.add(new Banner("0", 0, "noAds"));
		return tempBanner;
	}
	
	public Ads addSampeAds(int adsID) {
		com.milenex.inphochat.modeldata.Promotion promotion = new com.milenex.inphochat.modeldata.Promotion();
		Merchant merchant = new Merchant();
		String imageUrl = "";
		String type = "";
		String url = "";
		String tempBanner = "";
		String imageBannerType = "png";
		String extAdsId = "";
		String campaignList = "";
		PromoListType promoListType = new PromoListType();
		return new Ads(adsID,promotion, merchant, imageUrl, type, url, tempBanner, imageBannerType, extAdsId, campaignList, promoListType);
	}

	/**
	 * Even counts halve, e.g. 6 gives 3; odd counts round up, e.g. 5 gives round(2.5 + 0.5) = 3;
	 * zero stays 0.
	 */
	public int getModCount() {
		long total = getInstance().getCount();
		if(total > 0) {
			if(total%2 == 0)
				total /= 2;
			else
				total = Math.round((getInstance().getCount()/(2.0))+0.5);
		}
		return (int) total;
	}
}
