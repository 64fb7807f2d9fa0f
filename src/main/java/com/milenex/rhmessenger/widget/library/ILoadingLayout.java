package com.milenex.rhmessenger.widget.library;

import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

/**
 * 
 * Interface that defines an Loading Layout.
 * 
 * @hide
 */
public interface ILoadingLayout {

	/**
	 * Set the label displayed to the user for when the View is in the
	 * 'refreshing' state
	 * 
	 * @param refreshingLabel
	 *            - Label to set
	 */
	public void setRefreshingLabel(CharSequence refreshingLabel);

	/**
	 * Set the label displayed to the user for when the the user has let go but is
	 * waiting for the Refresh.
	 * 
	 * @param releaseLabel
	 *            - Label to set
	 */
	public void setReleaseLabel(CharSequence releaseLabel);

	/**
	 * Set the label displayed to the user for when the Layout is in the
	 * 'Pull to Refresh' state.
	 * 
	 * @param pullLabel
	 *            - Label to set
	 */
	public void setPullLabel(CharSequence pullLabel);

	/**
	 * Set the label displayed to the user showing the last update.
	 * 
	 * @param lastUpdatedLabel
	 *            - Label to set
	 */
	public void setLastUpdatedLabel(CharSequence lastUpdatedLabel);

	/**
	 * Set the typeface used for the text shown in the loading layout.
	 */
	public void setTextTypeface(Typeface tf);

	/**
	 * Set the drawable used in the loading layout.
	 * 
	 * @param drawable
	 *            - Drawable to display
	 */
	public void setLoadingDrawable(Drawable drawable);

}
