/*
 * Static helpers that forward calls to an RHMActionBar, so screens can change its title, buttons,
 * icons and progress bar without touching the bar directly. Most helpers first check for a null
 * bar and then do nothing. Overloads taking resource IDs turn them into strings through the bar's
 * own Resources and then call the matching String overload. The initiateActionBar overloads choose
 * by subtype: the listing and channel variants act only when the bar is an RHMActionBarListing or
 * an RHMActionBarChannel, and otherwise leave it untouched. getActionBarProgress and the
 * initiateActionBar overload that takes an int title ID read from the bar without a null check, so
 * callers must pass a non-null bar to them.
 */
package com.milenex.rhmessenger.widget.handler;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milenex.rhmessenger.listener.IRHMActionBarDelete;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.RHMActionBarChannel;
import com.milenex.rhmessenger.widget.RHMActionBarListing;

public class RHMActionBarHandler {
	
	/*
	 * Hide 'Left' and 'Right' Button.
	 * */
	public static void hideLeftAndRightButton(RHMActionBar mActionBar){
		// A null bar makes this a no-op; the same guard is used by most helpers below.
		if(mActionBar != null){
			mActionBar.removeLeftAndRightPadding();
		}	
	}
	
	/*
	 * Show/Hide Progress Bar by giving visibility.
	 * */
	public static void showActionBarProgress(RHMActionBar mActionBar, boolean show){
		if(mActionBar != null){
			// False maps to GONE rather than INVISIBLE, so the hidden progress bar also frees its
			// layout space.
			mActionBar.setProgressVisibility(show ?View.VISIBLE :View.GONE);
		}
	}
	
	public static ProgressBar getActionBarProgress(RHMActionBar mActionBar){
		// Requires a non-null bar, since there is no guard here.
		return mActionBar.getProgressBar();
	}
	
	
	/*
	 * Update ActionBar by giving 'State' String.
	 * */
	public static void updateActionBar(RHMActionBar mActionBar
			, String state
			, boolean enable){
		if(mActionBar != null){
			mActionBar.updateState(state
					, enable);
		}
	}
	
	
	/*
	 * Enabled 'Right' Button.
	 * */
	public static void updateActionBar(RHMActionBar mActionBar
			, boolean enable){
		if(mActionBar != null){
			mActionBar.updateRightText(enable);
		}
	}
	/*
	 * Update 'Right' Button.
	 * Give 'Text' and 'onClickListener'
	 * */
	public static void updateActionBar(RHMActionBar mActionBar
			, String right
			, View.OnClickListener onRightClick){
		if(mActionBar != null){
			mActionBar.updateRightClick(right
					, onRightClick);
		}
	}
	/*
	 * Update 'Right' Button.
	 * Give 'Text' by resources ID and 'onClickListener'
	 * */
	public static void updateActionBar(RHMActionBar mActionBar
			, int rightID
			, View.OnClickListener onRightClick){
		if(mActionBar != null){
			// The string ID is resolved through the bar's Resources, then passed to the
			// String/listener overload, which does the update.
			updateActionBar(mActionBar
					, mActionBar.getResources().getString(rightID), onRightClick);
		}
	}
	
	/*
	 * Update 'Title'
	 * */
	public static void updateActionBar(RHMActionBar mActionBar
			, String title){
		if(mActionBar != null){
			mActionBar.updateTitle(title);
		}
	}
	
	/*
	 * Get 'Right' Button as Button
	 * */
	public static Button getActionBarRightText(RHMActionBar mActionBar){
		// Returns null for a null bar instead of throwing.
		return mActionBar == null ?null
				: mActionBar.getButtonRightText();
	}
	
	public static void initiateActionBar(RHMActionBar mActionBar
			, int titleID
			, int rightID
			, int icon
			, View.OnClickListener onLeftClickListener
			, View.OnClickListener onTitleClickListener
			, View.OnClickListener onRightClickListener){
		
		// Runs only for RHMActionBarListing bars; instanceof is false for null, so any other bar
		// is left as it is.
		if(mActionBar != null
				&& mActionBar instanceof RHMActionBarListing){
			((RHMActionBarListing) mActionBar).initiateContent(titleID
					, rightID
					, icon
					, onLeftClickListener
					, onTitleClickListener
					, onRightClickListener);
		}
	}
	public static void initiateActionBar(RHMActionBar mActionBar
			, int titleID 
			, int rightID
			, int icon
			, int deleteID
			, View.OnClickListener onLeftClickListener
			, View.OnClickListener onTitleClickListener
			, View.OnClickListener onRightClickListener
			, View.OnClickListener onImageClickListener){
		// Told apart from the listing overload by the extra deleteID and image listener, and acts
		// only on RHMActionBarChannel bars.
		if(mActionBar != null
				&& mActionBar instanceof RHMActionBarChannel){
			((RHMActionBarChannel) mActionBar).initiateContent(titleID
					, rightID, icon
					, deleteID
					, onLeftClickListener
					, onTitleClickListener
					, onRightClickListener
					, onImageClickListener);
		}
	}
	
