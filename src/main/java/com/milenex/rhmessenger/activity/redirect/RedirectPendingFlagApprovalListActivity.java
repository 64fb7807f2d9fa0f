/*
 * Opens AllNotificationFragmentActivity for the channel in the channelID extra, on a
 * flagged-message or flagged-channel notification view chosen by isMessage. The incoming Bundle is
 * modified and forwarded with all its other extras, and nothing is opened without extras or a
 * channelID.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.os.Bundle;

import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.RHMNotificationView;

public class RedirectPendingFlagApprovalListActivity extends RedirectActivity {
    @Override
    public void process(Bundle extras, String redirectMessage) {
        if (extras != null) {
            String channelID = null;
            if (extras.containsKey("channelID")) {
                channelID = extras.getString("channelID");
            }
            if (channelID != null) {
                // Bundle.getBoolean returns false for an absent key, so a missing isMessage
                // selects the flagged-channel view.
                boolean isMessage = extras.getBoolean("isMessage");
                // For example, isMessage true stores the ordinal of FlagMessage, and false stores
                // that of FlagChannel.
                extras.putInt("notification",
                        (isMessage ? RHMNotificationView.NotificationView.FlagMessage.ordinal() : RHMNotificationView.NotificationView.FlagChannel.ordinal()));
                extras.putString("channelID", channelID);
                IntentUtils.redirect(this, AllNotificationFragmentActivity.class, extras);
            }
        }
    }
}
