package com.milenex.rhmessenger.listener;

import android.os.Bundle;

/**
 * Fragment listener to deal with Tabfragment activity to update view and bind
 * data with UINotify and TabFragmentActivity
 * 
 */

public interface FragmentListener {

	/**
	 * Both callbacks pass their data as a Bundle, one for updates and one for thread deletion.
	 */
	public void onFragmentCallBack(Bundle bundle);

	public void onDeleteThread(Bundle bundle);

}
