/*
 * Checks the contact discovery and sync path. The first contact picker sends the whole address
 * book to find-friends, the users among those numbers are stored as friends named from the address
 * book, and a SyncService start is requested. Running that service writes a data row for Budi and
 * a raw contact under the app's account, named by the device's JID. The package manager must
 * resolve the authenticator and sync adapter actions, and a later address-book addition starts
 * ContactChangesService, which stores the new friend.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;

import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.services.ContactChangesService;
import com.milenex.inphochat.services.SyncService;
import com.milenex.mime.MimeType;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.sync.contact.model.AccountGeneral;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Address-book numbers that belong to users become friends and synced contacts under the app's account;
 * a contact added to the address book later is picked up. */
@RunWith(RobolectricTestRunner.class)
public class FindFriendsSyncTest {

    @Test
    public void addressBookFriendsAreFoundSyncedAndChangesPickedUp() throws Exception {
        PhoneBook phoneBook = PhoneBook.install();
        new ServerUser("6281326002", null);
        // Dewi's number is a server user from the start but enters the address book only later, so
        // it can be found only through the change path.
        new ServerUser("6281326003", null);
        PhoneBook.add("Budi", "+6281326002");
        PhoneBook.add("Citra", "+6281326099");
        AppTestSupport.registerAndVerify("+62", "81326001");

        // the first contact picker runs the first find-friends over the whole address book
        Robolectric.buildActivity(PickContactFragmentActivity.class, new Intent().putExtra("message", "Chat")).setup();
        Intent sync = AppTestSupport.nextStartedService(SyncService.class, 15000);
        assertNotNull("no contact sync started", sync);
        User budi = UserRepository.getInstance().getUserByJID("+6281326002@localhost");
        assertEquals("Budi", budi.getName());
        assertEquals(User.UserType.friend, budi.getType());
        // Citra's number has no server user, so it is not stored.
        assertNull(UserRepository.getInstance().getUserByJID("+6281326099@localhost"));

        // startCommand(0, 1) delivers the intent with no flags and start id 1. The test then waits
        // for the service to stop itself, which marks the sync as done.
        SyncService syncing = Robolectric.buildService(SyncService.class, sync).create().startCommand(0, 1).get();
        assertTrue("sync did not finish", AppTestSupport.idleUntil(() -> shadowOf(syncing).isStoppedBySelf(), 10000));
        // Exactly one data row of the app's mimetype carries Budi's number, so the sync neither
        // skipped nor duplicated it.
        assertEquals(1, count(phoneBook.rows("data", "mimetype = ? AND data1 = ?", MimeType.MIME_TYPE, "+6281326002")));
        assertEquals(1, count(phoneBook.rows("raw_contacts", "account_type = ? AND account_name = ?",
                AccountGeneral.ACCOUNT_TYPE, "+6281326001@localhost")));
        // the system finds the app's authenticator and contacts sync adapter
        for (String action : new String[]{"android.accounts.AccountAuthenticator", "android.content.SyncAdapter"}) {
            assertNotNull(action, RuntimeEnvironment.getApplication().getPackageManager().resolveService(
                    new Intent(action).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0));
        }

        // a number added to the address book afterwards: the observer starts the contact-changes service
        PhoneBook.add("Dewi", "+6281326003");
        // The address-book observer only starts the service; the test runs it on the next line.
        Intent changes = AppTestSupport.nextStartedService(ContactChangesService.class, 10000);
        assertNotNull("address-book change not picked up", changes);
        Robolectric.buildService(ContactChangesService.class, changes).create().startCommand(0, 1);
        assertTrue("new friend not found", AppTestSupport.idleUntil(
                () -> UserRepository.getInstance().getUserByJID("+6281326003@localhost") != null, 10000));
        assertEquals("Dewi", UserRepository.getInstance().getUserByJID("+6281326003@localhost").getName());
    }

    /**
     * Returns the cursor's row count and closes the cursor in every case, including when getCount
     * throws.
     */
    private static int count(Cursor cursor) {
        try {
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
