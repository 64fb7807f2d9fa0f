/*
 * Keeps the app's promotion lists in one shared instance: a search list, hot, top, new and
 * category lists, plus a list of Category objects and a set of tabs still loading. A tab string
 * held in currentSelected picks which list the selector methods read or write. Both short labels
 * ("hot", "top 25", "new") and list-type codes ("HOT_PROMO", "TOP25_PROMO", "NEW_PROMO") match,
 * ignoring case. populatePromotion builds a tab's list from the repositories, reusing
 * PromotionCache entries and building the rest through populatePromotionItem, and updateAll
 * refreshes one promotion in every list on a background task. Setters keep the caller's list
 * object rather than copying it.
 */
package com.milenex.rhmessenger.data;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.PromotionCache;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.data.PromoListRepository;
import com.milenex.inphochat.data.PromoListTypeRepository;
import com.milenex.inphochat.data.PromotionCategoryRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.HashMap;

public class Promotion {

	/**
	 * Created once when the class loads; getInstance always returns this object.
	 */
	private static final Promotion instance = new Promotion();
	private static final Logger logger = LoggerFactory
			.getLogger(Promotion.class);

	public static Promotion getInstance() {
		return instance;
	}

	/**
	 * Only the three short labels match here, so a code such as "HOT_PROMO" or "search" gives
	 * false. Example: currentSelected "Top 25" with two top items gives true.
	 */
	public boolean isPromotionExisted() {

		boolean result = false;
		if (currentSelected.equalsIgnoreCase("hot")) {
			result = getHotCount() > 0;
		} else if (currentSelected.equalsIgnoreCase("top 25")) {
			result = getTopCount() > 0;
		} else if (currentSelected.equalsIgnoreCase("new")) {
			result = getNewDataCount() > 0;
		}
		return result;
	}

	/**
	 * Calls equalsIgnoreCase on type, so a null type throws NullPointerException; the same holds
	 * for isTypeNew and isTypeTop.
	 */
	public boolean isTypeHot(String type) {
		return (type.equalsIgnoreCase("hot"))
				|| (type.equalsIgnoreCase("HOT_PROMO"));
	}

	public boolean isTypeNew(String type) {
		return (type.equalsIgnoreCase("new"))
				|| (type.equalsIgnoreCase("NEW_PROMO"));
	}

	public boolean isTypeTop(String type) {
		return (type.equalsIgnoreCase("top 25"))
				|| (type.equalsIgnoreCase("TOP25_PROMO"));
	}

	/**
	 * Returns the live list, not a copy, and null for any other type; "categories" gives null here
	 * although getSelectedPromotion returns the category list for it.
	 */
	public List<PromotionData> getList(String type) {
		if (isTypeHot(type)) {
			return getHotPromotion();
		} else if (isTypeTop(type)) {
			return getTopPromotion();
		} else if (isTypeNew(type)) {
			return getNewDataPromotion();
		} else if (type.equalsIgnoreCase("search")) {
			return getPromotion();
		}
		return null;
	}

	public List<PromotionData> getList() {
		if (isTypeHot(currentSelected)) {
			return getHotPromotion();
		} else if (isTypeTop(currentSelected)) {
			return getTopPromotion();
		} else if (isTypeNew(currentSelected)) {
			return getNewDataPromotion();
		} else if (currentSelected.equalsIgnoreCase("search")) {
			return getPromotion();
		}
		return null;
	}

	/**
	 * "search", "categories" and unknown types change nothing.
	 */
	public void setCurrentPromotion(String type, List<PromotionData> data) {
		if (isTypeHot(type)) {
			setHotPromotion(data);
		} else if (isTypeTop(type)) {
			setTopPromotion(data);
		} else if (isTypeNew(type)) {
			setNewDataPromotion(data);
		}
	}
	
	/**
	 * Returns the list just stored, which is data itself; when currentSelected matches none of the
	 * three tabs nothing is stored and null comes back.
	 */
	public List<PromotionData> setCurrentPromotion(List<PromotionData> data) {
		if (isTypeHot(currentSelected)) {
			setHotPromotion(data);
			return getHotPromotion();
		} else if (isTypeTop(currentSelected)) {
			setTopPromotion(data);
			return getTopPromotion();
		} else if (isTypeNew(currentSelected)) {
			setNewDataPromotion(data);
			return getNewDataPromotion();
		} 
		return null;
	}

