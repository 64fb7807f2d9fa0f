/*
 * Shows a paged emoticon picker inside its own inflated layout. The starting emoticon comes from
 * the "message" argument, or later from updateView. onCreateView looks up the views, styles the
 * circle page indicator and then calls setView. setView builds an
 * EmoticonContentPagerFragmentAdapter from the child fragment manager and the value
 * EmoticonUtils.getCurrentItem returns for currentEmoticon. It then attaches that adapter to the
 * pager and binds the indicator to it.
 */
package com.milenex.rhmessenger.fragment;

import android.annotation.TargetApi;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentadapter.EmoticonContentPagerFragmentAdapter;
import com.milenex.rhmessenger.util.ScreenUtils;
import com.milenex.rhmessenger.widget.CirclePageIndicator;
import com.milenex.rhmessenger.widget.EmoticonView;

import java.lang.reflect.Field;

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public final class TabEmoticonPagerFragment extends Fragment {

	private static final String KEY_CONTENT = "TestFragment:Content";

	private String mContent = "???";

	private ViewPager mPagerEmo;
	private CirclePageIndicator mIndicatorEmo;
	private View mView;

	private ProgressBar progressBar;
	private EmoticonContentPagerFragmentAdapter mAdapterEmo;

	/**
	 * Holds the selection that setView passes to EmoticonUtils.getCurrentItem. It stays empty
	 * unless the "message" argument or updateView supplies a value.
	 */
	private String currentEmoticon = "";

	private EmoticonView emoView;

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The arguments are read only here, before any view exists, so setView in onCreateView
		// already sees the emoticon passed in.
		Bundle bundle = getArguments();
		if (bundle != null) {
			if (bundle.containsKey("message")) {
				currentEmoticon = bundle.getString("message");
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
		mView = inflater.inflate(R.layout.ui_emo_pager_fragment, container,
				false);
		// findViewUI must run before setPreCondition, because setPreCondition dereferences the
		// indicator and the pager that findViewUI assigns.
		findViewUI();
		setPreCondition();
		return mView;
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
		mPagerEmo = (ViewPager) mView.findViewById(R.id.pager_emo);
		mIndicatorEmo = (CirclePageIndicator) mView
				.findViewById(R.id.indicator_emo);
		progressBar = (ProgressBar) mView.findViewById(R.id.progressBar1);
		// This is looked up in the host activity's layout rather than this fragment's view, so it
		// is null when the activity has no emoticon_view.
		emoView = (EmoticonView) getActivity()
				.findViewById(R.id.emoticon_view);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString(KEY_CONTENT, mContent);
	}

	public void setPreCondition() {
		// Both sizes are given in dp and converted to pixels through ScreenUtils: a 5 dp dot
		// radius and 10 dp of padding on every side.
		int indicatorCircle = ScreenUtils.getInstance().convertDpToPixel(5.0F);
		int indicatorPadding = ScreenUtils.getInstance().convertDpToPixel(10.0F);
		mIndicatorEmo.setCentered(true);
		mIndicatorEmo.setRadius(indicatorCircle);

		mIndicatorEmo.setPadding(indicatorPadding, indicatorPadding,
				indicatorPadding, indicatorPadding);
		mIndicatorEmo.setPageColor(getActivity().getResources().getColor(
				R.color.rhm_indicator_selected_white));
		mIndicatorEmo.setFillColor(getActivity().getResources().getColor(
				R.color.rhm_indicator_unselected_white));
		mIndicatorEmo.setStrokeColor(getActivity().getResources().getColor(
				android.R.color.transparent));

		setView();
	}

	/**
	 * Call this only after onCreateView has run, since setView dereferences mPagerEmo. Each call
	 * discards the previous adapter.
	 */
	public void updateView(String currentEmoticon) {
		this.currentEmoticon = currentEmoticon;
		setView();
	}

	public void setView() {
		// A new adapter is built on every call, using the child fragment manager so the page
		// fragments nest under this one. Rebinding the indicator afterwards keeps it in step with
		// the new adapter.
		mAdapterEmo = new EmoticonContentPagerFragmentAdapter(
				getChildFragmentManager(),
				EmoticonUtils.getCurrentItem(currentEmoticon));
		mPagerEmo.setAdapter(mAdapterEmo);
		mIndicatorEmo.setViewPager(mPagerEmo);

	}

}
