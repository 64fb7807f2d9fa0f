/*
 * Displays a notification line in the chat that has only a text view, with no time, colour or
 * click handling. initiateContent stores the message and refreshes the text, preferring emoticon
 * text over plain text, and a null message hides the text. The font-size hook resizes just that
 * text, and getResizeFontSize reports 4 where the message and photo bubbles report 0.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.model.NormalMessage;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.RHMTextView;

public class RHMChatNotification extends LinearLayout implements RHMChatFontSizeInterface {

    private RHMTextView mText;
    private NormalMessage mData;

    public RHMChatNotification(Context context) {
        super(context, null);
        // Skipped in the layout editor, which leaves mText null; updateView and updateFontSize
        // both check for that.
        if (!isInEditMode()){
            init(context);
        }
    }

    public RHMChatNotification(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()){
            init(context);
        }
    }

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = inflater.inflate(R.layout.ui_chat_notification, this, true);
        mText = (RHMTextView) view.findViewById(R.id.chat_notification);
    }

    public void initiateContent(NormalMessage message){
        mData = message;
        updateView();
    }
    
    /**
     * A message with neither text form leaves the text view as the previous call left it.
     */
    private void updateView() {
        if (mText != null){
            if (mData == null){
                mText.setVisibility(View.GONE);
            } else if (mData.getEmoticonMessage() != null){
                mText.setText(mData.getEmoticonMessage(), TextView.BufferType.SPANNABLE);
                mText.setVisibility(View.VISIBLE);
            } else if (mData.getNormalMessage() != null){
                mText.setText(mData.getNormalMessage(), TextView.BufferType.SPANNABLE);
                mText.setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void updateFontSize(float newSize) {
        if (mText != null){
            this.mText.setTextSize(newSize);
        }
    }

    @Override
    public int getResizeFontSize() {
        return 4;
    }
}
