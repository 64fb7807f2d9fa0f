/*
 * Shows the detail screen for one flag notification, which is read from the serialized
 * "flagNotification" intent extra. The title says channels when the flagged type is channel and
 * messages otherwise, including when no notification was passed. The action bar's back button
 * finishes the screen with RESULT_CANCELED, and its second button has no effect. The notification
 * view is filled only when a notification was received.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.os.Bundle;
import android.view.View;

import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.RHMActionBar;
import com.milenex.rhmessenger.widget.RHMNotificationViewFlagAction;

public class FlagForChannelDetailFragmentActivity extends RHMFragmentActivity {

    private RHMActionBar rhmActionBar;
    private RHMNotificationViewFlagAction rhmNotificationViewFlagAction;
    private Bundle bundle;
    private FlagNotification flagNotification;
    private String content;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_notification_flag_channel_detail_action);
        if (getIntent().getExtras() != null) {
            bundle = getIntent().getExtras();
            // Stays null if the extra is missing or the intent has no extras, and both later
            // checks handle that case.
            flagNotification = (FlagNotification) bundle.getSerializable("flagNotification");
        }

        rhmActionBar = (RHMActionBar) findViewById(R.id.actionBar);
        rhmNotificationViewFlagAction = (RHMNotificationViewFlagAction) findViewById(R.id.rhmNotificationViewFlagaction);

        // Null-safe check: a missing notification falls through to the messages title.
        if (flagNotification != null && flagNotification
            .getFlaggedType()
            .equals(ChannelFlagExtension.FlaggedType.channel)) {
            content = ContextUtils.getContext().getString(R.string.notification_flag_channels);
        } else {
            content = ContextUtils.getContext().getString(R.string.notification_flag_messages);
        }
        rhmActionBar.initiateContent(content, null, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        }, new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // do nothing

            }
        });

        if (flagNotification != null) {
            // The view gets the flagged type, this activity and the notification itself.
            rhmNotificationViewFlagAction.initiateContent(flagNotification.getFlaggedType(), this, flagNotification);
        }
    }

    /**
     * Exposes the notification view so that code holding this activity can reach it.
     */
    public RHMNotificationViewFlagAction getRhmNotificationViewFlagAction() {
        return rhmNotificationViewFlagAction;
    }
}
