/*
 * Gives fragments one set of action bar operations by holding the RHMActionBar found in their
 * layout and handing it, with the call's arguments, to the static methods of RHMActionBarHandler.
 * The bar stays null until findViewUIId(View) finds the actionBar id in an inflated view, and
 * findViewUIId() drops it again, so the delegating calls depend on that lookup having run first.
 * Back-button listeners given to the initiate methods and to updateLeftBackListener go through
 * getBackClick, which swaps a null listener for one that triggers the host activity's back
 * handling.
 */
package com.milenex.rhmessenger.fragments;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.IActionBar;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.handler.RHMActionBarHandler;

public class RHMActionBarFragment extends Fragment implements IActionBar {
	/**
	 * Shared with subclasses. It is set only by the findViewUIId overloads and is passed unchanged
	 * as the first argument of every handler call.
	 */
	protected RHMActionBar mActionBar;

	/**
	 * Fallback back action used when a caller supplies no listener. It checks getActivity()
	 * because a click can arrive after the fragment has left its activity, and in that case it
	 * does nothing.
	 */
	private final View.OnClickListener defaultBack = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			if (getActivity() != null){
				getActivity().onBackPressed();
			}
		}
	};
	/**
	 * Looks up the bar by R.id.actionBar inside the given view. A null view leaves the current
	 * bar, possibly null, in place.
	 */
	@Override
	public void findViewUIId(View view) {
		if (view != null){
			mActionBar = (RHMActionBar) view.findViewById(R.id.actionBar);	
		}				
	}

	/**
	 * Clears the bar reference, so later delegating calls pass null to the handler until
	 * findViewUIId(View) runs again. Subclasses override this to bind their own views.
	 */
	@Override
	public void findViewUIId() {
		mActionBar = null;
		
	}

	@Override
	public void hideLeftAndRightButton() {
		RHMActionBarHandler.hideLeftAndRightButton(mActionBar);
	}

	@Override
	public void showActionBarProgress(boolean isshow) {
		RHMActionBarHandler.showActionBarProgress(mActionBar, isshow);
	}

	@Override
	public ProgressBar getActionBarProgress() {
		return RHMActionBarHandler.getActionBarProgress(mActionBar);
	}

	@Override
	public void updateActionBar(String string, boolean isBackEnable) {
		RHMActionBarHandler.updateActionBar(mActionBar, string, isBackEnable);
		
	}
	@Override
	public void updateActionBar(boolean isBackEnable) {
		RHMActionBarHandler.updateActionBar(mActionBar, isBackEnable);
		
	}

	@Override
	public void updateActionBar(String right, View.OnClickListener onRightClick) {
		RHMActionBarHandler.updateActionBar(mActionBar, right, onRightClick);
		
	}

	@Override
	public void updateActionBar(int idRight, View.OnClickListener onRightClick) {
		RHMActionBarHandler.updateActionBar(mActionBar, idRight, onRightClick);
		
	}

	@Override
	public void updateActionBar(String title) {
		RHMActionBarHandler.updateActionBar(mActionBar, title);
		
	}

	@Override
	public Button getActionBarRightText() {
		return RHMActionBarHandler.getActionBarRightText(mActionBar);
	}

	/**
	 * Every initiate overload and initiateActionBarDrawable routes onBackClick through
	 * getBackClick, so passing null yields the activity's back behaviour rather than no listener.
	 */
	@Override
	public void initiateActionBar(int idTitle, int imageId, int backImageId, View.OnClickListener onBackClick, View.OnClickListener onRightClick, View.OnClickListener onRightImageClick) {
		RHMActionBarHandler.initiateActionBar(mActionBar, idTitle, imageId, backImageId, getBackClick(onBackClick), onRightClick, onRightImageClick);
		
	}

	@Override
	public void initiateActionBar(String title, int idRight, View.OnClickListener onBackClick, View.OnClickListener onRightClick) {
		RHMActionBarHandler.initiateActionBar(mActionBar, title, idRight, getBackClick(onBackClick), onRightClick);
		
	}
	
	@Override
	public void updateActionBarLeft(boolean isBackEnable) {
		RHMActionBarHandler.updateActionBarLeft(mActionBar, isBackEnable);
		
	}

	@Override
	public void initiateActionBar(int titleResID, int rightString, View.OnClickListener onBackClick, View.OnClickListener onRightClick) {
		RHMActionBarHandler.initiateActionBar(mActionBar, titleResID, rightString, getBackClick(onBackClick), onRightClick);
		
	}

	@Override
	public void initiateActionBar(int titleResID, int rightImage, int deleteImageId, int warningImageId, View.OnClickListener onBackClick, View.OnClickListener onRightClick, View.OnClickListener onDeleteCLick, View.OnClickListener onWarningClick) {
		// This overload passes onBackClick through getBackClick, so a null here is
		// replaced by defaultBack.
		RHMActionBarHandler.initiateActionBar(mActionBar, titleResID, rightImage, deleteImageId, warningImageId, getBackClick(onBackClick), onRightClick, onDeleteCLick, onWarningClick);
		
	}

	@Override
	public void initiateActionBarDrawable(int titleResID, int rightDrawable, View.OnClickListener onBackClick, View.OnClickListener onRightClick) {
		RHMActionBarHandler.initiateActionBarDrawable(mActionBar, titleResID, rightDrawable, getBackClick(onBackClick), onRightClick);
		
	}

	/**
	 * Replaces only the back listener, and null again maps to defaultBack.
	 */
	@Override
	public void updateLeftBackListener(View.OnClickListener onBackClick) {
		RHMActionBarHandler.updateLeftBackListener(mActionBar, getBackClick(onBackClick));
		
	}
	
	/**
	 * Final, so subclasses cannot change the null-to-default rule. For example, getBackClick(null)
	 * returns defaultBack, while getBackClick(x) returns x unchanged.
	 */
	@Override
	public final View.OnClickListener getBackClick(View.OnClickListener listener){
		return listener == null ? defaultBack : listener;
	}

	@Override
	public void showRightButtonImage(boolean show) {
		RHMActionBarHandler.showRightButtonImage(mActionBar, show);
		
	}

	@Override
	public void showRightButtonText(boolean show) {
		RHMActionBarHandler.showRightButtonText(mActionBar, show);
		
	}
	
	@Override
	public void showLeftIconDefault() {
		RHMActionBarHandler.showLeftIconDefault(mActionBar);
		
	}

	@Override
	public void showLeftIconRed(boolean isRed) {
		RHMActionBarHandler.showLeftIconRed(mActionBar, isRed);
		
	}

	@Override
	public TextView getTitleTextView() {
		return RHMActionBarHandler.getTitleTextView(mActionBar);
	}

	@Override
	public int getIconType() {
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
		RHMActionBarHandler.updateTitle(mActionBar,title);
	}
}