	/**
	 * Same routing as the two-argument form above with the arguments swapped.
	 */
	public void setCurrentPromotion(ArrayList<PromotionData> result, String type) {
		if (isTypeHot(type)) {
			setHotPromotion(result);
		} else if (isTypeTop(type)) {
			setTopPromotion(result);
		} else if (isTypeNew(type)) {
			setNewDataPromotion(result);
		}
	}

	public Promotion() {

	}

	private List<PromotionData> promotion = new ArrayList<PromotionData>();

	public List<PromotionData> getPromotion() {
		return promotion;
	}

	public void setPromotion(List<PromotionData> promotion) {
		this.promotion = promotion;
	}

	/**
	 * Synchronized on this instance, the same lock used by sortPromotion, addPromotionByType,
	 * update and removeAll; the plain getters and setters take no lock.
	 */
	public synchronized void addPromotion(PromotionData object) {
		this.promotion.add(object);
	}

	public synchronized void removePromotion() {
		this.promotion.clear();
	}

	public int getCount() {
		return this.promotion.size();
	}

	public PromotionData getItem(int position) {
		return this.promotion.get(position);
	}

	/**
	 * Wraps the position by the list size, e.g. with 3 items position 7 reads index 1; on an empty
	 * list the remainder by zero throws ArithmeticException.
	 */
	public PromotionData getItemMod(int position) {
		return this.promotion.get(position % getCount());
	}

