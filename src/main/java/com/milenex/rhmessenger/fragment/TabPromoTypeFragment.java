/*
 * Shows one promotion category, held in type, as a list backed by the shared Promotion cache. type
 * comes from saved state or the "message" argument, and setItem falls back to the parent
 * PromotionFragment's current tab when it is empty. Each resume hides the search bar, fills the
 * list from the cache and calls sendRequest. When the cached list is empty, setItem starts a
 * PromotionLoadDataWorker instead. onLoadingDataFinish handles the result of a load: it refreshes
 * the adapter when the loaded category matches type and issues sendRequest again. Both workers are
 * started on the UI thread and held only through weak references.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PromotionData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.PromotionListAdapter;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.task.PromotionTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.CountDown;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabPromoTypeFragment extends Fragment {

	private static final String KEY_CONTENT = "TestFragment:Content";

	private static final Logger logger = LoggerFactory
			.getLogger(TabPromoTypeFragment.class);

	private String type = "";

	private View mView;

	private ListView listPromotion;
	private PromotionListAdapter pAdapter;
	private LinearLayout wrapperSearching;
	private EditText searchPromotion;
    private Button resetPromotion;
    private RHMTextView noResult;

	private WeakReference<PromotionTask.PromotionLoadDataWorker> loadDataRef;
	private WeakReference<PromotionTask.RequestPromotionWorkerWithProgress> requestPromotionRef;

	private static final Field sChildFragmentManagerField;

	static {
		Field f = null;
		try {
			f = Fragment.class.getDeclaredField("mChildFragmentManager");
			f.setAccessible(true);
		} catch (NoSuchFieldException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Error getting mChildFragmentManager field", e);
		}
		sChildFragmentManagerField = f;
	}

	@Override
	public void onResume() {
		super.onResume();
        // setSearching dereferences the search views, so resuming relies on onCreateView having
        // assigned them.
        setSearching(View.GONE);
		if (listPromotion != null)
			setItem();
		// This runs on every resume, whether or not the list was filled. sendRequest decides from
		// the type and network state whether anything is actually sent.
		sendRequest(type);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			if (savedInstanceState.containsKey(KEY_CONTENT)) {
				// The saved category is restored here. setPreCondition replaces it later if the
				// arguments carry "message".
				type = savedInstanceState.getString(KEY_CONTENT);
			}
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		mView = inflater.inflate(R.layout.ui_promotion_list, container, false);
        if(getActivity() != null) {
            TextView customLabel = (TextView) getActivity().findViewById(R.id.custom_label);
            // The activity's custom_label title is changed only when that view exists in the host
            // layout.
            if(customLabel != null)
                customLabel.setText("Promotions");
        }
		findViewUI();
		setPreCondition();
		return mView;
	}
	
	public void showProgress(boolean isShow, String mes) {
		if(getActivity() != null) {
			// Progress is forwarded only while attached and nested in a PromotionFragment; in any
			// other case the call does nothing.
			if(getParentFragment() instanceof PromotionFragment) {
				((PromotionFragment)getParentFragment()).showProgress(isShow, mes);
			}
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// Reset the child fragment manager so a re-attached fragment gets a fresh one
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

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		mView = null;
	}

	public void findViewUI() {
		listPromotion = (ListView) mView.findViewById(R.id.list_promotion);
		wrapperSearching = (LinearLayout) mView.findViewById(R.id.wrapper_search);
		searchPromotion = (EditText) mView.findViewById(R.id.search_contact);
        resetPromotion = (Button) mView.findViewById(R.id.reset_contact);
        noResult = (RHMTextView) mView.findViewById(R.id.no_result);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, type);
	}

	public void setPreCondition() {
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("message")) {
				type = bundle.getString("message");
				// The chosen category is also recorded on the shared Promotion instance. The click
				// listener is installed only in this branch, so without a "message" argument rows
				// do nothing when tapped.
				Promotion.getInstance().setCurrentSelected(type);
				createListener();
			}
		}
	}

	public void createListener() {
		listPromotion.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				TextView text = (TextView) view.findViewById(R.id.promotion_id);
				String Id = text.getText().toString();
                RHMTextView textClick = (RHMTextView) view.findViewById(R.id.list_clickable);
                String textClickable = textClick.getText().toString();
                // An offline tap on a row whose list_clickable text is "false", compared
                // case-insensitively, shows an error dialog. Every other tap opens the detail
                // screen with the row's promotion id. That path casts the host to
                // HomeFragmentActivity, so any other host throws ClassCastException.
                if(!NetworkManager.getInstance().isConnectingToInternet() && textClickable.equalsIgnoreCase("false")) {
                    ResponseErrorUtils.showGlobalError(getActivity(),
                            getString(R.string.alert_dialog_promotion_error_title),
                            getString(R.string.alert_dialog_promotion_error_content));
                }else
				    ((HomeFragmentActivity) getActivity()).justSlide(
							PromotionInfoFragmentActivity.class, Id, true,
							Constant.PROMOTION_REQUEST);
			}

		});
	}

	public void setSearching(int status) {
		wrapperSearching.setVisibility(status);
		searchPromotion.setVisibility(status);
        resetPromotion.setVisibility(status);
	}

	public void setItem() {
		try {
			// When type is null or empty, it is filled from the parent's current tab. If the
			// parent is not a PromotionFragment, type stays as it was.
			if ((type == null || type.equalsIgnoreCase(""))&& getParentFragment() instanceof PromotionFragment) {
				type = ((PromotionFragment) getParentFragment())
						.getCurrentTab();
			}
			// There are three cases. If the cached list is null, the adapter is left untouched. If
			// it has items, they are shown. If it is empty, an empty list is shown, so the
			// no-result text appears, and a load is started.
			if(Promotion.getInstance().getList(type) != null) {
				if (Promotion.getInstance().getList(type).size() > 0) {
					setListViewItem(Promotion.getInstance().getList(type));
				} else {
					setListViewItem(new ArrayList<PromotionData>());
					loadData(type);
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer promotion item", e);
		}
	}

	public void setListViewItem(List<PromotionData> list) {
		pAdapter = new PromotionListAdapter(getActivity(),
				R.layout.ui_promotion_list_item, list);
		listPromotion.setAdapter(pAdapter);
        // The list and the no-result text are toggled together, so exactly one of them is visible
        // after each update.
        showNoResult(list);
	}

    private void showNoResult(List<PromotionData> list) {
        if(list == null || list.size() <= 0) {
            noResult.setVisibility(View.VISIBLE);
            listPromotion.setVisibility(View.GONE);
            noResult.setText(R.string.promotion_no_result);
        } else {
            noResult.setVisibility(View.GONE);
            listPromotion.setVisibility(View.VISIBLE);
        }
    }

	public void loadData(final String type) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Loading is skipped for a null or empty type. The tab string handed to the
					// worker comes from Promotion.getTabString.
					if (type != null && !type.equalsIgnoreCase("")) {
						PromotionTask.PromotionLoadDataWorker task = new PromotionTask.PromotionLoadDataWorker(
										TabPromoTypeFragment.this,
										getParentFragment(), Promotion
												.getInstance().getTabString(
														type), type);
						// Keeping only a weak reference means this fragment does not hold the
						// running task strongly.
						loadDataRef = new WeakReference<PromotionTask.PromotionLoadDataWorker>(task);
						AsynctaskUtils.executeAsyncTaskParallel(
								task,
								new Void[] {});
					}
				}
			});
		}
	}

	public void onLoadingDataFinish(boolean result, String selected) {
		if (result) {
			try {
                // The comparison is case-insensitive, so a finished load for a different tab
                // leaves this list untouched. sendRequest still runs either way. On failure, the
                // loaded tab's name is appended to the error text.
                if (type.equalsIgnoreCase(selected))
				    reloadPromotionList();
                sendRequest(type);
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer in reloading promotion", e);
			}
		} else {
			ResponseErrorUtils.showGlobalError(getActivity(),
					getString(R.string.alert_dialog_get_promotions_tab_title),
					getString(R.string.alert_dialog_get_promotions_tab_content)
							+ selected);
		}
	}

	public void reloadPromotionList() {
		if (getActivity() != null) {

			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					try {
						// The refresh happens only once setListViewItem has created an adapter.
						// Before that, the updated cache is picked up by the next setItem.
						if (pAdapter != null) {
							pAdapter.setList(Promotion.getInstance().getList(
									type));
							pAdapter.notifyDataSetChanged();
							showNoResult(Promotion.getInstance().getList(type));
						}
					} catch (NullPointerException e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Null Pointer when reload adapter", e);
					}
				}
			});

		}
	}

	public void sendRequest(String model) {
		// This maps the displayed category to a request name and object key, comparing
		// case-insensitively. For example, "Top 25" becomes ("top25Promo", "TOP25_PROMO", "Top
		// 25"). Any other type sends nothing.
		if (model.equalsIgnoreCase("hot")) {
			sendRequest("hotPromo", "HOT_PROMO", model);
		} else if (model.equalsIgnoreCase("top 25")) {
			sendRequest("top25Promo", "TOP25_PROMO", model);
		} else if (model.equalsIgnoreCase("new")) {
			sendRequest("newPromo", "NEW_PROMO", model);
		}
	}

	public void sendRequest(String request, String object, String model) {
		// Nothing is sent while offline. Whatever the cached list holds, a request starts only
		// when CountDown.getSend(model) returns false.
		if (NetworkManager.getInstance().isConnectingToInternet()) {
			if(Promotion.getInstance().getList(model) != null) {
				if (Promotion.getInstance().getList(model).size() == 0) {
					if (!CountDown.getInstance().getSend(model))
						requestPromotion(request, object, model);
				} else {
					if (!CountDown.getInstance().getSend(model))
						requestPromotion(request, object, model);
				}
			}else {
                if (!CountDown.getInstance().getSend(model))
					requestPromotion(request, object, model);
            }
		}
	}

	public void requestPromotion(final String request, final String object,
			final String countTime) {
		if (getActivity() != null) {
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					// The activity's progressBar view is passed to the worker only when it exists
					// and is a ProgressBar; otherwise the worker receives null.
					View v = getActivity().findViewById(
							R.id.progressBar);
					ProgressBar progressBar = null;
					if (v != null) {
						if (v instanceof ProgressBar) {
							progressBar = (ProgressBar) v;
						}
					}
					// A request named "noRequest", compared case-insensitively, starts no worker.
					// countTime is the category, passed on to the worker.
					if (!request.equalsIgnoreCase("noRequest")) {
						PromotionTask.RequestPromotionWorkerWithProgress task = new PromotionTask.RequestPromotionWorkerWithProgress(
										progressBar, request, object, countTime);
						requestPromotionRef = new WeakReference<PromotionTask.RequestPromotionWorkerWithProgress>(task);
						AsynctaskUtils
								.executeAsyncTaskParallel(task, new String[] {});
					}
				}
			});
		}
	}
}
