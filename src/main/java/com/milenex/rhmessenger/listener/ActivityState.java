/*
 * Contract for writing state into a Bundle and reading it back.
 */
package com.milenex.rhmessenger.listener;

import android.os.Bundle;

public interface ActivityState {
	
    public  Bundle saveState(Bundle bundle);

	public void restoreState(Bundle bundle);
}
