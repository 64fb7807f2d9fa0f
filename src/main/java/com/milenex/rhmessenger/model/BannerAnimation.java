package com.milenex.rhmessenger.model;

import android.graphics.drawable.AnimationDrawable;

/**
 * The frames of one promotion banner, played by BannerPager.
 */
public class BannerAnimation extends AnimationDrawable {
}
