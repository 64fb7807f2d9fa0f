package com.milenex.inphochat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.activity.Foreground;
import com.milenex.inphochat.client.Reconnection;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.ForegroundChecker;

/**
 * Screen off: runs the background check, which closes the session while the screen is off.
 * Screen on: reconnects when a user is logged in and the app is in the foreground.
 */
public class ScreenOnOffDetector extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if (Intent.ACTION_SCREEN_OFF.equals(intent.getAction())) {
            Foreground.checkBackground();
        } else if (Intent.ACTION_SCREEN_ON.equals(intent.getAction())) {
            if (PreferenceManager.getInstance().getActiveUser() != null
                    && ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext())) {
                Reconnection.getInstance().reconnect(true);
            }
        }
    }
}
