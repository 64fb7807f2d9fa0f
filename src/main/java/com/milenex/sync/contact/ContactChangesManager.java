/*
 * Keeps one ContactChangesDetector and attaches it to, or detaches it from, the contacts URI.
 * ContactSyncTask detaches it while it writes contacts. The isRegistered flag makes repeated
 * register or unregister calls do nothing.
 */
package com.milenex.sync.contact;

import android.os.Handler;
import android.provider.ContactsContract;

import com.milenex.inphochat.utils.ContextUtils;

public class ContactChangesManager {

    private static final ContactChangesManager instance = new ContactChangesManager();
    private ContactChangesDetector contentObserver;
    private boolean isRegistered;


    private ContactChangesManager() {
        // The Handler is created on whatever thread first loads this class, and that thread needs
        // a Looper. onChange is delivered on that thread.
        contentObserver = new ContactChangesDetector(new Handler());
    }

    public static ContactChangesManager getInstance() {
        return instance;
    }

    public void register() {
        if (!isRegistered) {
            // true also reports changes to URIs below the Contacts URI, such as single contacts.
            ContextUtils.getContext().getContentResolver().registerContentObserver(ContactsContract.Contacts.CONTENT_URI, true, contentObserver);
            isRegistered = true;
        }
    }

    public void unregister() {
        if (isRegistered) {
            ContextUtils.getContext().getContentResolver().unregisterContentObserver(contentObserver);
            isRegistered = false;
        }
    }
}