	/**
	 * Sorts the search list by merchant name, lowercased in the default locale; any exception,
	 * such as a null merchant, is logged and not rethrown.
	 */
	public void sortPromotion() {
		try {
			synchronized (this) {
				Collections.sort(promotion, new CustomComparator());
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Exception sorting", e);
		}
	}

	// Promotion Selector
	private String currentSelected = "";

	public String getCurrentSelected() {
		return currentSelected;
	}

	public void setCurrentSelected(String currentSelected) {
		this.currentSelected = currentSelected;
	}

	// END OF Promotion Selector

	// Hot Promotion
	private List<PromotionData> hot = new ArrayList<PromotionData>();

	public List<PromotionData> getHotPromotion() {
		return hot;
	}

	public void setHotPromotion(List<PromotionData> hot) {
		this.hot = hot;
	}

	public synchronized void addHotPromotion(PromotionData object) {
		this.hot.add(object);
	}

	public synchronized void removeHotPromotion() {
		this.hot.clear();
	}

	public int getHotCount() {
		return this.hot.size();
	}

	public PromotionData getHotItem(int position) {
		return this.hot.get(position);
	}

	// Top Promotion
	private List<PromotionData> top = new ArrayList<PromotionData>();

	public List<PromotionData> getTopPromotion() {
		return top;
	}

	public void setTopPromotion(List<PromotionData> top) {
		this.top = top;
	}

	public synchronized void addTopPromotion(PromotionData object) {
		this.top.add(object);
	}

	public synchronized void removeTopPromotion() {
		this.top.clear();
	}

	public int getTopCount() {
		return this.top.size();
	}

	public PromotionData getTopItem(int position) {
		return this.top.get(position);
	}

	// Category Promotion
	private List<PromotionData> categories = new ArrayList<PromotionData>();

	public List<PromotionData> getCategoryPromotion() {
		return categories;
	}

	public void setCategoryPromotion(List<PromotionData> categories) {
		this.categories = categories;
	}

	public synchronized void addCategoryPromotion(PromotionData object) {
		this.categories.add(object);
	}

	public synchronized void removeCategoryPromotion() {
		this.categories.clear();
	}

	public int getCategoryCount() {
		return this.categories.size();
	}

	public PromotionData getCategoryItem(int position) {
		return this.categories.get(position);
	}

	// New Promotion
	private List<PromotionData> newData = new ArrayList<PromotionData>();

	public List<PromotionData> getNewDataPromotion() {
		return newData;
	}

	public void setNewDataPromotion(List<PromotionData> newData) {
		this.newData = newData;
	}

	public synchronized void addNewDataPromotion(PromotionData object) {
		this.newData.add(object);
	}

	public synchronized void removeNewDataPromotion() {
		this.newData.clear();
	}

	public int getNewDataCount() {
		return this.newData.size();
	}

	public PromotionData getNewDataItem(int position) {
		return this.newData.get(position);
	}

	/**
	 * Routes by currentSelected, not by the item's own type; "search" adds nothing, and the log
	 * line shows the item's promo type rather than the selected tab.
	 */
	public synchronized void addPromotionByType(PromotionData object) {
		if (isTypeHot(currentSelected)) {
			hot.add(object);
		} else if (isTypeTop(currentSelected)) {
			top.add(object);
		} else if (isTypeNew(currentSelected)) {
			newData.add(object);
		} else if (currentSelected.equalsIgnoreCase("categories")) {
			categories.add(object);
		} else {
			LoggerUtils.getInstance().writeLogInfo(logger,
					"Type data string is not match for : "
							+ object.getPromoType().getType());
		}
	}

	/**
	 * Maps a tab to the list-type code PromoListRepository is queried with, e.g. "Hot" becomes
	 * "HOT_PROMO"; an unknown tab gives "".
	 */
	public String getTabDetail(String currentSelected) {
		String currentTabMod = "";
		if (isTypeHot(currentSelected)) {
			currentTabMod = "HOT_PROMO";
		} else if (isTypeTop(currentSelected)) {
			currentTabMod = "TOP25_PROMO";
		} else if (isTypeNew(currentSelected)) {
			currentTabMod = "NEW_PROMO";
		}
		return currentTabMod;
	}

	/**
	 * Maps a tab to its short label, e.g. "TOP25_PROMO" becomes "top 25"; unknown gives "".
	 */
	public String getTabString(String currentSelected) {
		String currentTabMod = "";
		if (isTypeHot(currentSelected)) {
			currentTabMod = "hot";
		} else if (isTypeTop(currentSelected)) {
			currentTabMod = "top 25";
		} else if (isTypeNew(currentSelected)) {
			currentTabMod = "new";
		}
		return currentTabMod;
	}

	/**
	 * Like getTabString, but an unknown tab passes through unchanged, e.g. "categories" stays
	 * "categories"; updateStack uses this as the progressStack key.
	 */
	public String getTabStringTAG(String currentSelected) {
		String currentTabMod = currentSelected;
		if (isTypeHot(currentSelected)) {
			currentTabMod = "hot";
		} else if (isTypeTop(currentSelected)) {
			currentTabMod = "top 25";
		} else if (isTypeNew(currentSelected)) {
			currentTabMod = "new";
		}
		return currentTabMod;
	}

	/**
	 * The only selector that also returns the category list.
	 */
	public List<PromotionData> getSelectedPromotion() {
		if (isTypeHot(currentSelected)) {
			return getHotPromotion();
		} else if (isTypeTop(currentSelected)) {
			return getTopPromotion();
		} else if (isTypeNew(currentSelected)) {
			return getNewDataPromotion();
		} else if (currentSelected.equalsIgnoreCase("search")) {
			return getPromotion();
		} else if (currentSelected.equalsIgnoreCase("categories")) {
			return getCategoryPromotion();
		}
		return null;
	}

	/**
	 * Keeps entries whose list type equals the tab's code and adds each promotion id once, in the
	 * order the repository returned them. A cache hit is reused with this entry's list type; a
	 * miss is built, marked "promotion" and cached. A NullPointerException anywhere makes the
	 * result null rather than a partial list.
	 */
	public static ArrayList<PromotionData> populatePromotion(String currentTab) {

		ArrayList<PromotionData> result = new ArrayList<PromotionData>();
		try {

			// An unknown tab yields the code "", which is what the repository is asked for.
			List<PromoList> listPromo = PromoListRepository.getInstance()
					.getPromoListByType(
							Promotion.getInstance().getTabDetail(currentTab));

			HashMap<Integer, String> promotionRef = new HashMap<Integer, String>();

			for (PromoList aListPromo : listPromo) {
				if (aListPromo != null) {
					PromoListType tempPromoListType = PromoListTypeRepository
							.getInstance().getPromoListTypeByPromoListTypeID(
									aListPromo.getPromoListType().getType());
					// promotionRef records ids already added, so a promotion listed twice for this
					// tab appears once.
					if (aListPromo.getPromoListType()
							.getType()
							.equalsIgnoreCase(
									Promotion.getInstance().getTabDetail(
											currentTab))
							&& !promotionRef.containsKey(aListPromo
									.getPromotion().getPromotionId())) {
						PromotionData temp = PromotionCache
								.getInstance()
								.getPromotionFromMemoryCache(
										aListPromo.getPromotion()
												.getPromotionId());

						if (temp == null) {
							temp = populatePromotionItem(aListPromo
									.getPromotion().getPromotionId(),
									tempPromoListType, aListPromo);

							// A null build is skipped and its id is not recorded, so a later entry
							// with the same id tries to build it again.
							if (temp != null) {
								temp.setType("promotion");
								result.add(temp);
								promotionRef.put(temp.getPromotion()
										.getPromotionId(), temp.getPromotion()
										.getName());
								// cache promotion to memory cache
								PromotionCache.getInstance()
										.addPromotionToMemoryCache(
												temp.getPromotion()
														.getPromotionId(), temp);
							}
						} else {
							// The cached item takes this entry's list type before it is added.
							temp.setPromoType(tempPromoListType);
							result.add(temp);
							promotionRef
									.put(temp.getPromotion().getPromotionId(),
											temp.getPromotion().getName());
						}
					}
				}
			}
			promotionRef.clear();
			listPromo.clear();

		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
			result = null;
		}
		return result;
	}

	/**
	 * Joins the promotion with its merchant, its categories and the entry's order number. Category
	 * links whose category is missing from CategoryRepository are dropped. Returns null when the
	 * promotion is not found or a NullPointerException occurs, e.g. a null merchant or order
	 * number.
	 */
	public static PromotionData populatePromotionItem(int promotionId,
			PromoListType tempType, PromoList tempPromoList) {
		com.milenex.inphochat.modeldata.Promotion aPromotion = PromotionRepository.getInstance()
				.getPromotionByPromotionID(promotionId);
		if (aPromotion != null) {
			try {
				Merchant merchant = MerchantRepository.getInstance()
						.getMerchantByMerchantID(
								aPromotion.getMerchant().getMerchantID());
				// get promotion Category
				List<PromotionCategory> category = PromotionCategoryRepository
						.getInstance()
						.getPromotionCategoryByPromotionID(
								aPromotion.getPromotionId());
				List<Category> tempCategory = new ArrayList<Category>();
				for (PromotionCategory aCategory : category) {
					if (aCategory != null) {
						Category c = CategoryRepository.getInstance()
								.getCategoryByCategoryID(
										aCategory.getCategory()
												.getCategoryId());
						if (c != null) {
							tempCategory.add(c);
						}
					}
				}
				PromotionData data = new PromotionData(aPromotion, merchant,
						tempCategory, tempType, tempPromoList.getOrder_no().intValue());
				tempCategory.clear();
				category.clear();
				return data;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer Exception", e);
			}
		}
		return null;
	}

	/**
	 * Compares lowercased merchant names with String.compareTo, so order follows character codes;
	 * a null merchant or name throws.
	 */
	public class CustomComparator implements Comparator<PromotionData> {
		@Override
		public int compare(PromotionData o1, PromotionData o2) {
			String str1 = o1.getMerchant().getName()
					.toLowerCase(Locale.getDefault());
			String str2 = o2.getMerchant().getName()
					.toLowerCase(Locale.getDefault());
			return str1.compareTo(str2);
		}
	}

	/**
	 * Only the first item with a matching id is changed and re-cached; a promotion with a null id
	 * matches nothing.
	 */
	public synchronized void update(List<PromotionData> datas,
			com.milenex.inphochat.modeldata.Promotion promotion) {
		if (datas == null || promotion == null) {
			return;
		}
		for (PromotionData data : datas) {
			// compare the boxed ids by value
			if (promotion.getPromotionId() != null
					&& promotion.getPromotionId().equals(
							data.getPromotion().getPromotionId())) {
				data.setPromotion(promotion);
				PromotionCache.getInstance().addPromotionToMemoryCache(
						promotion.getPromotionId(), data);
				break;
			}
		}
	}

	/**
	 * Has no null guard and no lock, re-reads the promotion from the repository only after an id
	 * match, and leaves PromotionCache unchanged; a null datas list throws.
	 */
	public void update(List<PromotionData> datas, int promotionId) {
		for (PromotionData data : datas) {
			if (data.getPromotion().getPromotionId() == promotionId) {
				com.milenex.inphochat.modeldata.Promotion tempPromo = PromotionRepository
						.getInstance().getPromotionByPromotionID(promotionId);
				if (tempPromo != null) {
					data.setPromotion(tempPromo);

					break;
				}
			}
		}
	}

	/**
	 * Ids of zero or below are ignored; otherwise the repository read and list updates run off the
	 * calling thread via AsynctaskUtils.
	 */
	public void updateAll(int promotionId) {
		if (promotionId > 0) {
			AsynctaskUtils.executeAsyncTaskParallel(new UpdatePromotion(),
					promotionId);
		}
	}

	/**
	 * Loads the promotion once and applies it to all five lists; returns true only when it was
	 * found and no exception occurred.
	 */
	class UpdatePromotion extends AsyncTask<Integer, Integer, Boolean> {
		@Override
		protected Boolean doInBackground(Integer... params) {
			Boolean result = false;
			try {
				com.milenex.inphochat.modeldata.Promotion tempPromo = PromotionRepository
						.getInstance().getPromotionByPromotionID(params[0]);
				if (tempPromo != null) {
					update(getHotPromotion(), tempPromo);
					update(getTopPromotion(), tempPromo);
					update(getCategoryPromotion(), tempPromo);
					update(getNewDataPromotion(), tempPromo);
					update(getPromotion(), tempPromo);
					result = true;
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer exception", e);
			}
			return result;
		}
	}

	/**
	 * Category objects, separate from the category promotion list above; add and clear here take
	 * no lock.
	 */
	private List<Category> categoryList = new ArrayList<Category>();

	public List<Category> getCategoryList() {
		return categoryList;
	}

	public void setCategoryList(List<Category> categoryList) {
		this.categoryList = categoryList;
	}

	public void addCategoryList(Category category) {
		this.categoryList.add(category);
	}

	public void removeCategoryList() {
		this.categoryList.clear();
	}

	/**
	 * Clears lists in place, so a list handed to a setter is emptied for its owner too; resetting
	 * currentSelected makes the selectors return null or false. progressStack is left as it is.
	 */
	public synchronized void removeAll() {
		promotion.clear();
		hot.clear();
		top.clear();
		categories.clear();
		newData.clear();
		categoryList.clear();
		currentSelected = "";
	}

	/**
	 * Labels of tabs whose first load is in progress.
	 */
	private Set<String> progressStack = new HashSet<String>();

	public Set<String> getProgressStack() {
		return progressStack;
	}

	public void setProgressStack(Set<String> progressStack) {
		this.progressStack = progressStack;
	}

	/**
	 * Progress 0 adds the tab's label and any other value removes it; normalizing through
	 * getTabStringTAG makes "HOT_PROMO" and "hot" share the key "hot". An empty label is ignored.
	 */
	public void updateStack(String currentTab, int progress) {
		String currentTabMod = Promotion.getInstance().getTabStringTAG(
				currentTab);
		if (currentTabMod != null && currentTabMod.length() > 0) {
			if (progress == 0) {
				if (!progressStack.contains(currentTabMod)) {
					progressStack.add(currentTabMod);
				}
			} else {
				if (progressStack.contains(currentTabMod)) {
					progressStack.remove(currentTabMod);
				}
			}
		}
	}

	/**
	 * true maps to 0 (add), false to 1 (remove).
	 */
	public void updateStack(String currentTab, boolean isLoadFirstTime) {
		updateStack(currentTab, (isLoadFirstTime) ? 0 : 1);
	}

}
