/*
 * Activity base that gives its subclasses action-bar operations by handing each call, together
 * with the bar held in mActionBar, to static helpers in RHMActionBarHandler. One of the
 * findViewUIId overloads has to run first so that the field points at the inflated bar; until then
 * every forwarding method passes null to the handler. Most methods that take a back listener route
 * it through getBackClick, which puts in a listener that calls onBackPressed when the caller
 * passes null.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IActionBar;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.handler.RHMActionBarHandler;

public class RHMActionBarFragmentActivity extends FragmentActivity implements IActionBar {

	/**
	 * Set only by the findViewUIId overloads, and shared by every method below as the first
	 * argument to the handler.
	 */
	protected RHMActionBar mActionBar;

	@Override
	public void findViewUIId(View contentView) {
		// A null content view leaves mActionBar as it was, so a bar found by an earlier call is
		// kept.
		if (contentView != null) {
			mActionBar = (RHMActionBar) contentView.findViewById(R.id.actionBar);
		}
	}

	@Override
	public void findViewUIId() {
		// Looks in the activity's own content view, so it can only find the bar after
		// setContentView has run.
		mActionBar = (RHMActionBar) findViewById(R.id.actionBar);
	}

	@Override
	public void hideLeftAndRightButton() {
		RHMActionBarHandler.hideLeftAndRightButton(mActionBar);
	}

	@Override
	public void showActionBarProgress(boolean isShowProgress) {
		RHMActionBarHandler.showActionBarProgress(mActionBar, isShowProgress);
	}

	@Override
	public ProgressBar getActionBarProgress() {
		return RHMActionBarHandler.getActionBarProgress(mActionBar);
	}

	@Override
	public void updateActionBar(String actionBarTitle, boolean isMarquee) {
		RHMActionBarHandler.updateActionBar(mActionBar, actionBarTitle, isMarquee);
	}

	@Override
	public void updateActionBar(boolean isActionBarDoneShow) {
		RHMActionBarHandler.updateActionBar(mActionBar, isActionBarDoneShow);
	}

	@Override
	public void updateActionBar(String actionBarDoneTitle,
			View.OnClickListener actionBarDoneClick) {
		RHMActionBarHandler.updateActionBar(mActionBar, actionBarDoneTitle, actionBarDoneClick);
	}

	@Override
	public void updateActionBar(int actionBarDoneTitle, OnClickListener actionBarDoneClick) {
		RHMActionBarHandler.updateActionBar(mActionBar, actionBarDoneTitle, actionBarDoneClick);
	}

	@Override
	public void updateActionBar(String actionBarTitle) {
		RHMActionBarHandler.updateActionBar(mActionBar, actionBarTitle);
	}

	@Override
	public Button getActionBarRightText() {
		return RHMActionBarHandler.getActionBarRightText(mActionBar);
	}

	@Override
	public void initiateActionBar(int title, int btnTitle, int image, View.OnClickListener onBackClick,
			View.OnClickListener imageClickListener, View.OnClickListener rightClickListener) {
		// The back listener is swapped for defaultBack here when null, before the handler receives
		// it.
		RHMActionBarHandler.initiateActionBar(mActionBar, title, btnTitle, image, getBackClick(onBackClick), imageClickListener, rightClickListener);
	}

	@Override
	public void initiateActionBar(String title, int rightTextId, View.OnClickListener onBackClick,
			View.OnClickListener rightClickListener) {
		RHMActionBarHandler.initiateActionBar(mActionBar, title, rightTextId, getBackClick(onBackClick), rightClickListener);

	}

	@Override
	public void updateActionBarLeft(boolean isLeftShow) {
		RHMActionBarHandler.updateActionBarLeft(mActionBar, isLeftShow);
	}

	@Override
	public void initiateActionBar(int title, int rightTextId, View.OnClickListener onBackClick,
			View.OnClickListener rightClickListener) {
		// Same as the String-title overload above but with an int title, and with the same
		// null-to-default back swap.
		RHMActionBarHandler.initiateActionBar(mActionBar, title, rightTextId, getBackClick(onBackClick), rightClickListener);
	}

	@Override
	public void initiateActionBar(int title, int image, int btnImage, int btnTitle,
			View.OnClickListener onBackClick, View.OnClickListener imageLeftClick,
			View.OnClickListener btnImageClick, View.OnClickListener btnTitleClick) {
		// Unlike the other initiate overloads, onBackClick is passed as given here. A null stays
		// null and is not swapped for the back-press listener.
		RHMActionBarHandler.initiateActionBar(mActionBar, title, image, btnImage, btnTitle,
				onBackClick, imageLeftClick, btnImageClick, btnTitleClick);
	}

	@Override
	public void initiateActionBarDrawable(int title, int image, View.OnClickListener onBackClick,
			View.OnClickListener rightClickListener) {
		// The back listener gets the same null-to-default swap as in the initiate overloads.
		RHMActionBarHandler.initiateActionBarDrawable(mActionBar, title, image, getBackClick(onBackClick), rightClickListener);
	}

	@Override
	public void updateLeftBackListener(View.OnClickListener onBackClick) {
		// Passing null still leaves a working back button, because getBackClick turns it into
		// defaultBack rather than clearing the listener.
		RHMActionBarHandler.updateLeftBackListener(mActionBar, getBackClick(onBackClick));
	}

	@Override
	public void showRightButtonImage(boolean isShow) {
		RHMActionBarHandler.showRightButtonImage(mActionBar, isShow);
	}

	@Override
	public void showRightButtonText(boolean isShow) {
		RHMActionBarHandler.showRightButtonText(mActionBar, isShow);
	}

	@Override
	public void showLeftIconDefault() {
		RHMActionBarHandler.showLeftIconDefault(mActionBar);
	}

	@Override
	public void showLeftIconRed(boolean isEnable) {
		RHMActionBarHandler.showLeftIconRed(mActionBar, isEnable);
	}

	/**
	 * Built once per activity instance and reused, so every null back listener across all calls
	 * resolves to this same object. It calls onBackPressed on the enclosing activity, so tapping
	 * the bar's back control acts as the back key does.
	 */
	private final OnClickListener defaultBack = new OnClickListener() {

		@Override
		public void onClick(View view) {
			RHMActionBarFragmentActivity.this.onBackPressed();
		}
	};

	/**
	 * Declared final so subclasses cannot change the substitution. For example, getBackClick(null)
	 * returns defaultBack, while getBackClick(l) returns l itself.
	 */
	@Override
	public final OnClickListener getBackClick(OnClickListener listener) {
		return listener == null ? defaultBack : listener;
	}

	@Override
	public TextView getTitleTextView() {
		return RHMActionBarHandler.getTitleTextView(mActionBar);
	}

	@Override
	public int getIconType() {
		// Hands back whatever value the handler reports for the current bar, with no change made
		// here.
		return RHMActionBarHandler.getIconType(mActionBar);
	}

	@Override
	public void showDeleteState(boolean isDelete) {
		RHMActionBarHandler.showDeleteState(mActionBar, isDelete);
	}

	@Override
	public void updateDefaultButton() {
		RHMActionBarHandler.updateDefaultButton(mActionBar);
	}

	@Override
	public void updateDefaultRedIcon() {
		RHMActionBarHandler.updateDefaultRedIcon(mActionBar);
	}

	@Override
	public void updateLowLine() {
		RHMActionBarHandler.updateLowLine(mActionBar);
	}

	@Override
	public void updateHighLine() {
		RHMActionBarHandler.updateHighLine(mActionBar);
	}

	@Override
	public void updateTitle(String title) {
		// Only forwards the title; a call before findViewUIId passes a null bar to the handler, as
		// every method here does.
		RHMActionBarHandler.updateTitle(mActionBar, title);
	}
}
