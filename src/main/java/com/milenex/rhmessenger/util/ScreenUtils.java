/*
 * Holds display values read once, when the eagerly created singleton is built. Orientation,
 * density and dpi are plain copies that change only through the setters. isPortrait and the
 * getters return those copies, while the conversion methods read resources on each call.
 */
package com.milenex.rhmessenger.util;

import android.content.res.Configuration;
import android.util.DisplayMetrics;

import com.milenex.inphochat.utils.ContextUtils;

public class ScreenUtils {

	private static ScreenUtils instance = new ScreenUtils();

	private int orientation;
	private float density;
    private int dpi;

    private DisplayMetrics displayMetrics;

	public ScreenUtils() {
        displayMetrics = ContextUtils.getContext().getResources().getDisplayMetrics();
		this.setDensity(ContextUtils.getContext().getResources()
				.getDisplayMetrics().density);
        this.setDpiNumber(ContextUtils.getContext().getResources().getDisplayMetrics().densityDpi);
		this.setOrientation(ContextUtils.getContext().getResources()
				.getConfiguration().orientation);
	}

	public static ScreenUtils getInstance() {
		return instance;
	}

	public boolean isPortrait() {
		return (this.orientation == Configuration.ORIENTATION_PORTRAIT);
	}

	/*
	 * Converts px dimension to dps dimension.
	 */
	public int pxToDp( int dimensionPx ) {

        // The argument is a dimension resource id. getDimension yields its pixel size, truncated
        // to int, which is then divided by xdpi/160; for example, 48 px at xdpi 320 gives
        // Math.round(48 / 2.0) = 24.
        int dp = (int)ContextUtils.getContext().getResources().getDimension(dimensionPx);
        dp = Math.round(dp / (displayMetrics.xdpi / DisplayMetrics.DENSITY_DEFAULT));

        return dp;
    }

    /*
     * Converts dps dimension to px dimension.
     */
    public int dpToPx( int dimensionDp ) {

        // The argument is a dimension resource id, and its pixel size is returned rounded: 10.6 px
        // becomes 11. getDimension has already applied density scaling.
        return Math.round(ContextUtils.getContext().getResources().getDimension(dimensionDp));
	}
	
	public int convertDpToPixel(float dp) {
		DisplayMetrics metrics = ContextUtils.getContext().getResources().getDisplayMetrics();
		// Scales by densityDpi/160 and truncates: 10 dp at 240 dpi gives 15 px, and 10.5 dp gives
		// 15.75, returned as 15.
		float fpixels = dp * (metrics.densityDpi / 160.0F);
		return (int) fpixels;
	}
	
	/**
	 * @return the density
	 */
	public float getDensity() {
		return density;
	}

	/**
	 * @param density
	 *            the density to set
	 */
	public void setDensity(float density) {
		this.density = density;
	}

	/**
	 * @return dpi number
	 */
	public int getDpiNumber() {
		return dpi;
	}

	/**
	 * @param dpi number
	 */
	public void setDpiNumber(int dpi) {
		this.dpi = dpi;
	}

	/**
	 * @return the orientation
	 */
	public int getOrientation() {
		return orientation;
	}

	/**
	 * @param orientation
	 *            the orientation to set
	 */
	public void setOrientation(int orientation) {
		this.orientation = orientation;
	}
}
