/*
 * Checks the failure path of blocking from the contact picker when the XMPP connection is gone.
 * The picker is opened directly with the BlockUser extra and waits until the address book's user
 * Eka is listed. The screen is then marked non-interactive and the connection dropped before the
 * tap. The test expects the block-error dialog, Eka still typed as a plain friend, and no
 * follow-on activity.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;
import android.widget.ListView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Error path: with the connection to the server gone, blocking fails with a message and blocks nobody. */
@RunWith(RobolectricTestRunner.class)
public class BlockFailedTest {

    @Test
    public void blockWithoutConnectionFails() throws Exception {
        PhoneBook.install();
        AppTestSupport.otherUser("+6281328102");
        PhoneBook.add("Eka", "+6281328102");
        String me = AppTestSupport.registerAndVerify("+62", "81328101");
        AppTestSupport.loginAs(me);

        // The BlockUser extra puts the picker in blocking mode without going through the block
        // list.
        PickContactFragmentActivity picker = Robolectric.buildActivity(PickContactFragmentActivity.class,
                new Intent().putExtra("message", "BlockUser")).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_contact);
        String eka = "+6281328102@localhost";
        assertTrue("Eka not listed", AppTestSupport.idleUntil(() -> list.getAdapter() != null
                && ((RHMContactAdapter) list.getAdapter()).getListPositionByJID(eka) >= 0, 15000));
        // the screen goes off (no re-login then) and the connection drops
        shadowOf((PowerManager) picker.getSystemService(Context.POWER_SERVICE)).setIsInteractive(false);
        XMPPClientConnection.getInstance().getConnection().disconnect();
        int position = ((RHMContactAdapter) list.getAdapter()).getListPositionByJID(eka);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);

        assertTrue("no failure shown", AppTestSupport.idleUntil(
                () -> picker.getString(R.string.alert_dialog_block_error_title).equals(AppTestSupport.shownDialogTitle()), 15000));
        assertEquals(User.UserType.friend, UserRepository.getInstance().getUserByJID(eka).getType());
        // The success path starts the block list from the picker, so the absence of a started
        // activity confirms the flow stopped at the error.
        assertNull(shadowOf(picker).getNextStartedActivity());
    }
}