	public static void initiateActionBar(RHMActionBar mActionBar
			, String title
			, int rightID
			, View.OnClickListener onBackClickListener
			, View.OnClickListener onRightClickListener){
		if(mActionBar != null){
			// A rightID of 0 means no right text: null is passed instead of looking it up, since 0
			// is not a valid resource ID.
			mActionBar.initiateContent(title
					, rightID == 0 ?null : mActionBar.getResources().getString(rightID)
					, onBackClickListener
					, onRightClickListener);
		}
	}
	
	public static void updateActionBarLeft(RHMActionBar mActionBar
			, boolean enable){
		if(mActionBar != null){
			mActionBar.updateLeftClick(enable);
		}
	}
	
	public static void initiateActionBar(RHMActionBar mActionBar
			, int titleID
			, int rightID
			, View.OnClickListener onBackClickListener
			, View.OnClickListener onRightClickListener){
		// The title is resolved before the called overload checks for null, so mActionBar must be
		// non-null; a rightID of 0 still gives no right text.
		initiateActionBar(mActionBar
				, mActionBar.getResources().getString(titleID)
				, rightID
				, onBackClickListener
				, onRightClickListener);
	}
	
	public static void initiateActionBarDrawable(RHMActionBar mActionBar
			, int titleID
			, int drawableID
			, View.OnClickListener onBackClickListener
			, View.OnClickListener onRightClickListener){
		if(mActionBar != null){
			// The drawable ID goes to an int overload of initiateContent as it is, with no 0
			// check.
			mActionBar.initiateContent(mActionBar.getResources().getString(titleID)
					, drawableID
					, onBackClickListener
					, onRightClickListener);
		}
	}
	
	public static void updateLeftBackListener(RHMActionBar mActionBar
			, View.OnClickListener onBackClickListener){
		if(mActionBar != null){
			mActionBar.updateBackClick(onBackClickListener);
		}
	}
	
	public static void showRightButtonImage(RHMActionBar mActionBar, boolean show){
		if(mActionBar != null){
			mActionBar.showRightButtonImage(show);
		}
	}
	public static void showRightButtonText(RHMActionBar mActionBar, boolean show){
		if(mActionBar != null){
			mActionBar.showRightButtonText(show);
		}
	}
	public static void showLeftIconDefault(RHMActionBar mActionBar){
		if(mActionBar != null){
			mActionBar.updateDefaultButton();
		}
	}
	public static TextView getTitleTextView(RHMActionBar mActionBar){
		return mActionBar == null ? null
				:mActionBar.getTitle();
	}
	
	public static void showLeftIconRed(RHMActionBar mActionBar, boolean show){
		if(mActionBar != null){
			// True opens the red left icon and false closes it; the bar itself decides what each
			// state looks like.
			if(show){
				mActionBar.updateRedButtonOpen();
			}else{
				mActionBar.updateRedButtonClose();
			}
		}
	}
	
	public static int getIconType(RHMActionBar mActionBar){
		// A null bar reports BACK_DEFAULT so callers always get a usable type.
		return mActionBar == null ? RHMActionBar.BACK_DEFAULT
				: mActionBar.getType();
	}
	
	public static void showDeleteState(RHMActionBar mActionBar, boolean show){
		// Acts only when the bar also implements IRHMActionBarDelete; other bars ignore the delete
		// state.
		if(mActionBar != null
				&& mActionBar instanceof IRHMActionBarDelete){
			mActionBar.onDeleteState(show);
		}
	}
	
	/**
	 * Same call as showLeftIconDefault; both restore the bar's default left button.
	 */
	public static void updateDefaultButton(RHMActionBar mActionBar){
		if(mActionBar != null){
			mActionBar.updateDefaultButton();
		}
	}
	public static void updateDefaultRedIcon(RHMActionBar mActionBar){
		if(mActionBar != null){
			mActionBar.updateDefaultRedIcon();
		}
	}
	public static void updateLowLine(RHMActionBar mActionBar){
		if(mActionBar != null){
			mActionBar.updateLowLine();
		}
	}
	public static void updateHighLine(RHMActionBar mActionBar){
		if(mActionBar != null){
			mActionBar.updateHighLine();
		}
	}
	
	/**
	 * Same effect as the title-only updateActionBar overload.
	 */
	public static void updateTitle(RHMActionBar mActionBar, String title){
		if(mActionBar != null){
			mActionBar.updateTitle(title);
		}
	}
}
