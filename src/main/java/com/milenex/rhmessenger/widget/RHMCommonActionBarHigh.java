/*
 * Same action bar as its parent, but inflated from the taller layout; only getLayoutID changes,
 * and the parent constructor picks it up.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;

import com.milenex.rhmessenger.R;

public class RHMCommonActionBarHigh extends RHMCommonActionBar {

	public RHMCommonActionBarHigh(Context context) {
		super(context, null);
	}
	
	public RHMCommonActionBarHigh(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    
    @Override
    public int getLayoutID() {
        return R.layout.ui_action_bar_high;
    }
    
	
}
