/*
 * Shows a summary card for a flagged message in a notification list. initiateContent parses the
 * stored message XML into a chat message and shows its text as the content title. It then fills
 * the channel name and the key and id line. Its button opens the flag detail screen with the
 * notification in the bundle. Parsing failures only leave the title unchanged, while a failure in
 * the later steps stops the rest of the setup.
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
import com.milenex.inphochat.client.handler.message.MessageChatHandler;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.ParsingPacketUtils;
import com.milenex.notification.utils.NotificationMessageParser;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BetaAllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.FlagForChannelDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.NotificationFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

/**
 * This Class is to items on list flag channel
 * 
 * 
 */
public class RHMNotificationViewFlagMessageContent extends LinearLayout {

    private RHMCircleImageView image;

    private TextView name;
    private Context context;
    private Button button;
    private RelativeLayout mWrapperClick;
    private TextView time;
    private TextView channelID;
    private TextView contentTitle;

    /**
     * In the layout editor init is skipped, so the child views stay null and initiateContent would
     * throw there.
     */
    public RHMNotificationViewFlagMessageContent(Context context) {
        super(context, null);
        if (!isInEditMode())
            init(context);
    }

    public RHMNotificationViewFlagMessageContent(Context context, AttributeSet attrs) {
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
        View view = inflater.inflate(R.layout.ui_notification_flag_message_thread_content, this, true);
        image = (RHMCircleImageView) view.findViewById(R.id.notification_user_image);
        name = (TextView) view.findViewById(R.id.notification_user_name);
        // The notification_message view shows the channel key and id line here, not the message
        // text; the message text goes to contentTitle.
        channelID = (TextView) view.findViewById(R.id.notification_message);
        time = (TextView) view.findViewById(R.id.notification_time);
        mWrapperClick = (RelativeLayout) view.findViewById(R.id.layout1);
        button = (Button) view.findViewById(R.id.rhmTakeAction);
        contentTitle = (TextView) view.findViewById(R.id.content);
    }

    public void initiateContent(final FlagNotification notificationFlagChannel, OnClickListener onClickListener) {

        // Parsing has its own try block. If parsing throws, the name, channel id and button
        // listener after it are still set.
        try {
            Message message = null;
            try {
                // Turns the stored message XML into a Smack packet and casts it to a message. A
                // parse error or a failed cast leaves message null.
                XmlPullParser parser = ParsingPacketUtils.getMessageParser(notificationFlagChannel.getMessage());
                Packet packet = PacketParserUtils.parseMessage(parser);

                // Uses getMessage, while the action view uses getMessageFlag on the same kind of
                // packet.
                message = MessageChatHandler.getInstance().getMessage((org.jivesoftware.smack.packet.Message) packet);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When parsing fails or yields null, the title keeps whatever text it already had.
            if (message != null) {
                // NotificationMessageParser.parse builds the display text from the message's text,
                // broadcast value and bundle extra.
                contentTitle.setText(NotificationMessageParser.parse(message.getText(), message.getBroadcast(), message
                        .getBundleExtra()));
            }
            name.setText(notificationFlagChannel.getChannel().getName());

            // Builds text such as "<key text> / ID <formatted id>", in the same form as the
            // channel card.
            channelID.setText(XMPPClientConnection.getInstance().getChannelKeyofJID(
                    notificationFlagChannel.getChannel().getChannelKey())
                    + " / ID "
                    + CustomMessageConverter.getChannelIDText(String.valueOf(notificationFlagChannel.getChannel().getChannelId())));

            // Each initiateContent call replaces the listener, which holds the notification passed
            // in that call.
            button.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // opening the flaged channel detail page
                    if (context != null) {
                        // Only the three notification screens can open the detail page; from any
                        // other context the click does nothing.
                        if (context instanceof NotificationFragmentActivity || context instanceof AllNotificationFragmentActivity
                                || context instanceof BetaAllNotificationFragmentActivity) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("flagNotification", notificationFlagChannel);
                            // Passes the notification under "flagNotification" with request code
                            // TAKE_ACTION_CHANNEL_MESSAGE_FLAG, so the detail screen can tell it
                            // from a channel flag.
                            IntentUtils.justSlide(context, FlagForChannelDetailFragmentActivity.class, bundle, true, AppConstant.TAKE_ACTION_CHANNEL_MESSAGE_FLAG);
                        }
                    }
                }
            });

        } catch (Exception e) {

            // An exception while setting the name, id line or listener is printed here, and the
            // steps after it are skipped.
            e.printStackTrace();
        }
    }

}
