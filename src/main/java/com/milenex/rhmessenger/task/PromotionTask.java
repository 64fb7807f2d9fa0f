/*
 * Builds promotion, category, search and ad lists from local repositories on background threads
 * and hands them to the UI fragments that show them. Each worker follows the same AsyncTask order:
 * it shows progress in onPreExecute on the UI thread, builds and sorts data in doInBackground, and
 * stores it in the shared com.milenex.rhmessenger.data.Promotion singleton or in PromotionBanner.
 * Then onPostExecute hides progress and calls a fragment callback that reads the stored data back.
 * Fragments are held through WeakReference, so callbacks are skipped once a fragment has been
 * collected. The two request workers start a CountDown and send a PromotionRequest.
 */
package com.milenex.rhmessenger.task;

import android.content.Context;
import android.os.AsyncTask;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ProgressBar;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.AdsRepository;
import com.milenex.inphochat.data.BannerRepository;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.PromoListRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionCategoryRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.PromotionBanner;
import com.milenex.rhmessenger.fragment.TabCategoryFragment;
import com.milenex.rhmessenger.fragment.TabPromoTypeFragment;
import com.milenex.rhmessenger.fragment.TabSearchFragment;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.model.BannerData;
import com.milenex.rhmessenger.util.CountDown;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.HashMap;

public class PromotionTask {

	/**
	 * One logger shared by the static helper and every nested worker; errors are written either
	 * directly or through LoggerUtils.
	 */
	private static final Logger logger = LoggerFactory.getLogger(PromotionTask.class);
	
	/**
	 * Returns one PromotionData per distinct promotion linked to the category ID, each typed
	 * "promotion". The result is never null: it is empty when nothing matches, and partial if a
	 * null is hit mid-loop.
	 */
	public static List<PromotionData> populateCategory(int aCategoryID) {
		ArrayList<PromotionData> response = new ArrayList<PromotionData>();
		PromotionData temp;
		
		try {
			// ------------------------------------------------------------
			// query promotion & promolist
			// ------------------------------------------------------------
			List<PromotionCategory> tempPromoCategory = PromotionCategoryRepository.getInstance().getPromotionCategoryByCategoryID(aCategoryID);
			// Tracks promotion IDs already added. Only the keys are ever read. Example: two
			// category rows that both point to promotion 7 add it once. An ID is recorded only
			// after its item is accepted, so a rejected promotion is tried again on a later row.
			HashMap<Integer,String> tempHashMap = new HashMap<Integer,String>();
			
			for (PromotionCategory cursor : tempPromoCategory) {
				if (cursor != null) {
					// ------------------------------------------------------------
					// check that promotion is not already in list
					// ------------------------------------------------------------
					Promotion tempPromotion = PromotionRepository.getInstance().getPromotionByPromotionID(cursor.getPromotion().getPromotionId());
					if ((tempPromotion != null) && (tempHashMap.containsKey(tempPromotion.getPromotionId()) == false)) {
						// The list type is built here rather than read from
						// PromoListTypeRepository, as the search worker does. Its two strings are
						// empty, it carries the promotion's update time, and the PromoList it goes
						// into has 0 as its third argument.
						PromoListType tempType = new PromoListType("","",tempPromotion.getUpdateAt());
						PromoList tempList = new PromoList(tempType,tempPromotion,0);
						temp = com.milenex.rhmessenger.data.Promotion.populatePromotionItem(cursor.getPromotion().getPromotionId(),tempType,tempList);
						// A promotion without a merchant or merchant name is left out: the list is
						// sorted by that name.
						if (temp != null && temp.getMerchant() != null && temp.getMerchant().getName() != null) {
							temp.setType("promotion");
							response.add(temp);
							tempHashMap.put(tempPromotion.getPromotionId(), tempPromotion.getName());
						}
					}
				}
			}
		} catch (NullPointerException ne) {
			// Only NullPointerException is caught; any other exception propagates to the caller,
			// which here is PromotionCategoryItemWorker's catch-all.
			LoggerUtils.getInstance().writeLogError(logger,"Null Pointer when populating category item",ne);
		}
		
		return response;
	}
	
