/*
 * Shows promotions by category in one ListView that switches between two modes: the category list,
 * using CategoryListAdapter, and the promotions of one chosen category, using
 * PromotionListAdapter. currentCategory holds the open category's title and marks the second mode.
 * Tapping a category row starts a PromotionCategoryItemWorker and shows a back button, while
 * changeToCategoryHome clears that state and reloads the categories. Background workers are handed
 * this fragment, and the finish callbacks read their results back from the shared Promotion
 * singleton. List updates from those callbacks are posted to the UI thread through runOnUiThread.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.CategoryRepository;
import com.milenex.inphochat.data.PromotionCategoryRepository;
import com.milenex.inphochat.data.PromotionRepository;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.CategoryListAdapter;
import com.milenex.rhmessenger.adapter.PromotionListAdapter;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.task.PromotionTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabCategoryFragment extends Fragment {
	/**
	 * Key under which onSaveInstanceState stores mContent; nothing in this class reads it back.
	 */
	private static final String KEY_CONTENT = "TestFragment:Content";
	private static final Logger logger = LoggerFactory.getLogger(TabCategoryFragment.class);

	private View mView;
	private String mContent = "???";

	private ListView listPromotion;
	private TextView mNoResult;
	private LinearLayout wrapperSearching;
	private EditText searchPromotion;
	private Button resetPromotion;

	private CategoryListAdapter cAdapter;
	private PromotionListAdapter pAdapter;
	private RHMActionBar mActionBar;

	private final View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			changeToCategoryHome();
		}
	};

	/**
	 * Weak handle to the last category list worker started by loadCategory; it is only ever
	 * assigned.
	 */
	private WeakReference<PromotionTask.PromotionCategoryListWorker> loadCategoryTaskRef;

	/**
	 * Non-null only while a category's promotions have been requested and the view has not gone
	 * back home; onLoadingCategoryItemFinish checks it so results arriving after
	 * changeToCategoryHome cleared it are dropped.
	 */
	private WeakReference<PromotionTask.PromotionCategoryItemWorker> loadCategoryItemTaskRef;

	/**
	 * Title of the open category; null means the category list is showing.
	 */
	private String currentCategory;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onResume() {
		super.onResume();
		// The action bar belongs to the activity and may have been changed while away, so in
		// category mode its title and back button are set again here.
		if (mActionBar != null && currentCategory != null) {
			mActionBar.updateTitle(currentCategory);
			showBackButton();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Each view creation rebuilds the list and its adapter from the singleton through
		// setPreCondition, because all view fields are replaced.
		mView = inflater.inflate(R.layout.ui_promotion_list, container, false);
		if (getActivity() != null) {
			// The action bar is found in the host activity, not in this layout; it stays null
			// without an attached activity, and each use checks for that.
			mActionBar = (RHMActionBar) getActivity()
					.findViewById(R.id.actionBar);
		}
		// findViewUI must run before setPreCondition, which touches the search views and the list.
		findViewUI();
		setPreCondition();
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mView = null;
	}

	public void findViewUI() {
		listPromotion = (ListView) mView.findViewById(R.id.list_promotion);
		wrapperSearching = (LinearLayout) mView
				.findViewById(R.id.wrapper_search);
		searchPromotion = (EditText) mView.findViewById(R.id.search_contact);
		resetPromotion = (Button) mView.findViewById(R.id.reset_contact);
		mNoResult = (TextView) mView.findViewById(R.id.no_result);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	/**
	 * Chooses the mode on view creation: if a category is open and the singleton still holds its
	 * promotions, those are shown without reloading; otherwise the cached category list is shown
	 * at once and a fresh load is started. Search controls are hidden in both cases.
	 */
	public void setPreCondition() {
		setSearching(View.GONE);
		boolean isCategoryItem = false;
		List<PromotionData> tempCategoryItems = Promotion.getInstance()
				.getCategoryPromotion();
		if (!StringHelper.isNull(currentCategory) && tempCategoryItems != null
				&& !tempCategoryItems.isEmpty()) {
			isCategoryItem = true;
			setCategoryItem();
		}
		if (!isCategoryItem) {
			setItem();
			loadCategory();
		}
		createListener();
	}

	/**
	 * Shows the loaded promotions only if a category request is still active and the current
	 * selection is "categories"; getCurrentSelected must not return null here.
	 */
	public void onLoadingCategoryItemFinish() {
		if (loadCategoryItemTaskRef != null && Promotion.getInstance().getCurrentSelected()
				.equalsIgnoreCase("categories")) {
			reloadPromotionList(Promotion.getInstance().getCategoryPromotion());
		}
	}

	/**
	 * On success refreshes the category adapter from the singleton; on failure shows a global
	 * error dialog and leaves the list unchanged.
	 */
	public void onLoadingCategoryListFinish(boolean result) {
		if (result) {
			reloadCategory(Promotion.getInstance().getCategoryList());
		} else {
			ResponseErrorUtils
					.showGlobalError(
							getActivity(),
							getString(R.string.alert_dialog_promotion_category_failure_title),
							getString(R.string.alert_dialog_promotion_category_failure_content));
		}
	}

	/**
	 * Clearing loadCategoryItemTaskRef first makes any late onLoadingCategoryItemFinish ignore its
	 * results, and setItem installs the category adapter that reloadCategory later fills in place.
	 */
	public void changeToCategoryHome() {
		currentCategory = null;
		loadCategoryItemTaskRef = null;
		showRHMButton();
		if (mActionBar != null) {
			mActionBar.updateTitle(getString(R.string.sidebar_promotions));
		}
		this.setItem();
		this.loadCategory();
	}

	public void createListener() {
		if (mActionBar != null) {
			mActionBar.updateBackClick(onBackClick);
		}
		listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows carry TextViews for type, id, title and clickability; a list_type of
				// "category" opens the category, any other value is handled as a promotion.
				String listType = ((TextView) view.findViewById(R.id.list_type))
						.getText().toString();
				if (Promotion.getInstance().getCurrentSelected()
						.equalsIgnoreCase("categories")) {
					if (listType.equalsIgnoreCase("category")) {
						String categoryId = ((TextView) view
								.findViewById(R.id.promotion_id)).getText()
								.toString();
						String title = ((TextView) view
								.findViewById(R.id.promotion_title)).getText()
								.toString();
						// The id text must parse as an int, otherwise NumberFormatException
						// escapes the click handler.
						loadCategoryData(Integer.parseInt(categoryId));
						showBackButton();
						if (mActionBar != null) {
							// currentCategory is only set when an action bar exists, so without
							// one onResume and setPreCondition still treat the fragment as showing
							// the category list.
							currentCategory = title;
							mActionBar.updateTitle(title);
						}
					} else { // promotion
						String proId = ((TextView) view
								.findViewById(R.id.promotion_id)).getText()
								.toString();
						String proClick = ((RHMTextView) view
								.findViewById(R.id.list_clickable)).getText()
								.toString();
						// Offline, a promotion whose list_clickable text is "false" shows an
						// error; online, or with any other clickable value, the detail screen
						// opens for that promotion id.
						if (!NetworkManager.getInstance()
								.isConnectingToInternet()
								&& proClick.equalsIgnoreCase("false")) {
							ResponseErrorUtils
									.showGlobalError(
											getActivity(),
											getString(R.string.alert_dialog_promotion_error_title),
											getString(R.string.alert_dialog_promotion_error_content));
						} else {
							((HomeFragmentActivity) getActivity())
									.justSlide(
											PromotionInfoFragmentActivity.class,
											proId,
											true,
											Constant.PROMOTION_REQUEST);
						}
					}
				}
			}
		});
	}

	/**
	 * Needs findViewUI to have run first, since it uses the view fields directly.
	 */
	public void setSearching(int visibility) {
		wrapperSearching.setVisibility(visibility);
		searchPromotion.setVisibility(visibility);
		resetPromotion.setVisibility(visibility);
	}

	// get items from category
	public void setCategoryItem() {
		try {
			// A NullPointerException while reading the singleton is logged and the list keeps its
			// previous adapter.
			reloadPromotionList(Promotion.getInstance().getCategoryPromotion());
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer promotion item", e);
		}
	}

	// show the category list
	public void setItem() {
		try {
			// Replaces the adapter on the calling thread right away; a NullPointerException is
			// logged and leaves the old adapter.
			setListViewItem(Promotion.getInstance().getCategoryList());
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer promotion item", e);
		}
	}

	public void setListViewItem(List<Category> list) {
		// The new CategoryListAdapter replaces whatever adapter the list had, including a
		// promotion adapter; reloadCategory later updates this same instance.
		cAdapter = new CategoryListAdapter(getActivity(),
				R.layout.ui_promotion_list_item, list);
		listPromotion.setAdapter(cAdapter);
	}

	public void showRHMButton() {
		try {
			if (mActionBar != null) {
				mActionBar.updateDefaultRedIcon();
			}
			// When nested in a PromotionFragment, that parent sets its own back handler over the
			// one from showBackButton; a NullPointerException anywhere here is swallowed.
			Fragment fragment = getParentFragment();
			if (fragment != null && fragment instanceof PromotionFragment) {
				((PromotionFragment) fragment).updateBackClick();
			}
		} catch (NullPointerException e) {
		}
	}

	public void showBackButton() {
		try {
			if (mActionBar != null) {
				mActionBar.updateDefaultButton();
				// Installs onBackClick so the action bar's back action returns to the category
				// list.
				mActionBar.updateBackClick(onBackClick);
			}
		} catch (NullPointerException e) {
		}
	}

	public void loadCategory() {
		if (getActivity() != null) {
			// The AsyncTask is created and started inside a UI-thread runnable; nothing runs when
			// no activity is attached.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					PromotionTask.PromotionCategoryListWorker task = new PromotionTask.PromotionCategoryListWorker(
							TabCategoryFragment.this);
					loadCategoryTaskRef = new WeakReference<PromotionTask.PromotionCategoryListWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}

			});
		}
	}

	public void loadCategoryData(final int categoryId) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Each call starts a new worker for categoryId and replaces the handle, so
					// onLoadingCategoryItemFinish accepts results while any request is
					// outstanding.
					PromotionTask.PromotionCategoryItemWorker task = new PromotionTask.PromotionCategoryItemWorker(
							TabCategoryFragment.this, categoryId);
					loadCategoryItemTaskRef = new WeakReference<PromotionTask.PromotionCategoryItemWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task);
				}

			});
		}
	}

	/**
	 * A fresh PromotionListAdapter is built on every call; a null or empty list hides the ListView
	 * and shows the no-result text.
	 */
	public void reloadPromotionList(final List<PromotionData> list) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						pAdapter = new PromotionListAdapter(getActivity(),
								R.layout.ui_promotion_list_item, list);
						listPromotion.setAdapter(pAdapter);
						pAdapter.notifyDataSetChanged();
						if (list != null && list.size() > 0) {
							listPromotion.setVisibility(View.VISIBLE);
							mNoResult.setVisibility(View.GONE);
						} else {
							showNoResult(R.string.promotion_no_result);
						}
					} catch (NullPointerException e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Null Pointer when reload adapter", e);
					}
				}
			});
		}
	}

	/**
	 * Toggles the action bar's progress bar; does nothing when the bar or its progress bar is
	 * absent.
	 */
	public void showProgress(boolean isProgressShowing) {
		if (mActionBar != null && mActionBar.getProgressBar() != null) {
			mActionBar.getProgressBar().setVisibility(
					isProgressShowing ? View.VISIBLE : View.GONE);
		}
	}

	/**
	 * Builds the promotion rows for a category from local repositories: each link's promotion is
	 * looked up by id, wrapped in a PromoListType with empty strings and its update time and a
	 * PromoList with 0, converted by populatePromotionItem and typed "promotion" so the click
	 * handler treats it as a promotion row. Null links, missing promotions and null results are
	 * skipped; a NullPointerException stops the loop and returns the rows built so far.
	 */
	public static ArrayList<PromotionData> populateCategory(int id) {
		ArrayList<PromotionData> list = new ArrayList<PromotionData>();
		try {
			List<PromotionCategory> tempPromoCategory = PromotionCategoryRepository
					.getInstance().getPromotionCategoryByCategoryID(id);

			for (PromotionCategory promotionCategory : tempPromoCategory) {
				if (promotionCategory != null) {
					com.milenex.inphochat.modeldata.Promotion aPromotion = PromotionRepository
							.getInstance().getPromotionByPromotionID(
									promotionCategory.getPromotion()
											.getPromotionId());
					if (aPromotion != null) {
						PromoListType tempPromoListType = new PromoListType("",
								"", aPromotion.getUpdateAt());
						PromoList tempPromoList = new PromoList(
								tempPromoListType, aPromotion, 0);
						Promotion.getInstance();
						PromotionData temp = Promotion.populatePromotionItem(
								promotionCategory.getPromotion()
										.getPromotionId(), tempPromoListType,
								tempPromoList);
						if (temp != null) {
							temp.setType("promotion");
							list.add(temp);
						}
					}
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer when populating category item", e);
		}
		return list;
	}

	/*
	 * Clears the support library's child fragment manager through reflection
	 * once the fragment is detached.
	 */
	@Override
	public void onDetach() {
		super.onDetach();

		// A missing field or denied access is rethrown unchecked, so a support library without
		// mChildFragmentManager fails on every detach.
		try {
			Field childFragmentManager = Fragment.class
					.getDeclaredField("mChildFragmentManager");
			childFragmentManager.setAccessible(true);
			childFragmentManager.set(this, null);

		} catch (NoSuchFieldException e) {
			throw new RuntimeException(e);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	/**
	 * Updates the existing category adapter in place; if none has been set yet the list is not
	 * shown.
	 */
	public void reloadCategory(final List<Category> list) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (cAdapter != null) {
							cAdapter.setList(list);
							cAdapter.notifyDataSetChanged();
							if (list != null && list.size() > 0) {
								listPromotion.setVisibility(View.VISIBLE);
								mNoResult.setVisibility(View.GONE);
							} else {
								showNoResult(R.string.promotion_category_no_result);
							}
						}
					} catch (NullPointerException e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Null Pointer when reload adapter", e);
					}
				}
			});
		}
	}

	/**
	 * Swaps the list for a message taken from the given string resource.
	 */
	private void showNoResult(int resID) {
		mNoResult.setVisibility(View.VISIBLE);
		mNoResult.setText(getString(resID));
		listPromotion.setVisibility(View.GONE);
	}

	public String getCurrentCategory() {
		return currentCategory;
	}

	/**
	 * Orders categories by name ignoring case under the default locale, ascending, so "beauty"
	 * sorts before "Food"; a null name throws NullPointerException.
	 */
	public static class CustomComparator implements Comparator<Category> {
		@Override
		public int compare(Category o1, Category o2) {
			String name1 = o1.getCategoryName().toLowerCase(
					Locale.getDefault());
			String name2 = o2.getCategoryName().toLowerCase(
					Locale.getDefault());
			// ascending order
			return name1.compareTo(name2);
		}
	}
	
	/**
	 * Same ordering by merchant name for promotions; a null merchant or name throws
	 * NullPointerException.
	 */
	public static class CustomComparator1 implements Comparator<PromotionData> {
		@Override
		public int compare(PromotionData o1, PromotionData o2) {
			String name1 = o1.getMerchant().getName().toLowerCase(
					Locale.getDefault());
			String name2 = o2.getMerchant().getName().toLowerCase(
					Locale.getDefault());
			// ascending order
			return name1.compareTo(name2);
		}
	}

	/**
	 * Reads all categories off the UI thread; on success with a non-empty list it sorts them,
	 * stores them in the singleton and refreshes the adapter, while a NullPointerException while
	 * reading shows the failure dialog.
	 */
	class LoadCategory extends AsyncTask<String, Integer, Boolean> {
		private List<Category> list;

		@Override
		protected Boolean doInBackground(String... params) {
			Boolean b;
			try {
				list = CategoryRepository.getInstance().getAll();
				b = true;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer when getting category", e);
				b = false;
			}
			return b;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if (result) {
				// An empty result leaves the cached list and the adapter untouched.
				if (list.size() > 0) {
					Collections.sort(list, new CustomComparator());
					Promotion.getInstance().setCategoryList(list);
					reloadCategory(list);
				}
			} else {
				ResponseErrorUtils
						.showGlobalError(
								getActivity(),
								getString(R.string.alert_dialog_promotion_category_failure_title),
								getString(R.string.alert_dialog_promotion_category_failure_content));
			}
		}
	}

}
