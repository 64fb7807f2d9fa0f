package com.milenex.rhmessenger.util;

import com.milenex.inphochat.utils.ContextUtils;

/**
 * Swipe settings shared by the swipe lists. Modes and actions use the SwipeListView codes
 * (mode 0 none, 3 left; action 0 reveal, 3 none). Offsets are in dp: a left swipe leaves all but
 * the delete button's width of the row visible.
 */
public class SettingsManager {

    private static final SettingsManager instance = new SettingsManager();

    /**
     * Width in dp of the button a left swipe reveals.
     */
    private static final float REVEAL_WIDTH_DP = 80f;

    private int swipeMode = 3;
    private int swipeActionLeft = 0;
    private final int swipeActionRight = 3;
    private final long swipeAnimationTime = 0;
    private final float swipeOffsetRight = 0;
    private final boolean swipeOpenOnLongPress = false;

    public static SettingsManager getInstance() {
        return instance;
    }

    public int getSwipeMode() {
        return swipeMode;
    }

    public void setSwipeMode(int swipeMode) {
        this.swipeMode = swipeMode;
    }

    public int getSwipeActionLeft() {
        return swipeActionLeft;
    }

    public void setSwipeActionLeft(int swipeActionLeft) {
        this.swipeActionLeft = swipeActionLeft;
    }

    public int getSwipeActionRight() {
        return swipeActionRight;
    }

    public float getSwipeOffsetLeft() {
        android.util.DisplayMetrics metrics = ContextUtils.getContext().getResources().getDisplayMetrics();
        float widthDp = metrics.widthPixels / metrics.density;
        return Math.max(0f, widthDp - REVEAL_WIDTH_DP);
    }

    public float getSwipeOffsetRight() {
        return swipeOffsetRight;
    }

    public long getSwipeAnimationTime() {
        return swipeAnimationTime;
    }

    public boolean isSwipeOpenOnLongPress() {
        return swipeOpenOnLongPress;
    }
}
