/*
 * Configures the base action bar with the listing layout, plus a setup method that sets the title,
 * back handler, right-hand text action and image action.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.milenex.rhmessenger.R;

public class RHMActionBarListing extends RHMActionBar {

    public RHMActionBarListing(Context context) {
        super(context, null);
    }

    public RHMActionBarListing(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    public int getLayoutID() {
        return R.layout.ui_action_bar_listing;
    }

    public void initiateContent(int titleID,
            int rightID, int imageID, View.OnClickListener backClick, View.OnClickListener imageClick,
            View.OnClickListener rightClick) {
        updateTitle(getResources().getString(titleID));
        // jid and chatViewType are cleared before updateState, so that call runs with no chat
        // context left over from earlier use.
        this.jid = null;
        this.chatViewType = null;
        updateState();
        updateBackClick(backClick);
        updateRightClick(rightID, rightClick);
        updateRightImageClick(imageID, imageClick, true);
        showRightClickImage();
        showRightClickText();
    }
}
