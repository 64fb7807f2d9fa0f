/*
 * Runs the promotions screen: a grid of tab cells built from chat settings, a banner pager, and a
 * container whose child page is swapped for the selected tab. A tab click goes through getAction
 * to a per-tab handler, which stores the choice in the shared Promotion singleton, sets banner
 * visibility through setTabSelected and swaps the page with updatePage. While attached, the
 * fragment is the listener on the PromotionRequest and AdsRequest singletons. onPromotionResponse
 * moves their callbacks onto the UI thread, where they drive the action-bar progress stack, reload
 * tab data or start an ads task whose completion reloads banners and may send the next ads
 * request.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.listener.PromotionListener;
import com.milenex.inphochat.serverservices.AdsRequest;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.PromotionTabListAdapter;
import com.milenex.rhmessenger.data.ChatSetting;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.data.PromotionBanner;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.fragment.TabCategoryFragment;
import com.milenex.rhmessenger.fragment.TabPromoTypeFragment;
import com.milenex.rhmessenger.fragment.TabSearchFragment;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.model.ChatSettingData;
import com.milenex.rhmessenger.task.PromotionTask;
import com.milenex.rhmessenger.util.CountDown;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.BannerPager;
import com.milenex.rhmessenger.widget.RHMActionBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
@SuppressLint("HandlerLeak")
public class PromotionFragment extends RHMFragment implements PromotionListener {

	private static final Logger logger = LoggerFactory
			.getLogger(PromotionFragment.class);

	/**
	 * The most recently started workers are held only weakly, so this fragment does not keep a
	 * task object alive.
	 */
	private WeakReference<PromotionTask.PromotionLoadDataWorker> loadDataRef;
	private WeakReference<PromotionTask.PromotionAdsWorker> promotionAdsWorkerRef;

	private PromotionTabListAdapter mAdapter;
	private GridView viewPromotion;
	/**
	 * Created on first use in showProgress, restarted each time the spinner is visible after an
	 * update, and cancelled in onDetach.
	 */
	private CountDownTimer mCountDownTimer;

	private LinearLayout wrapperPromotion;
	private FrameLayout fragmentPromotion;

	private LinearLayout wrapperBanner;
	private BannerPager pagerBanner;

	private static final int INTERVAL_PROMOTION = 10000; // 10 sec

	/**
	 * Written only by the tab click handlers, so it stays empty until the user picks a tab, even
	 * though updatePage may already have chosen one.
	 */
	private String currentTab = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : PromotionFragment is created");
		// Registration also happens in onAttach and onResume; each call sets the same listener
		// again, so repeating it has no further effect.
		registerListener();

		// Restoring saved state is best effort: a failure is logged and creation goes on with
		// whatever the singletons already hold.
		if (savedInstanceState != null) {
			try {
				StateSaver.getInstance().getState(savedInstanceState);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(),
						e);
			}
		}

	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void unRegisterListener() {
		PromotionRequest.getInstance().setPromotionListener(null);
		AdsRequest.getInstance().setPromotionListener(null);
	}

	@Override
	public void onResume() {
		super.onResume();

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onResume : PromotionFragment is resumed");

		// The current fragment and sidebar state are set before the host refreshes its sidebar,
		// and the cast requires the host to be a HomeFragmentActivity.
		ContextUtils.setCurrentFragment("Promotions");
		SideBar.getInstance().setCurrentState("Promotions");
		((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();

		registerListener();

		updateSideBar();
		// Restores the tab stored in Promotion, and updatePage falls back to "Hot" when none is
		// stored; setTabSelected below needs mAdapter, which setPreCondition created during
		// onCreateView.
		updatePage(Promotion.getInstance().getCurrentSelected());
		setTabSelected();
		setItem();
		setAds();

	}

	@Override
	public String setCurrentTitle() {
		try {
			TextView customLabel = super.getTitleTextView();
			if (customLabel != null) {
				return customLabel.getText().toString();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Exception in gettting last title in promotions", e);
		}
		return getTitle(R.string.sidebar_promotions);
	}

	public void updateSideBar() {
		if (getActivity() != null) {
			((HomeFragmentActivity) getActivity()).updateRHMLeftImage();
		}
	}

	/**
	 * The spinner stays visible while Promotion's progress stack is not empty; actions containing
	 * "=" leave the stack unchanged but still re-evaluate visibility, e.g. an in-progress
	 * "HOT_PROMO" updates the stack and shows the spinner.
	 */
	public void showProgress(boolean isShow, String action) {
		ProgressBar progressBar = super.getActionBarProgress();

		if (progressBar != null) {
			if (!action.contains("=")) {
				Promotion.getInstance().updateStack(action, isShow);
			}

			showActionBarProgress(Promotion.getInstance().getProgressStack()
					.size() > 0);

			// A visible spinner restarts the timer from full, so without a later hide the spinner
			// disappears 180 s after the most recent progress call.
			if (progressBar.getVisibility() == ProgressBar.VISIBLE) {
				if (mCountDownTimer != null) {
					mCountDownTimer.cancel();
					mCountDownTimer.start();
				} else {
					// hide the progress automatically after 3 minutes
					mCountDownTimer = new CountDownTimer(180000, 1000) {
						public void onTick(long millisUntilFinished) {
						}

						public void onFinish() {
							showActionBarProgress(false);
							if (getChildFragmentManager().findFragmentById(
									R.id.fragment_promotion) instanceof TabPromoTypeFragment) {
							}
						}
					};
					mCountDownTimer.start();
				}
			} else if (progressBar.getVisibility() == ProgressBar.GONE
					&& mCountDownTimer != null) {
				mCountDownTimer.cancel();
			}
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// The view is inflated once and reused each time the view is recreated, so findViewUIId
		// and the setup it triggers run only on first creation.
		if (mView == null) {
			mView = getView(inflater, container, R.layout.ui_promotion_test,
					false); // inflate view
			findViewUIId();
		}
		return mView;
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();

		// Because mView is reused, it is removed from its old parent here; otherwise returning it
		// from the next onCreateView would fail because the child already has a parent.
		if (mView.getParent() != null) {
			LoggerUtils.getInstance().writeLogDebug(logger,
					"onDestroyView : Promotion's view is detroyed");
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId(mView);
		wrapperPromotion = (LinearLayout) mView
				.findViewById(R.id.wrapper_promotion);
		fragmentPromotion = (FrameLayout) mView
				.findViewById(R.id.fragment_promotion);
		viewPromotion = (GridView) mView.findViewById(R.id.view_promotion);

		wrapperBanner = (LinearLayout) mView.findViewById(R.id.wrapper_banner);
		pagerBanner = (BannerPager) mView.findViewById(R.id.pager_banner);

		// Must follow the lookups above, since setPreCondition uses viewPromotion and pagerBanner.
		setPreCondition();
		createListener();
	}

	public void setPreCondition() {
		super.initiateActionBar(R.string.sidebar_promotions, 0, onBackClick,
				null);
		super.updateDefaultRedIcon();
		// The tab grid comes from the promo list in chat settings, and the activity is passed only
		// as a weak reference.
		setPromotionTab(ChatSetting.getInstance().getPromoList(
				new WeakReference<Context>(getActivity())));
		((HomeFragmentActivity) getActivity()).ignore(wrapperPromotion);
		// The pager starts with the banners already held by PromotionBanner; reloadBanner replaces
		// them once ads have loaded.
		pagerBanner.initBanner(getActivity(), PromotionBanner.getInstance()
				.getBanner());
	}

	public String getCurrentTab() {
		return currentTab;
	}

	/**
	 * Reuses a child page already registered under the type as its tag, or creates one:
	 * "Categories" and "Search" get their own classes and any other name a TabPromoTypeFragment,
	 * each with the type under "message". Example: "Top 25" with no existing page creates a
	 * TabPromoTypeFragment tagged "Top 25".
	 */
	public void updatePage(String type) {

		if (type == null || type.length() == 0) {
			type = "Hot";
		}

		Fragment currentFragment = null;
		Bundle args ;
		boolean isCreating = true;
		// The selection is stored even when the container is missing and no page is swapped.
		Promotion.getInstance().setCurrentSelected(type);

		if (fragmentPromotion != null) {
			// try to get existing tab page
			currentFragment = getChildFragmentManager().findFragmentByTag(type);
			if (null == currentFragment) {
				// create new tab page

				if (type.equalsIgnoreCase("Categories")) {
					currentFragment = new TabCategoryFragment();
				} else if (type.equalsIgnoreCase("Search")) {
					currentFragment = new TabSearchFragment();
				} else {
					currentFragment = new TabPromoTypeFragment();
				}

				if (type.length() > 0) {
					args = new Bundle();
					args.putString("message", type);
					currentFragment.setArguments(args);
				}

			}

			LoggerUtils.getInstance().writeLogDebug(logger,
					"updatePage : current promotion " + type);

			if (isCreating) {
				// Read before the replace so the comparison below can tell whether the requested
				// page was already on screen.
				Fragment shownFragment = getChildFragmentManager()
						.findFragmentById(fragmentPromotion.getId());
				FragmentTransaction transaction = getChildFragmentManager()
						.beginTransaction();
				// The page replaces whatever fills the container and, unless it is already
				// shown, is pushed on the back stack under its type name.
				transaction.replace(fragmentPromotion.getId(), currentFragment,
						type);
				// attach re-shows a reused page if it had been detached.
				transaction.attach(currentFragment);
				if (shownFragment != currentFragment) {
					transaction.addToBackStack(type);
				}
				transaction.commit();
			} else {
				LoggerUtils
						.getInstance()
						.writeLogError(
								logger,
								"Possible black screen here with flag :"
										+ isCreating + " and fragment : "
										+ currentFragment);
			}
		}
	}

	public void registerListener() {
		PromotionRequest.getInstance().setPromotionListener(this);
		AdsRequest.getInstance().setPromotionListener(this);
	}

	public void createListener() {

	}

	/**
	 * When value differs from the stored selection, ignoring case, it stores value and refreshes
	 * the grid and banner; an equal value does nothing.
	 */
	public void setFlag(String value, String request, String object) {
		if (!value.equalsIgnoreCase(Promotion.getInstance().getCurrentSelected())) {
			Promotion.getInstance().setCurrentSelected(value);
			setTabSelected();
		}
	}

	public void setTabSelected() {
		// Redraws the grid so the cells reflect the new selection before banner visibility is set.
		mAdapter.notifyDataSetChanged();

		// The banner shows for "Hot", "Top 25" and "New" and hides for "Categories" and "Search";
		// any other value leaves its visibility as it was.
		if (Promotion.getInstance().getCurrentSelected().equalsIgnoreCase("Hot")) {
			replaceBanner(View.VISIBLE);
		} else if (Promotion.getInstance().getCurrentSelected()
				.equalsIgnoreCase("Top 25")) {
			replaceBanner(View.VISIBLE);
		} else if (Promotion.getInstance().getCurrentSelected()
				.equalsIgnoreCase("Categories")) {
			replaceBanner(View.GONE);
		} else if (Promotion.getInstance().getCurrentSelected()
				.equalsIgnoreCase("New")) {
			replaceBanner(View.VISIBLE);
		} else if (Promotion.getInstance().getCurrentSelected()
				.equalsIgnoreCase("Search")) {
			replaceBanner(View.GONE);
		}
	}

	public void replaceBanner(int visibility) {
		wrapperBanner.setVisibility(visibility);
	}

	public void setPromotionTab(ArrayList<ChatSettingData> groupDataList) {

		if (getActivity() != null) {
			mAdapter = new PromotionTabListAdapter(getActivity(), groupDataList);
			// Five columns fill the screen width, e.g. a 1080 px wide display gives 216 px per
			// column.
			viewPromotion.setColumnWidth(getActivity().getWindowManager()
					.getDefaultDisplay().getWidth() / 5);
			viewPromotion.setAdapter(mAdapter);
			viewPromotion
					.setOnItemClickListener(new AdapterView.OnItemClickListener() {
						@Override
						public void onItemClick(AdapterView<?> parent,
								final View view, int position, long id) {
							// The tab name is read from the cell's chat_setting_id text, so that
							// text must match the names getAction compares.
							TextView item = (TextView) view
									.findViewById(R.id.chat_setting_id);
							getAction(item.getText().toString());
						}
					});
		}
	}

	/**
	 * Names are compared ignoring case, and unmatched names are ignored.
	 */
	public void getAction(String value) {

		if (value.equalsIgnoreCase("Hot")) {
			onHotClick();
		} else if (value.equalsIgnoreCase("Top 25")) {
			onTopClick();
		} else if (value.equalsIgnoreCase("Categories")) {
			onCategoryClick();
		} else if (value.equalsIgnoreCase("New")) {
			onNewClick();
		} else if (value.equalsIgnoreCase("Search")) {
			onSearchClick();
		}
	}

	public void showRHMButton() {
		super.showLeftIconRed(false);
	}

	public void showBackButton() {
		super.showLeftIconDefault();
	}

	/*
	 * Business Logics
	 */
	private final View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// A BACK_DEFAULT icon restores the RHM icon and selects "Categories" through setFlag
			// only, without swapping the page; case 2 and every other icon type run the host's
			// left-image action.
			switch (getIconType()) {
			case RHMActionBar.BACK_DEFAULT:
				showRHMButton();
				setFlag("Categories", "noRequest", "noRequest");
				break;
			case 2:
			default:

				if (getActivity() != null
						&& getActivity() instanceof HomeFragmentActivity) {
					((HomeFragmentActivity) getActivity()).doLeftImage();
				}
				break;
			}
		}
	};

	public void setAds() {
		loadAds();
	}

	public void loadAds() {
		if (getActivity() != null) {
			// The worker is created and executed on the UI thread, where AsyncTask requires
			// execute to be called, and runs on the parallel executor.
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					PromotionTask.PromotionAdsWorker task = new PromotionTask.PromotionAdsWorker(
									PromotionFragment.this);
					promotionAdsWorkerRef = new WeakReference<PromotionTask.PromotionAdsWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(
							(AsyncTask) task, new Void[0]);
				}
			});
		}
	}

	public void onGroupKickNotification(String jid, String name) {
		onGroupKick(jid, name);
	}

	/**
	 * Shows the promotion area, then reloads banners, then requests new ads; an exception is
	 * logged and skips the remaining steps.
	 */
	public void onLoadingAdsFinish() {
		try {
			showPromotion();
			reloadBanner();
			sendAdsRequest();

		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
		}
	}

	public void reloadBanner() {
		if (pagerBanner != null) {
			pagerBanner.reloadBanner(PromotionBanner.getInstance().getBanner());
		}
	}

	public void flipBanner() {
		if (pagerBanner != null) {
			pagerBanner.flipBanner();
		}
	}

	public void sendAdsRequest() {
		// Sends only when online and CountDown reports no ads request pending; startAdsTime runs
		// before sending, so a second call before CountDown clears that state sends nothing.
		if (NetworkManager.getInstance().isConnectingToInternet()) {
			if (!CountDown.getInstance().isAdsSend()) {
				CountDown.getInstance().startAdsTime();

				ProgressBar progressBar = super.getActionBarProgress();
				AdsRequest.getInstance()
						.sendAdsRequest(progressBar);
			}
		}
	}

	public void setItem() {
		// Falls back to "Hot" when no selection is stored yet.
		if (Promotion.getInstance().getCurrentSelected() == null
				|| Promotion.getInstance().getCurrentSelected().length() == 0) {
			setFlag("Hot", "hotPromo", "HOT_PROMO");
		}
	}

	public void showPromotion() {
		wrapperPromotion.setVisibility(View.VISIBLE);
	}

	public void hidePromotion() {
		wrapperPromotion.setVisibility(View.GONE);
	}

	public void updateBackClick() {
		super.updateLeftBackListener(onBackClick);
	}

	/**
	 * Each tab handler ignores a click on the tab already selected; otherwise it records
	 * currentTab, restores the RHM icon, stores the selection and updates the banner, then swaps
	 * the page.
	 */
	public void onHotClick() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onHotClick : hot promotion clicked");

		if (!"Hot".equalsIgnoreCase(Promotion.getInstance()
				.getCurrentSelected())) {
			currentTab = "Hot";
			showRHMButton();
			setFlag("Hot", "hotPromo", "HOT_PROMO");
			updatePage("Hot");
		}
	}

	public void onTopClick() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onTopClick : top promotion clicked");

		if (!"Top 25".equalsIgnoreCase(Promotion.getInstance()
				.getCurrentSelected())) {
			currentTab = "Top 25";
			showRHMButton();
			setFlag("Top 25", "top25Promo", "TOP25_PROMO");
			updatePage("Top 25");
		}
	}

	public void onNewClick() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onNewClick : new promotion clicked");

		if (!"New".equalsIgnoreCase(Promotion.getInstance().getCurrentSelected())) {
			currentTab = "New";
			showRHMButton();
			setFlag("New", "newPromo", "NEW_PROMO");
			updatePage("New");
		}
	}

	public void onCategoryClick() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCategoryClick : category promotion clicked");

		if (!"Categories".equalsIgnoreCase(Promotion.getInstance()
				.getCurrentSelected())) {
			currentTab = "Categories";
			showRHMButton();
			// "Categories" and "Search" pass "noRequest" as request and object, like the back
			// handler does.
			setFlag("Categories", "noRequest", "noRequest");
			updatePage("Categories");
		}
	}

	public void onSearchClick() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onSearchClick : search promotion clicked");

		if (!"Search".equalsIgnoreCase(Promotion.getInstance()
				.getCurrentSelected())) {
			currentTab = "Search";
			showRHMButton();
			setFlag("Search", "noRequest", "noRequest");
			updatePage("Search");
		}
	}

	/*
	 * Listener
	 */
	@Override
	public void onAttach(Activity activity) {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onAttach : PromotionFragment is attached to activity");

		super.onAttach(activity);

		// Registered after super.onAttach so the request singletons call back only into an
		// attached fragment.
		registerListener();
	}

	@Override
	public void onDetach() {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onAttach : PromotionFragment is detached from activity");

		super.onDetach();

		// Clears both singletons' listeners so no response reaches a detached fragment, and the
		// timer is cancelled so onFinish cannot touch the action bar afterwards.
		unRegisterListener();

		if (mCountDownTimer != null) {
			mCountDownTimer.cancel();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onAttach : PromotionFragment is paused");
	}

	@Override
	public void onPromotionResponse(final Bundle bundle) {

		// Handlers touch views, so work moves to the UI thread; with no activity the response is
		// dropped.
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				public void run() {
					try {
						String type = bundle.getString("type");
						int progress = bundle.getInt("progress");

						// A missing "type" throws inside run, and the catch below logs it.
						if (type.equalsIgnoreCase("promotion")) {
							switch (progress) {
							case PromotionRequest.REQUEST_ONPROGRESS:
								if (bundle.containsKey("promo")) {
									String promoType = bundle
											.getString("promo");
									showProgress(true, promoType);
								}
								break;
							case PromotionRequest.REQUEST_FINISH:
								if (bundle.containsKey("promo")) {
									String promoType = bundle
											.getString("promo");

									LoggerUtils
											.getInstance()
											.writeLogDebug(
													logger,
													"onPromotionResponse : PromotionResponse for "
															+ promoType);

									// For the three tab types the data is reloaded and the spinner
									// entry is not removed here; any other value, null included,
									// removes it through showProgress.
									if (promoType != null) {
										if (promoType
												.equalsIgnoreCase("HOT_PROMO")) {
											updatePromotionTypeFragment(promoType);
										} else if (promoType
												.equalsIgnoreCase("TOP25_PROMO")) {
											updatePromotionTypeFragment(promoType);
										} else if (promoType
												.equalsIgnoreCase("NEW_PROMO")) {
											updatePromotionTypeFragment(promoType);
										} else {
											showProgress(false, promoType);
										}
									} else {
										showProgress(false, promoType);
									}
								}
								break;
							case PromotionRequest.REQUEST_FAILED:
								if (bundle.containsKey("promo")) {
									String promoType = bundle
											.getString("promo");
									showProgress(false, promoType);
								}

								LoggerUtils.getInstance().writeLogInfo(logger,
										"PROMOTION FAILED !!!!!!!!!!!!!!!!!!!!");
								break;
							default:
								break;
							}
						} else if (type.equalsIgnoreCase("ads")) {

							LoggerUtils
									.getInstance()
									.writeLogDebug(logger,
											"onPromotionResponse : PromotionResponse for ads");

							// A finished ads request starts another ads-loading task, which ends
							// in onLoadingAdsFinish.
							if (progress == AdsRequest.REQUEST_FINISH) {
								loadAds();
							}
						}
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Exception ", e);
					}

				}
			});
		}
	}

	public void updatePromotionTypeFragment(String type) {
		try {

			if (type != null && type.length() > 0) {
				LoggerUtils.getInstance().writeLogDebug(logger,
						"updatePromotionTypeFragment : Update data for TabPromo " + type);
				
				// If a TabPromoTypeFragment fills the container, it loads the data itself;
				// otherwise a background worker loads it using the tab string for the type, e.g.
				// "HOT_PROMO" while the Categories page is shown.
				if (this.getChildFragmentManager().findFragmentById(
						R.id.fragment_promotion) instanceof TabPromoTypeFragment) {
					TabPromoTypeFragment promoTypeFragment = (TabPromoTypeFragment) this
							.getChildFragmentManager().findFragmentById(
									R.id.fragment_promotion);
					promoTypeFragment.loadData(type);
				} else {
					PromotionTask.PromotionLoadDataWorker task = new PromotionTask.PromotionLoadDataWorker(null,
									PromotionFragment.this, Promotion
											.getInstance().getTabString(type),
									type);
					loadDataRef = new WeakReference<PromotionTask.PromotionLoadDataWorker>(task);
					AsynctaskUtils.executeAsyncTaskParallel(task,
							new Void[0]);
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer in load hot fragment", e);
		} catch (ClassCastException e) {

		}
	}

	public void updateSearchFragment() {
		try {
            LoggerUtils.getInstance().writeLogDebug(logger,
                    "updateSearchFragment : Update data for TabSearch");
			((TabSearchFragment) this.getChildFragmentManager()
					.findFragmentById(R.id.fragment_promotion))
					.loadAllPromotion();
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer in load search fragment", e);
		} catch (ClassCastException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Class cast in load search fragment", e);
		}
	}

    @Override
	public String setCurrentFragment() {
		// Same key onResume sets as the current fragment.
		return "Promotions";
	}
}
