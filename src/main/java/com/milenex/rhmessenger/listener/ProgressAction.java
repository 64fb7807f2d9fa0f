package com.milenex.rhmessenger.listener;

import android.app.Activity;

/**
 * Common interface when performing some action on data
 * 
 *
 */

public interface ProgressAction {
	
	/**
	 * dismissProgress takes no argument, so the implementer must hold on to whatever showProgress
	 * opened.
	 */
	public void showProgress(Activity context);
	
	public void dismissProgress();

}
