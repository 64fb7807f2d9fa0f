/*
 * Contract for a screen's custom action bar: finding its views, building it with a title, buttons
 * and click listeners, and then switching button, icon, progress and delete-mode states.
 * SubscriptionFragment builds its bar with the eight-argument initiateActionBar, then calls
 * updateDefaultRedIcon and updateHighLine, and later switches delete mode with showDeleteState.
 */
package com.milenex.rhmessenger.listener;

import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * Interface for initiate actionbar
 *
 */

public interface IActionBar {

    public void findViewUIId();

    /**
     * SubscriptionFragment's findViewUIId override calls this with its inflated view.
     */
    public void findViewUIId(View mView);

    /**
     * The listener order is left image, right image, right text, then delete; SubscriptionFragment
     * depends on this order to map its four click handlers.
     */
    public void initiateActionBar(int titleInt, final int rightTextInt, final int rightImageInt, final int deleteInt, final View.OnClickListener leftImageAction, final View.OnClickListener rightImageAction, final View.OnClickListener rightTextAction, final View.OnClickListener deleteAction);

    public void initiateActionBar(int titleInt, final int rightTextInt, final int rightImageInt, final View.OnClickListener leftImageAction, final View.OnClickListener rightImageAction, final View.OnClickListener rightTextAction);

    public void initiateActionBar(int titleInt, final int rightTextInt, final View.OnClickListener leftImageAction, final View.OnClickListener rightImageAction);

    public void initiateActionBar(String titleStr, final int rightTextInt, final View.OnClickListener leftImageAction, final View.OnClickListener rightImageAction);

    public void initiateActionBarDrawable(int titleInt, int rightImageInt, View.OnClickListener leftImageAction, View.OnClickListener rightImageAction);

    public void updateTitle(String value);

    public void updateActionBar(boolean enable);

    public void updateActionBar(String title, boolean enable);

    public void updateActionBarLeft(boolean value);

    public void updateActionBar(String title, View.OnClickListener action);

    public void updateActionBar(String title);

    public void updateActionBar(int icon, View.OnClickListener action);

    public void updateDefaultButton();

    public void updateDefaultRedIcon();

    public void updateHighLine();

    public void updateLowLine();


    public void updateLeftBackListener(final View.OnClickListener click);

    public void showLeftIconRed(boolean value);

    public void showLeftIconDefault();

    public void showRightButtonImage(boolean value);

    public void showRightButtonText(boolean value);

    public View.OnClickListener getBackClick(final View.OnClickListener doBackAction);

    public Button getActionBarRightText();

    public ProgressBar getActionBarProgress();

    public void hideLeftAndRightButton();

    public TextView getTitleTextView();

    /**
     * SubscriptionFragment calls this from setDeleteAccess with its isDelete flag.
     */
    public void showDeleteState(boolean value);

    /**
     * SubscriptionFragment compares this with RHMActionBar.BACK_DEFAULT to decide whether back
     * ends delete mode.
     */
    public int getIconType();

    public void showActionBarProgress(boolean value);
}