	// --------------------------------------------------------------
	// Loading Class
	// --------------------------------------------------------------
	public static class PromotionLoadDataWorker extends AsyncTask<Void, Void, Boolean> {
		/**
		 * The child fragment gets progress and completion callbacks. parentRef is used only when
		 * it holds a PromotionFragment; other parent types are ignored.
		 */
		private final WeakReference<TabPromoTypeFragment> fragmentRef;
		private final WeakReference<Fragment> parentRef;
		/**
		 * The key passed to populatePromotion and setCurrentPromotion, and passed back in
		 * onLoadingDataFinish so the fragment knows which selection finished.
		 */
		private final String currentSelected;
		/**
		 * Passed to every showProgress call, so the same tagged indicator that is shown here is
		 * the one hidden in onPostExecute.
		 */
		private final String tag;
		
		public PromotionLoadDataWorker(TabPromoTypeFragment aFragment,Fragment parentFragment,String aSelected,String aTag) {
			fragmentRef = new WeakReference<TabPromoTypeFragment>(aFragment);
			parentRef = new WeakReference<Fragment>(parentFragment);
			currentSelected = aSelected;
			tag = aTag;
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabPromoTypeFragment promoTypeFragment = fragmentRef.get();
    			promoTypeFragment.showProgress(true,tag);
    		}
    		
