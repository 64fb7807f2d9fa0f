/*
 * Shows a summary card for a flagged channel in a notification list. It displays the channel name
 * and a line combining the key text and formatted channel id. Its button opens the flag detail
 * screen with the notification in the bundle. initiateContent must follow construction, since it
 * sets both the texts and the button listener.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BetaAllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.FlagForChannelDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.NotificationFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;

/**
 * This Class is to items on list flag channel
 * 
 * 
 */
public class RHMNotificationViewFlagChannelContent extends LinearLayout {

    private RHMCircleImageView image;

    private TextView name;
    private TextView message;
    private Context context;
    private Button button;
    private RelativeLayout mWrapperClick;

    /**
     * In the layout editor init is skipped, so the child views stay null there and initiateContent
     * would throw.
     */
    public RHMNotificationViewFlagChannelContent(Context context) {
        super(context, null);
        if (!isInEditMode())
            init(context);
    }

    public RHMNotificationViewFlagChannelContent(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode())
            init(context);
    }

    /**
     * This is to instatiate the View
     * 
     * @param context
     *            - the Context
     */
    private void init(Context context) {
        this.context = context;

        // Create layout inflater
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // Create the root layout
        View view = inflater.inflate(R.layout.ui_notification_flag_channel_thread_content, this, true);
        image = (RHMCircleImageView) view.findViewById(R.id.notification_user_image);
        name = (TextView) view.findViewById(R.id.notification_user_name);
        message = (TextView) view.findViewById(R.id.notification_message);
        button = (Button) view.findViewById(R.id.rhmTakeAction);
        mWrapperClick = (RelativeLayout) view.findViewById(R.id.layout1);
    }

    public void initiateContent(final FlagNotification notificationFlagChannel) {
        name.setText(notificationFlagChannel.getChannel().getName());

        // Builds text such as "<key text> / ID <formatted id>". The id is converted to a string
        // before CustomMessageConverter.getChannelIDText formats it.
        message.setText(XMPPClientConnection.getInstance().getChannelKeyofJID(notificationFlagChannel.getChannel().getChannelKey())
                + " / ID "
                + CustomMessageConverter.getChannelIDText(String.valueOf(notificationFlagChannel.getChannel().getChannelId())));

        // Each initiateContent call replaces the listener, which holds the notification passed in
        // that call.
        button.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // opening the flaged channel detail page
                if (context != null) {
                    // Only the three notification screens can open the detail page; from any other
                    // context the click does nothing.
                    if (context instanceof NotificationFragmentActivity || context instanceof AllNotificationFragmentActivity
                            || context instanceof BetaAllNotificationFragmentActivity) {
                        Bundle bundle = new Bundle();
                        // The detail screen receives the notification under the "flagNotification"
                        // key, so that key must match on the receiving side.
                        bundle.putSerializable("flagNotification", notificationFlagChannel);
                        // The request code TAKE_ACTION_CHANNEL_FLAG distinguishes a channel flag
                        // from the message flag card, which opens the same screen with
                        // TAKE_ACTION_CHANNEL_MESSAGE_FLAG.
                        IntentUtils.justSlide(context, FlagForChannelDetailFragmentActivity.class, bundle, true, AppConstant.TAKE_ACTION_CHANNEL_FLAG);

                    }

                }
            }
        });
    }

}
