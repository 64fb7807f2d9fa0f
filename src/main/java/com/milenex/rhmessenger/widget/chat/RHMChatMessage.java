/*
 * Shows one text chat bubble and decides where its timestamp goes. initiateContent stores the
 * message, chat state, bubble type and a multi-line time view that the caller supplies. It then
 * fills the text view and picks a time layout: the single-line time view from the inflated layout
 * for short messages, or the caller's multi-line one for long ones, with broadcast chats handled
 * separately. Subclasses supply the text and link colours and the side-specific values. The
 * font-size, show/hide and detach calls fan out to the text view and to whichever time views
 * exist.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.model.NormalMessage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.Font;
import com.milenex.rhmessenger.widget.RHMTextView;

public abstract class RHMChatMessage extends LinearLayout implements RHMChatDefaultInterface, RHMChatFontSizeInterface, RHMChatMessageInterface {

    private RHMTextView mText;
    private NormalMessage mData;
    private RHMChatTime mTimeSingle;
    /**
     * Supplied by the caller and replaced on every initiateContent call. It is never inflated
     * here, so it stays null until content is set.
     */
    private RHMChatTime mTimeMulti;
    /**
     * Cleared by detach together with bubbleType, which makes updateLayoutTime do nothing until
     * initiateContent runs again.
     */
    private ChatStateData mTimeData;
    private ChattingData.BubbleType bubbleType;
    private boolean isTimeShown;
    
    public RHMChatMessage(Context context) {
        super(context, null);
        // Inflation is skipped in the layout editor, which leaves mText and mTimeSingle null; most
        // methods below check for that.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatMessage(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // attachToRoot is true, so the inflated views become children of this layout and the ids
        // looked up next are searched inside it.
        View view = inflater.inflate(R.layout.ui_chat_message_right, this, true);
        mText = (RHMTextView) view.findViewById(R.id.message);
        mTimeSingle = (RHMChatTime) view.findViewById(R.id.message_time_single);
    }

    public void initiateContent(NormalMessage message, ChatStateData chatStateData, boolean isTimeShownParam, ChattingData.BubbleType bubbleTypeParam, RHMChatTime mTimeMultiParam) {
        this.mTimeMulti = mTimeMultiParam;
        this.mData = message;
        this.mTimeData = chatStateData;
        this.isTimeShown = isTimeShownParam;
        this.bubbleType = bubbleTypeParam;
        updateView();
        updateLayoutTime();
    }

    /**
     * Wraps plain text in a NormalMessage typed MESSAGE_NORMAL so that both overloads share one
     * path.
     */
    public void initiateContent(String message, ChatStateData chatStateData, boolean isTimeShownParam, ChattingData.BubbleType bubbleTypeParam, RHMChatTime mTimeMultiParam) {
        NormalMessage normalMessage = new NormalMessage();
        normalMessage.setNormalMessage(message);
        normalMessage.setMessageType(NormalMessage.MESSAGE_NORMAL);
        initiateContent(normalMessage, chatStateData, isTimeShownParam, bubbleTypeParam, mTimeMultiParam);
    }

    private void updateLayoutTime() {
        // All three values must be set; otherwise the time views keep whatever visibility they
        // already had.
        if((mData != null) && (mTimeData != null) && (bubbleType != null)){
            // In a broadcast chat only ONLY_MESSAGE bubbles show a time, and any other bubble type
            // hides both time views.
            if(mTimeData.isBroadcast() == true){
                if (bubbleType.equals(ChattingData.BubbleType.ONLY_MESSAGE)) {
                    updateBroadcastTime();
                } else {
                    hideAllTime();
                }
            } else {
                updateNonBroadcastTime();
            }
        }
    }

    private void updateNonBroadcastTime() {
        if (isMessageSingleLine(this.mData)) {
            updateTimeSingle();
        } else {
            updateTimeMulti();
        }
    }

    private void updateBroadcastTime() {
        if (isMessageSingleLine(this.mData)) {
            updateTimeSingleBroadcast();
        } else {
            updateTimeMulti();
        }
    }

    /**
     * A null message, or one with neither text form, gives false. Plain text is single-line when
     * its length is at least 1 and below Font.getMaxTextViewLength(). If that limit were 30, a
     * 12-character message is single-line and an empty one is not. For emoticon text, the full
     * length minus getEmoTextLength() must stay below the limit minus 5, and the emoticon count
     * must stay below Font.getMaxEmoViewLength(). With a limit of 30, a 40-character string of
     * which 20 are emoticon text gives 20 < 25.
     */
    public boolean isMessageSingleLine(NormalMessage msg) {
        boolean result = false;
        if (msg != null) {
            if(msg.getEmoticonMessage() != null){
                int allSize = msg.getEmoticonMessage().length();
                int emoticonCount = msg.getCountEmoticon();
                int emoTextLength = msg.getEmoTextLength();
                if ((allSize - emoTextLength) < (Font.getMaxTextViewLength() - 5) 
                        && emoticonCount < Font.getMaxEmoViewLength()){
                    result = true;
                }
            } else if (msg.getNormalMessage() != null){
                int size = msg.getNormalMessage().length(); 
                if (size < Font.getMaxTextViewLength() && size > 0){
                    result = true;
                }
            }
        }
        return result;
    }

    private void hideAllTime() {
        if (mTimeMulti != null) {
            mTimeMulti.setVisibility(View.GONE);
        }
        if (mTimeSingle != null) {
            mTimeSingle.setVisibility(View.GONE);
        }
    }

    /**
     * In the broadcast single-line layout, the inner time view shows the time without the
     * broadcast icon, while the multi-line view stays visible showing only the icon. Nothing
     * changes if mTimeSingle is null.
     */
    private void updateTimeSingleBroadcast() {
        if (mTimeSingle != null) {
            mTimeSingle.setVisibility(View.VISIBLE);
            mTimeSingle.setChatTime(RHMChatMessage.this, false, this.mTimeData);
            mTimeSingle.hideBroadcastIcon();
            if (mTimeMulti != null){
                mTimeMulti.setVisibility(View.VISIBLE);
                mTimeMulti.setChatTime(RHMChatMessage.this, false, this.mTimeData);
                mTimeMulti.viewOnlyIcon();
            }
        }
    }

    /**
     * Leaves only the single-line time visible; if mTimeSingle is null, the multi-line view is
     * left untouched too.
     */
    private void updateTimeSingle() {
        if (mTimeSingle != null) {
            mTimeSingle.setVisibility(View.VISIBLE);
            mTimeSingle.setChatTime(RHMChatMessage.this, false, this.mTimeData);
            if (mTimeMulti != null) {
                mTimeMulti.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Mirror of updateTimeSingle: the multi-line view must exist, and the single-line one is
     * hidden only when that holds.
     */
    private void updateTimeMulti() {
        if (mTimeMulti != null){
            mTimeMulti.setVisibility(View.VISIBLE);
            mTimeMulti.setChatTime(RHMChatMessage.this, false, this.mTimeData);
            if (mTimeSingle != null) {
                mTimeSingle.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Colours are taken from the subclass on every call. A null message hides the text. Emoticon
     * text wins over plain text, and a message with neither keeps the text view's earlier content
     * and visibility.
     */
    private void updateView() {
        if (mText != null) {
            mText.setTextColor(getMessageColor());
            mText.setLinkTextColor(getLinkColor());
            if (mData == null) {
                mText.setVisibility(View.GONE);
            } else {
                mText.setClickable(true);
                if (mData.getEmoticonMessage() != null) {
                    mText.setText(mData.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
                    mText.setVisibility(View.VISIBLE);
                } else if (mData.getNormalMessage() != null) {
                    mText.setText(mData.getNormalMessage(), TextView.BufferType.SPANNABLE);
                    mText.setVisibility(View.VISIBLE);
                }
            }
        }
    }

    /**
     * The text view is made clickable in updateView and would consume taps itself, so it gets the
     * same listener as the bubble.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        mText.setOnClickListener(l);
    }
    
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mText);
    }

    @Override
    public boolean isTimeShown() {
        return this.isTimeShown;
    }

    @Override
    public Drawable getTimeBackDrawble() {
        return null;
    }

    @Override
    public void updateFontSize(float newSize) {
        if (mText != null){
            this.mText.setTextSize(newSize);
        }
        if (mTimeSingle != null){
            mTimeSingle.updateFontSize(newSize);
        }
        if (mTimeMulti != null){
            mTimeMulti.updateFontSize(newSize);
        }
    }

    @Override
    public void detach() {
        if (mTimeSingle != null){
            mTimeSingle.detach();
        }
        if (mTimeMulti != null){
            mTimeMulti.detach();
        }
        mTimeData = null;
        bubbleType = null;
    }
    
    @Override
    public void hideTime() {
        if (mTimeMulti != null){
            mTimeMulti.setVisibility(View.GONE);
        }
        if (mTimeSingle != null){
            mTimeSingle.setVisibility(View.GONE);
        }
    }
    
    /**
     * Reveals only the multi-line time view; the single-line one becomes visible again only
     * through the layout logic run by initiateContent.
     */
    @Override
    public void showTime() {
        if (mTimeMulti != null){
            mTimeMulti.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }
}
