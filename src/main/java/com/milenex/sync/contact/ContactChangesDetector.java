/*
 * Starts a contact sync when the contacts provider reports a change. The sync runs only if no
 * running service has the class name Config.SERVICE_SYNC and a user is active.
 * ContactChangesManager registers and unregisters this observer.
 */
package com.milenex.sync.contact;

import android.app.ActivityManager;
import android.content.Context;
import android.database.ContentObserver;
import android.os.Handler;

import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.sync.contact.changes.ContactChangesHandler;

public class ContactChangesDetector extends ContentObserver {

    public ContactChangesDetector(Handler handler) {
        super(handler);
    }

    @Override
    public void onChange(boolean selfChange) {
        if (!isMyServiceRunning()) {
            if (PreferenceManager.getInstance().getActiveUser() != null) {
                ContactChangesHandler.getInstance().performSync(false);
            }
        }
    }

    private boolean isMyServiceRunning() {
        ActivityManager manager = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
        // Integer.MAX_VALUE removes the cap on how many services are returned. Class names must
        // match exactly.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (Config.SERVICE_SYNC.equals(service.service.getClassName())) {
                return true;
            }
        }
        return false;
    }
}
