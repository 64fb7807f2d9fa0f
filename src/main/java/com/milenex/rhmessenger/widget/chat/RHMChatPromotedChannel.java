/*
 * Shows a promoted channel message as a chat row. Construction inflates the subclass's layout and
 * finds the PromotedChannelChatView. initiateContent then hands that view the packet ID and
 * ChannelMessage and places the time through an RHMChatTime supplied by the caller. Because the
 * time view is not created here, font size, visibility and detach calls reach it only after
 * initiateContent. Click, long-click and highlight listeners are forwarded to the inner channel
 * view.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.widget.PromotedChannelChatView;

public abstract class RHMChatPromotedChannel  extends RelativeLayout implements RHMChatDefaultInterface,
        RHMChatFontSizeInterface, RHMChatMessageInterface {

    private PromotedChannelChatView mChannel;
    private ChannelMessage mData;
    private RHMChatTime mTime;
    private ChatStateData mChatStateData;

    public RHMChatPromotedChannel(Context context) {
        super(context, null);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatPromotedChannel(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * Runs from the constructors before any subclass constructor body, so getLayoutID must not
     * depend on subclass fields. In the layout editor it is skipped, which leaves mChannel null.
     */
    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(getLayoutID(), this, true);
        mChannel = (PromotedChannelChatView) view.findViewById(R.id.promoted_channel_view);
    }

    /**
     * Must run on a view built outside edit mode, because mChannel is used here without a null
     * check. setChatTime receives this view, false and the state data.
     */
    public void initiateContent(String packetID, ChannelMessage data, ChatStateData stateData,
                                   RHMChatTime timeMulti) {
        mData = data;
        mChatStateData = stateData;
        mTime = timeMulti;
        mChannel.setContent(packetID, mData);
        mTime.setChatTime(this, false, mChatStateData);
    }

    public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight highLight) {
        if (mChannel != null) {
            mChannel.setOnBubbleHighlight(highLight);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        ViewEvent.bindClick(l, mChannel);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mChannel);
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public Drawable getTimeBackDrawble() {
        return null;
    }

    @Override
    public void updateFontSize(float fontSize) {
        if (mTime != null) {
            mTime.updateFontSize(fontSize);
        }
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }

    /**
     * Drops the data and state references and detaches both children. mTime and mChannel stay set,
     * so the null guards in the other methods still pass afterwards.
     */
    @Override
    public void detach() {
        mChatStateData = null;
        if (mChannel != null) {
            mChannel.detach();
        }
        mData = null;
        if (mTime != null) {
            mTime.detach();
        }
    }

    @Override
    public void hideTime() {
        if (mTime != null) {
            mTime.setVisibility(GONE);
        }
    }

    @Override
    public void showTime() {
        if (mTime != null) {
            mTime.setVisibility(VISIBLE);
        }
    }
}
