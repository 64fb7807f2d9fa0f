/*
 * Handles connectivity-change broadcasts in two independent steps. First, with internet it
 * publishes the network status and starts a reconnect; without it, it force-closes the session
 * when a user is logged in. Second, it starts the attachment download service on Wi-Fi and stops
 * it otherwise.
 */
package com.milenex.inphochat.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.Reconnection;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.NetworkManager;

public class ConnectionChangesDetector extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // Send Status
        if (NetworkManager.getInstance().isConnectingToInternet()) {
            // The status is published before the reconnect starts, so listeners learn the new
            // state first.
            NetworkManager.getInstance().publishNetworkStatus();
            Reconnection.getInstance().reconnect(false);
        }else{
            // Force Close
            if (PreferenceManager.getInstance().getActiveUser() != null){
                // Without an active user there is no session to close, so the force close is
                // skipped.
                RHMAuthenticationService.getInstance().forceClose();
            }
        }

        // Stop/Start Attachment Download Service
        final Intent attchDownloadService = new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
        // This check runs whatever the internet result was, so a connection that is not Wi-Fi
        // stops downloads even while online.
        if (NetworkManager.getInstance().isConnectingToWifi()) {
            ContextUtils.getContext().startService(attchDownloadService);
        }else{
            ContextUtils.getContext().stopService(attchDownloadService);
        }
    }
}
