/*
 * Exercises blocking and unblocking a contact through the block-list screens, with Eka as a second
 * XMPP user on the test server. Eka is put in the address book before registering, so the picker's
 * first find-friends run turns the number into a listed user. Tapping Eka in the picker blocks it.
 * The test sees this as the picker starting the block-list activity and the repository typing Eka
 * as blocked_Friend, and the helper send then shows that Eka's chat does not reach the app's
 * connection. The block list built from that intent shows one row whose delete button unblocks,
 * after which a second message arrives.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.fragmentactivity.BlockedUserFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.AndFilter;
import org.jivesoftware.smack.filter.FromContainsFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Blocking a contact from the block list's contact picker stops its messages; unblocking lets them through. */
@RunWith(RobolectricTestRunner.class)
public class BlockContactTest {

    @Test
    public void blockedContactsMessagesStopUntilUnblocked() throws Exception {
        PhoneBook.install();
        // The other user's connection is opened before the address-book entry exists, so Eka is
        // known to the server when find-friends runs.
        XMPPConnection eka = AppTestSupport.otherUser("+6281328002");
        String ekaJid = "+6281328002@localhost";
        PhoneBook.add("Eka", "+6281328002");
        String me = AppTestSupport.registerAndVerify("+62", "81328001");
        AppTestSupport.loginAs(me);

        // block list -> "add" -> contact picker (its first run finds Eka among the address book's users)
        BlockedUserFragmentActivity blocked = Robolectric.buildActivity(BlockedUserFragmentActivity.class).setup().get();
        // The right sidebar image is the block list's add button. Clicking it only records the
        // started intent, which the test checks and then builds by hand.
        blocked.findViewById(R.id.btn_sidebar_right_image).performClick();
        Intent toPicker = shadowOf(blocked).getNextStartedActivity();
        assertEquals(PickContactFragmentActivity.class.getName(), toPicker.getComponent().getClassName());
        PickContactFragmentActivity picker = Robolectric.buildActivity(PickContactFragmentActivity.class, toPicker).setup().get();
        ListView list = (ListView) picker.findViewById(R.id.list_contact);
        // The adapter may not exist yet, and Eka's row appears only after find-friends answers, so
        // both are polled for up to 15 s.
        assertTrue("Eka not listed", AppTestSupport.idleUntil(() -> list.getAdapter() != null
                && ((RHMContactAdapter) list.getAdapter()).getListPositionByJID(ekaJid) >= 0, 15000));
        int position = ((RHMContactAdapter) list.getAdapter()).getListPositionByJID(ekaJid);
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        // The picker starts the next activity once blocking has completed, so its presence marks
        // the end of the block.
        assertTrue("block not done", AppTestSupport.idleUntil(() -> shadowOf(picker).peekNextStartedActivity() != null, 15000));
        assertEquals(User.UserType.blocked_Friend, UserRepository.getInstance().getUserByJID(ekaJid).getType());
        // A null result after 3 s means nothing from Eka reached the app's connection in that
        // window.
        assertNull("a blocked contact's message arrived", send(eka, me, "hello?", 3000));

        // the block list shows Eka; its unblock button lets messages through again
        BlockedUserFragmentActivity list2 = Robolectric.buildActivity(BlockedUserFragmentActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup().get();
        ListView rows = (ListView) list2.findViewById(R.id.blocked_user_list);
        assertTrue("Eka not in the block list", AppTestSupport.idleUntil(
                () -> rows.getAdapter() != null && rows.getAdapter().getCount() == 1, 15000));
        View row = rows.getAdapter().getView(0, null, rows);
        // In the block list, the row's broadcast_delete view is the unblock button.
        row.findViewById(R.id.broadcast_delete).performClick();
        assertTrue("unblock not done", AppTestSupport.idleUntil(() -> rows.getAdapter().getCount() == 0, 15000));
        // The longer 10 s wait gives the unblocked message time to arrive, whereas the blocked
        // case only has to show that none did.
        assertNotNull("message after unblocking did not arrive", send(eka, me, "hello again", 10000));
    }

    /** eka sends a chat to me; returns what the app's connection receives from eka, or null after ms. */
    private static Message send(XMPPConnection eka, String me, String body, long ms) {
        // The collector is created on the app's connection before Eka sends, so a message that
        // arrives quickly is not missed. It keeps only messages whose sender contains Eka's full
        // JID, written here as this test's fixed number.
        PacketCollector received = XMPPClientConnection.getInstance().getConnection().createPacketCollector(
                new AndFilter(new PacketTypeFilter(Message.class), new FromContainsFilter("+6281328002@localhost")));
        Message message = new Message(me + "@localhost", Message.Type.chat);
        message.setBody(body);
        eka.sendPacket(message);
        // nextResult waits at most ms milliseconds and returns null if nothing matched; cancel
        // then stops the collector from gathering further packets.
        Message got = (Message) received.nextResult(ms);
        received.cancel();
        return got;
    }
}
