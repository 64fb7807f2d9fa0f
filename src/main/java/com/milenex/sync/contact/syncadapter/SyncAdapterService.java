/*
 * Gives the system a contacts sync adapter whose sync does nothing. A single adapter is kept in a
 * static field, created under a lock at the first onCreate and shared by every later instance of
 * the service. onBind returns its binder.
 */
package com.milenex.sync.contact.syncadapter;

import android.accounts.Account;
import android.app.Service;
import android.content.AbstractThreadedSyncAdapter;
import android.content.ContentProviderClient;
import android.content.Intent;
import android.content.SyncResult;
import android.os.Bundle;
import android.os.IBinder;

/**
 * Contacts sync adapter of the app's account. The app writes its contacts itself (SyncService,
 * ContactSyncUtils), so a system-requested sync has nothing to do.
 */
public class SyncAdapterService extends Service {

    /**
     * Guards the one-time creation in onCreate, so concurrent service creations cannot build two
     * adapters.
     */
    private static final Object lock = new Object();
    private static AbstractThreadedSyncAdapter syncAdapter;

    @Override
    public void onCreate() {
        super.onCreate();
        synchronized (lock) {
            if (syncAdapter == null) {
                // Uses the application context, because the adapter outlives any one service
                // instance. true asks for automatic initialization.
                syncAdapter = new AbstractThreadedSyncAdapter(getApplicationContext(), true) {
                    @Override
                    public void onPerformSync(Account account, Bundle extras, String authority,
                                              ContentProviderClient provider, SyncResult syncResult) {
                    }
                };
            }
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Relies on onCreate having run first, which the service lifecycle ensures before any
        // bind.
        return syncAdapter.getSyncAdapterBinder();
    }
}
