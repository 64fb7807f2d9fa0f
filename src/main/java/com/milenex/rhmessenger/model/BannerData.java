/*
 * Holds an Ads object and a list of Banner items passed in together. The constructor replaces the
 * initial empty list with its argument, so getBanner returns exactly that reference, null
 * included.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;

import java.util.ArrayList;

public class BannerData {
	private Ads ads;
	private ArrayList<Banner> banner = new ArrayList<Banner>();

	public BannerData(Ads ads, ArrayList<Banner> banner) {
		this.ads = ads;
		this.banner = banner;
	}

	public Ads getAds() {
		return ads;
	}

	public void setAds(Ads ads) {
		this.ads = ads;
	}

	public ArrayList<Banner> getBanner() {
		return banner;
	}

	public void setBanner(ArrayList<Banner> banner) {
		this.banner = banner;
	}
}
