/*
 * Covers the case where find-friends gets an error reply. The device's account is removed from the
 * stub server's store after registering, and then the contact picker runs its first find. The test
 * waits for the failure dialog, then checks that the first-run flag is still set, Budi was not
 * stored and no contact sync was started.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.services.SyncService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.Store;
import stubserver.StubServer;

/** Error path: a find-friends reply with an error status shows the failure and keeps the first run pending. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsRefusedTest {

    @Test
    public void refusedFindShowsFailureAndSyncsNothing() throws Exception {
        PhoneBook.install();
        new ServerUser("6281326102", null);
        String me = AppTestSupport.registerAndVerify("+62", "81326101");
        Store store = StubServer.start().store;
        synchronized (store) {
            // Holding the store's lock keeps this removal from interleaving with the server's own
            // use of the store.
            store.accounts.remove(me); // the server no longer knows this device's user
        }
        PhoneBook.add("Budi", "+6281326102");

        // While the api lock is held the stub server cannot answer, so the request started during
        // setup is answered only after setup returns.
        synchronized (StubServer.start().api) { // the reply comes once the screen is up, as over a real network
            Robolectric.buildActivity(PickContactFragmentActivity.class, new Intent().putExtra("message", "Chat")).setup();
        }
        String failure = RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_find_friend_failure_title);
        assertTrue("no failure shown", AppTestSupport.idleUntil(() -> failure.equals(AppTestSupport.shownDialogTitle()), 15000));
        assertTrue(PreferenceManager.getInstance().isFirstFindFriend());
        assertNull(UserRepository.getInstance().getUserByJID("+6281326102@localhost"));
        // A timeout of 0 checks only the services already started.
        assertNull(AppTestSupport.nextStartedService(SyncService.class, 0));
    }
}