			// The parent shows the same tagged progress as the child, so a load is visible at both
			// fragment levels.
			if ((parentRef != null) && (parentRef.get() != null)  && (parentRef.get() instanceof PromotionFragment)) {
    			PromotionFragment promoFragment = (PromotionFragment) parentRef.get();
    			promoFragment.showProgress(true,tag);
    		}
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {

				List<PromotionData>  response = com.milenex.rhmessenger.data.Promotion.populatePromotion(currentSelected);
				// A null or empty result leaves whatever was stored earlier under this key
				// unchanged, yet the task still reports true.
				if ((response != null) && (response.size() > 0)) {
					com.milenex.rhmessenger.data.Promotion.getInstance().setCurrentPromotion(currentSelected, response);
				}
				
				return true;
			} catch (Exception e) {
				logger.error("Exception ",e);
				// false is returned only when populatePromotion or the store throws; an empty
				// result is not a failure.
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
			// The parent's progress is hidden first. The child then gets onLoadingDataFinish
			// before its own progress is hidden.
			if ((parentRef != null) && (parentRef.get() != null) && (parentRef.get() instanceof PromotionFragment)) {
    			PromotionFragment promoFragment = (PromotionFragment) parentRef.get();
    			promoFragment.showProgress(false,tag);
    		}
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabPromoTypeFragment promoTypeFragment = fragmentRef.get();
    			promoTypeFragment.onLoadingDataFinish(success,currentSelected);
    			promoTypeFragment.showProgress(false,tag);
    		}
		}
	}
	
	// --------------------------------------------------------------
	// Promotion Category Item Class
	// --------------------------------------------------------------
	public static class PromotionCategoryItemWorker extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<TabCategoryFragment> fragmentRef;
		/**
		 * Category whose promotions are loaded; passed straight to populateCategory.
		 */
		private final int categoryID;
	
		public PromotionCategoryItemWorker(TabCategoryFragment aFragment,int aID) {
			fragmentRef = new WeakReference<TabCategoryFragment>(aFragment);
			categoryID = aID;
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabCategoryFragment categoryFragment = fragmentRef.get();
    			categoryFragment.showProgress(true);
    		}
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {

				List<PromotionData>  items = populateCategory(categoryID);
				// populateCategory never returns null, so this branch returns false only in
				// theory; in practice false comes from the catch. An empty list is still stored
				// and reports true.
				if (items != null) {
					// Items without a merchant or merchant name were left out, so the sort does
					// not throw on them.
					Collections.sort(items, new PromotionNameSortAsc());
					
					// Replaces the shared category-promotion list that onLoadingCategoryItemFinish
					// is expected to read.
					com.milenex.rhmessenger.data.Promotion.getInstance().setCategoryPromotion(items);

					return true;
				} else {
					return false;
				}
				
			} catch (Exception e) {
				logger.error("Exception ",e);
				return false;
			}
		}
	
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabCategoryFragment categoryFragment = fragmentRef.get();
    			// The callback runs whatever the result was, so on failure the fragment reads
    			// whatever list the singleton already held.
    			categoryFragment.showProgress(false);
    			categoryFragment.onLoadingCategoryItemFinish();
    		}
		}
	}
	
	// --------------------------------------------------------------
	// Category List Class
	// --------------------------------------------------------------
	public static class PromotionCategoryListWorker extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<TabCategoryFragment> fragmentRef;
	
		public PromotionCategoryListWorker(TabCategoryFragment aFragment) {
			fragmentRef = new WeakReference<TabCategoryFragment>(aFragment);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabCategoryFragment categoryFragment = fragmentRef.get();
    			categoryFragment.showProgress(true);
    		}
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {

				List<Category>  items = CategoryRepository.getInstance().getAll();
				// A null or empty category list counts as failure and leads to the error dialog in
				// onPostExecute.
				if ((items != null) && (items.size() > 0)) {	
					// A category with a null name throws NullPointerException in the comparator.
					// That is caught below and reported as failure.
					Collections.sort(items, new CategoryNameSortAsc());
					
					com.milenex.rhmessenger.data.Promotion.getInstance().setCategoryList(items);
					
					return true;
				} else {
					return false;
				}
				
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger,"Null Pointer when getting category",e);
				return false;
			}
		}
	
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabCategoryFragment categoryFragment = fragmentRef.get();
    			categoryFragment.showProgress(false);
    			// reloadCategory reads the list back from the singleton. success guarantees it was
    			// replaced during this run.
    			if (success) {
    				categoryFragment.reloadCategory(com.milenex.rhmessenger.data.Promotion.getInstance().getCategoryList());
    			} else {
        			// Both the title and the message come from string resources of the fragment,
        			// so the fragment must still be attached at this point.
        			ResponseErrorUtils.showGlobalError(categoryFragment.getActivity(), 
        					categoryFragment.getString(R.string.alert_dialog_promotion_category_failure_title), 
        					categoryFragment.getString(R.string.alert_dialog_promotion_category_failure_content));
    			}
    		}
		}
	}
	
	// --------------------------------------------------------------
	// Promotion Search Class
	// --------------------------------------------------------------
	public static class PromotionAllSearchWorker extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<TabSearchFragment> fragmentRef;
	
		public PromotionAllSearchWorker(TabSearchFragment aFragment) {
			fragmentRef = new WeakReference<TabSearchFragment>(aFragment);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();

    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabSearchFragment searchFragment = fragmentRef.get();
    			searchFragment.showProgress(true);
    		}
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {

				// The stored list is cleared before loading. If the loop below throws, the search
				// data stays empty instead of keeping the earlier list.
				com.milenex.rhmessenger.data.Promotion.getInstance().removePromotion();
				
				List<Promotion> items = PromotionRepository.getInstance().getAll();
				List<PromotionData> response = new ArrayList<PromotionData>();
				
				PromotionData temp;

				for (Promotion cursor : items) {
					if (cursor != null) {
						// ------------------------------------------------------------
						// query promotion & promolist
						// ------------------------------------------------------------
						PromoList tempPromoList = PromoListRepository.getInstance().getPromoListByPromotionID(cursor.getPromotionId());
						// A promotion is skipped when it has no PromoList, or when the list's type
						// ID has no PromoListType row.
						if (tempPromoList != null) {
							// get promolist type data
							PromoListType tempPromoListType = PromoListTypeRepository.getInstance().getPromoListTypeByPromoListTypeID(tempPromoList.getPromoListType().getType());
							if (tempPromoListType != null) {
								temp = com.milenex.rhmessenger.data.Promotion.populatePromotionItem(cursor.getPromotionId(),tempPromoListType,tempPromoList);
								// A promotion without a merchant or merchant name is left out: the
								// list is sorted and searched by that name.
								if (temp != null && temp.getMerchant() != null && temp.getMerchant().getName() != null) {
									temp.setType("promotion");
									response.add(temp);
								}
							}
						}
					}
				}
				
				// Sort or store failures are caught here and only logged. The task still returns
				// true, and onPostExecute does not look at the result anyway.
				try {
					Collections.sort(response, new PromotionNameSortAsc());
					com.milenex.rhmessenger.data.Promotion.getInstance().setPromotion(response);
				} catch (Exception e) {
					logger.error("Exception",e);
				}
				
				return true;
				
			} catch (NullPointerException ne) {
				LoggerUtils.getInstance().writeLogError(logger,"Null Pointer when loading all promotion",ne);
				return false;
			}
		}
	
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			TabSearchFragment searchFragment = fragmentRef.get();
    			searchFragment.showProgress(false);
    			// Called whatever the outcome, so after a failure the fragment finds the promotion
    			// list cleared.
    			searchFragment.onLoadingDataSearchFinish();
    		}
		}
	}
	
	/**
	 * Orders by merchant name, lower-cased in the default locale. For example, "apple" sorts
	 * before "Banana" because both compare as lower case. A null merchant or name throws, which is
	 * why both list builders filter those items out before sorting.
	 */
	public static class PromotionNameSortAsc implements Comparator<PromotionData> {
		public int compare(PromotionData aPromotion, PromotionData bPromotion) {
			String a = aPromotion.getMerchant().getName().toLowerCase(Locale.getDefault());
			String b = bPromotion.getMerchant().getName().toLowerCase(Locale.getDefault());
			return a.compareTo(b);
		}
	}
	
	/**
	 * Case-insensitive ascending order by category name, lower-cased in the default locale. A null
	 * name throws NullPointerException.
	 */
	public static class CategoryNameSortAsc implements Comparator<Category> {
		public int compare(Category a, Category b) {
			String a1 = a.getCategoryName().toLowerCase(Locale.getDefault());
			String b1 = b.getCategoryName().toLowerCase(Locale.getDefault());
			return a1.compareTo(b1);
		}
	}
	
	// --------------------------------------------------------------
	// Ads Class
	// --------------------------------------------------------------
	public static class PromotionAdsWorker extends AsyncTask<Void, Void, Boolean> {
		private final WeakReference<PromotionFragment> fragmentRef;
		/**
		 * Filled in doInBackground and read in onPostExecute; AsyncTask hands it from one thread
		 * to the other. Its contents are used only when the task succeeded.
		 */
		private List<BannerData> tempList;
	
		public PromotionAdsWorker(PromotionFragment aFragment) {
			fragmentRef = new WeakReference<PromotionFragment>(aFragment);
		}
	
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			PromotionFragment promoFragment = fragmentRef.get();
    			promoFragment.showProgress(true,"ads");
    		}
		}
		
		@Override
		protected Boolean doInBackground(Void... voids) {
			try {
				tempList = new ArrayList<BannerData>();
				
				List<Ads> listAds = AdsRepository.getInstance().getAll();
				// One scratch list reused for every ad. It is cleared at the end of each
				// iteration, so each ad starts collecting banners from empty.
				ArrayList<Banner> tempBanner = new ArrayList<Banner>();
				for (Ads cursor : listAds) {
					if (cursor != null) {
						// A "gif" ad (matched ignoring case) gets its frames from BannerRepository
						// by external ad ID and is kept only if at least one frame exists. Every
						// other type is kept with a null frame list. A null banner type throws and
						// aborts the whole load.
						if (cursor.getImageBannerType().equalsIgnoreCase("gif")) {
							List<Banner> listBanner = BannerRepository.getInstance().getBannerByExtID(cursor.getExtAdsId());
							for (Banner cursorBanner : listBanner) {
								tempBanner.add(cursorBanner);
							}
							if (tempBanner.size() > 0) {
								tempList.add(new BannerData(cursor, tempBanner));
							}
						} else {
							tempList.add(new BannerData(cursor, null));
						}
					}
					
					tempBanner.clear();
				}
				return true;
				
			} catch (NullPointerException ne) {
				// On a NullPointerException, tempList may hold part of the ads, but onPostExecute
				// ignores it because success is false.
				LoggerUtils.getInstance().writeLogError(logger,"Null Pointer when loading Ads",ne);
				return false;
			}
		}
		
		@Override
		protected void onPostExecute(Boolean success) {
			super.onPostExecute(success);
			
    		if ((fragmentRef != null) && (fragmentRef.get() != null)) {
    			PromotionFragment promoFragment = fragmentRef.get();
    			promoFragment.showProgress(false,"ads");
    			
    			if (success) {
    	    		// With no usable ads, sample banners are installed, so the banner area is
    	    		// never left empty after a successful load.
    	    		if (tempList.size() > 0) {
    	    			PromotionBanner.getInstance().setBanner(tempList);
    	    		} else {
    	    			PromotionBanner.getInstance().setSampleBanner();
    	    		}
    	    		
    	    		// Called only on success; after a failure the progress is hidden but the
    	    		// fragment gets no completion callback.
    	    		promoFragment.onLoadingAdsFinish();
    			}
    		}
		}
	}
	
	// --------------------------------------------------------------
	// Sending Request Class
	// --------------------------------------------------------------
	public static class RequestPromotionWorker extends AsyncTask<String, Integer, Boolean> {
		/**
		 * If the context has been collected before doInBackground runs, sendPromotionRequest
		 * receives null.
		 */
		private final WeakReference<Context> contextRef;
		private final String request;
		/**
		 * Passed unchanged to CountDown.startTime; how it is interpreted is up to CountDown.
		 */
		private final String countTime;
		private final String type;
		
	    public RequestPromotionWorker(String aRequest,String aType, String aCountTime, Context aContext) {
	    	request = aRequest;
	    	type = aType;
	    	countTime = aCountTime;
	    	contextRef = new WeakReference<Context>(aContext);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // ------------------------------------------------------------------
			// start countdown time
			// ------------------------------------------------------------------
	        CountDown.getInstance().startTime(countTime);
	    }
	    
	    @Override
	    protected Boolean doInBackground(String... params) {
	    	try {
				// Any exception from the request is caught and logged. The result goes nowhere,
				// because onPostExecute below does nothing.
				PromotionRequest.getInstance().sendPromotionRequest(contextRef.get(),request,type);
	    		return true;
	    	} catch (Exception e) {
	    		logger.error("Exception ",e);
	    		return false;
	    	}
	    }
	    
	    @Override
	    protected void onPostExecute(Boolean success) {
	    	
	    }
	}
	
	public static class RequestPromotionWorkerWithProgress extends AsyncTask<String, Integer, Boolean> {
		/**
		 * The same bar is shown in onPreExecute and handed to sendPromotionRequest; this class
		 * does not hide it itself.
		 */
		private final WeakReference<ProgressBar> progressRef;
		private final String request;
		private final String countTime;
		private final String type;
		
	    public RequestPromotionWorkerWithProgress(ProgressBar aProgress,String aRequest,String aType, String aCountTime) {
	    	request = aRequest;
	    	type = aType;
	    	countTime = aCountTime;
	    	progressRef = new WeakReference<ProgressBar>(aProgress);
	    }
	    
	    @Override
	    protected void onPreExecute() {
	        super.onPreExecute();
	        
	        // ------------------------------------------------------------------
			// start countdown time and show progress
			// ------------------------------------------------------------------
	        CountDown.getInstance().startTime(countTime);
    		
			// The countdown starts before the bar is shown. The bar is shown only if it has not
			// been collected.
			if ((progressRef != null) && (progressRef.get() != null)) {
    			ProgressBar progress = progressRef.get();
    			progress.setVisibility(View.VISIBLE);
    		}
	    }
	    
	    @Override
	    protected Boolean doInBackground(String... params) {
	    	try {
				// If the bar has been collected, null is passed as the progress argument.
				PromotionRequest.getInstance().sendPromotionRequest(request,type,progressRef.get());
	    		return true;
	    	} catch (Exception e) {
	    		logger.error("Exception ",e);
	    		return false;
	    	}
	    }
	}
}
