/*
 * Builds horizontal slide animations measured in parent widths: 1.0 is one width to the right,
 * -1.0 one to the left, and 0 the normal place. Each call returns a new Animation.
 */
package com.milenex.rhmessenger.util;

import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Horizontal slide animations for view flippers, each moving one full width.
 */
public class AnimationUtils {

    private static final long DURATION = 500;

    public static Animation inFromRightAnimation() {
        // Starts one parent width to the right and ends in place; paired with outToLeftAnimation
        // it moves two views together.
        return slide(1.0f, 0.0f);
    }

    public static Animation outToLeftAnimation() {
        return slide(0.0f, -1.0f);
    }

    public static Animation inFromLeftAnimation() {
        return slide(-1.0f, 0.0f);
    }

    public static Animation outToRightAnimation() {
        return slide(0.0f, 1.0f);
    }

    private static Animation slide(float fromX, float toX) {
        Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, fromX,
                Animation.RELATIVE_TO_PARENT, toX, Animation.RELATIVE_TO_PARENT, 0.0f,
                Animation.RELATIVE_TO_PARENT, 0.0f);
        // Lasts 500 ms with acceleration, so the slide starts slowly and ends fast.
        animation.setDuration(DURATION);
        animation.setInterpolator(new AccelerateInterpolator());
        return animation;
    }
}
