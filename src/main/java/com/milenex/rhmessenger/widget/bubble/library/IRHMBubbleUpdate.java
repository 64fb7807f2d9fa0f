/*
 * Contract for bubble views: init binds the child views, initiateContent supplies message data and
 * display options, updateContent refreshes the children, and the other methods report layout,
 * background and bubble visibility.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.milenex.rhmessenger.listener.IRHMActionBar;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;

public interface IRHMBubbleUpdate {
    void init(Context context);
    void initiateContent(boolean isShowHeader, String fontSize, boolean isDelete, IRHMActionBar<ChattingData> action, ChattingData data, ChatUtils.ChatViewType type);
    void updateContent();
    Drawable getBackgroundDrawable();
    int getBubbleLayout();
    boolean isBubbleShown();
}
