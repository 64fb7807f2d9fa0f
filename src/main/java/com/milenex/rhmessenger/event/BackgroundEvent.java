package com.milenex.rhmessenger.event;

import android.graphics.drawable.Drawable;
import android.view.View;

/**
 * Sets a view's background drawable; null removes it.
 */
public class BackgroundEvent {

    @SuppressWarnings("deprecation")
    public static void setBackgroundDrawable(View view, Drawable drawable) {
        if (view != null) {
            view.setBackgroundDrawable(drawable);
        }
    }
}
