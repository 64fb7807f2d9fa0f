/*
 * Opens AllNotificationFragmentActivity on its subscription notification view for the channel in
 * the channelID extra. The incoming Bundle itself is modified and forwarded, so every other extra
 * goes along with it. With null extras or no channelID, nothing is opened.
 */
package com.milenex.rhmessenger.activity.redirect;

import android.os.Bundle;

import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.RHMNotificationView;

public class RedirectPendingApprovalListActivity extends RedirectActivity {
    @Override
    public void process(Bundle extras, String redirectMessage) {
        if (extras != null) {
            String channelID = null;
            if (extras.containsKey("channelID")) {
                channelID = extras.getString("channelID");
            }
            if (channelID != null) {
                // The view is sent as the ordinal of NotificationView.Subscription, so the
                // receiver must read it back by ordinal.
                extras.putInt("notification", RHMNotificationView.NotificationView.Subscription.ordinal());
                // Writes back the value just read, so the channelID key is left unchanged.
                extras.putString("channelID", channelID);
                IntentUtils.redirect(this, AllNotificationFragmentActivity.class, extras);
            }
        }

    }
}
