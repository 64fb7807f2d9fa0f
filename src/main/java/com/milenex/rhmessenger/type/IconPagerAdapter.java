package com.milenex.rhmessenger.type;

import android.graphics.drawable.Drawable;

public interface IconPagerAdapter {
    
    /**
     * Get icon representing the page at {@code index} in the adapter.
     */
	int getIconResId(int index);
    Drawable getIconDrawable(int index);
 
    int getCount();
}
