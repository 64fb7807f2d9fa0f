package com.milenex.inphochat.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * Receives the pushes that GCM delivers to this app and hands their data to GCMCaller.
 */
public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction()) && intent.getExtras() != null) {
            GCMCaller.getInstance().processIncomingMessageGCM(intent.getExtras());
        }
    }
}
