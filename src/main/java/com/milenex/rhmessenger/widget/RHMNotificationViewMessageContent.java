/*
 * Fills one notification row for a chat thread: avatar, sender name, message text and the time
 * since the message, with a click listener on an inner wrapper layout. Inflation is skipped in the
 * layout editor preview, so there the child fields stay null and initiateContent cannot be used.
 * initiateContent prefers the emoticon username and normal message when they are present, and
 * falls back to the plain username and message otherwise.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;

public class RHMNotificationViewMessageContent extends LinearLayout {
    private RHMCircleImageView image;

    private TextView name;
    private TextView message;
    private TextView time;
    private RelativeLayout mWrapperClick;

    public RHMNotificationViewMessageContent(Context context) {
        super(context, null);
        if (!isInEditMode())
            init(context);
    }

    public RHMNotificationViewMessageContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(context);
    }

    private void init(Context context) {
        LayoutInflater mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        View rootView = mInflater.inflate(R.layout.ui_notification_message_thread_content, this, true);
        image = (RHMCircleImageView) rootView.findViewById(R.id.notification_user_image);
        name = (TextView) rootView.findViewById(R.id.notification_user_name);
        message = (TextView) rootView.findViewById(R.id.notification_message);
        time = (TextView) rootView.findViewById(R.id.notification_time);
        mWrapperClick = (RelativeLayout) rootView.findViewById(R.id.layout1);
    }

    /**
     * The avatar is chosen by ChatThreadUtils, with the single, group and broadcast defaults from
     * DefaultDrawable as fallbacks.
     */
    public void initiateContent(ChatThreadData notificationMessageData, OnClickListener onClickListener) {
        ChatThreadUtils.loadChatThreadAdapterImage(getContext(), notificationMessageData, image,
                DefaultDrawable.getInstance().getSingleImage(),
                DefaultDrawable.getInstance().getGroupImage(),
                DefaultDrawable.getInstance().getBroadcastImage());
        // The emoticon name is rendered through showMessage with false as its flag; the message
        // below passes isState() in that position instead.
        if (notificationMessageData.getEmoticonUsername() != null) {
            ChatThreadUtils.showMessage(name, notificationMessageData.getEmoticonUsername(),
                    false, notificationMessageData.getState());
        } else {
            name.setText(notificationMessageData.getUsername(), TextView.BufferType.SPANNABLE);
        }
        if (notificationMessageData.getNormalMessage() != null) {
            ChatThreadUtils.showMessage(message, notificationMessageData.getNormalMessage(),
                    notificationMessageData.isState(), notificationMessageData.getState());
        } else {
            message.setText(notificationMessageData.getMessage(), TextView.BufferType.SPANNABLE);
        }
        // With no timestamp the time view is set to GONE, so it takes no space in the row.
        if (notificationMessageData.getTimestamp() != null) {
            time.setText(CalendarUtils.getInstance().getTimeDiff(notificationMessageData.getTimestamp()));
            time.setVisibility(VISIBLE);
        } else {
            time.setVisibility(GONE);
        }
        // The listener goes on the wrapper layout, not on this view, so only taps inside that
        // layout trigger it.
        mWrapperClick.setOnClickListener(onClickListener);
    }
}
