/*
 * Drives the broadcast flow through the app's screens under Robolectric and checks the result both
 * on peer XMPP connections and in the app's repositories. Screens are chained by hand: each next
 * activity is built from the intent the previous one started, taken with
 * `shadowOf(...).getNextStartedActivity()`. Sends, acknowledgements and repository writes finish
 * later, so each check waits through `idleUntil` with a limit, and its boolean result is asserted.
 * Accounts, login and peer connections come from `AppTestSupport`, and contacts from
 * `GroupSteps.friend`.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.BroadcastDetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BroadcastEditFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BroadcastFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.BroadcastThreadFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ContactListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Date;

/** A broadcast from the Chats bar reaches each contact as a one-to-one chat; its thread's details show each delivery. */
@RunWith(RobolectricTestRunner.class)
public class BroadcastTest {

    /**
     * Signs in, befriends two peers, picks both as recipients and sends one text. Each peer
     * acknowledges its copy, and the test then expects the broadcast's detail screen to show both
     * rows as delivered.
     */
    @Test
    public void broadcastReachesEachAndShowsDelivery() throws Exception {
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81800001"));
        // Each peer has its own connection, so each has its own inbox and can send its own
        // acknowledgement.
        XMPPConnection[] others = {AppTestSupport.otherUser("+6281800002"), AppTestSupport.otherUser("+6281800003")};
        GroupSteps.friend("+6281800002@localhost", "Ann");
        GroupSteps.friend("+6281800003@localhost", "Bob");
        // The collectors are created before anything is sent, so the broadcast cannot arrive
        // unseen. Filtering on `Message` keeps presences out of the inboxes.
        PacketCollector[] inboxes = {others[0].createPacketCollector(new PacketTypeFilter(Message.class)),
                others[1].createPacketCollector(new PacketTypeFilter(Message.class))};

        // The recipient screen starts with an empty `Bundle` of extras.
        BroadcastFragmentActivity recipients = Robolectric.buildActivity(BroadcastFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), BroadcastFragmentActivity.class).putExtras(new Bundle())).setup().get();
        recipients.findViewById(R.id.broadcast_add).performClick();
        // The picker is built from the intent that the add button started.
        ContactListFragmentActivity picker = Robolectric.buildActivity(ContactListFragmentActivity.class,
                shadowOf(recipients).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.list_contact);
        // Two rows are expected, for the two contacts befriended above.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        // Clicking each row selects it; the position and the id passed are both `i`.
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        picker.findViewById(R.id.done).performClick();
        // Done on the picker starts a new recipient screen carrying the selection, so that screen
        // is rebuilt from this intent.
        recipients = Robolectric.buildActivity(BroadcastFragmentActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // The action bar's right-hand text opens the message editor.
        recipients.getActionBarRightText().performClick();
        BroadcastEditFragmentActivity edit = Robolectric.buildActivity(BroadcastEditFragmentActivity.class,
                shadowOf(recipients).getNextStartedActivity()).setup().get();
        ((EditText) edit.findViewById(R.id.broadcast_attachment).findViewById(R.id.chat_message)).setText("party at 8");
        edit.findViewById(R.id.chat_send).performClick();

        // After the loop, `id` holds only the second recipient's packet ID. The lookup below still
        // expects two read entries under it, so both copies are expected to be stored under that
        // one ID.
        String id = null;
        for (int i = 0; i < 2; i++) {
            // `nextMessage` skips messages whose body differs; a null result means the text never
            // arrived.
            Message got = AppTestSupport.nextMessage(inboxes[i], m -> "party at 8".equals(m.getBody()));
            assertNotNull("recipient " + i + " missed it", got);
            // Each copy must reach its recipient as an ordinary one-to-one chat message.
            assertEquals(Message.Type.chat, got.getType());
            // An `ack` message that carries the received packet ID is what marks the copy as
            // delivered.
            Message ack = new Message();
            ack.setType(Message.Type.ack);
            ack.setPacketID(id = got.getPacketID());
            others[i].sendPacket(ack);
        }
        // An effectively final copy, so the lambda below can capture it.
        String packetID = id;
        // Delivery is counted by `getRead()` being true, and both entries must have it.
        assertTrue("not delivered to both", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketIDBroadcastID(packetID)
                .stream().filter(m -> m.getRead()).count() == 2, 15000));

        // After sending, the editor started the broadcast thread screen.
        BroadcastThreadFragmentActivity thread = Robolectric.buildActivity(BroadcastThreadFragmentActivity.class,
                shadowOf(edit).getNextStartedActivity()).setup().get();
        ListView threads = thread.findViewById(R.id.chat_thread_listview);
        // One row is expected: the broadcast just sent.
        assertTrue(idleUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 1, 10000));
        threads.performItemClick(threads.getAdapter().getView(0, null, threads), 0, 0);
        BroadcastDetailFragmentActivity detail = Robolectric.buildActivity(BroadcastDetailFragmentActivity.class,
                shadowOf(thread).getNextStartedActivity()).setup().get();
        // One row per recipient, each with its own status icons.
        ListView each = detail.findViewById(R.id.broadcast_user);
        assertTrue(idleUntil(() -> each.getAdapter() != null && each.getAdapter().getCount() == 2, 10000));
        for (int i = 0; i < 2; i++) {
            View row = each.getAdapter().getView(i, null, each);
            // Sent shows the first tick (error slot), delivered the second (read slot).
            assertEquals(View.VISIBLE, row.findViewById(R.id.error).getVisibility());
            assertEquals(View.VISIBLE, row.findViewById(R.id.read).getVisibility());
        }
    }

    /**
     * Creates two broadcasts and, between them in time, one chat with Carl. The Broadcasts row on
     * the Chats page must be dated by the newer broadcast, so it sits above Carl's row.
     */
    @Test
    public void chatsPageDatesBroadcastsByTheNewestOne() throws Exception {
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81800011"));
        GroupSteps.friend("+6281800012@localhost", "Ann");
        GroupSteps.friend("+6281800013@localhost", "Carl");

        // A broadcast three hours ago, a chat with Carl two hours ago, a broadcast an hour ago. The database
        // outlives a test in this JVM, so earlier tests' broadcasts are counted in.
        int before = BroadcastRepository.getInstance().getAllBroadcastNotDeleted().size();
        // Each send is back-dated from one base time: 3 × 3600000 ms is three hours, then two
        // hours, then one hour.
        long now = System.currentTimeMillis();
        // With a `Bundle` and `true`, the send is expected to add a broadcast, as the wait below
        // checks. The Carl send passes null and `false`, and the later wait expects just one more
        // broadcast across both sends.
        ChatManager.getInstance().sendMessage("old news", "+6281800012@localhost", ChatManager.Type.singlechat, new Bundle(), true,
                new Date(now - 3 * 3600000L));
        // Waiting here keeps the old broadcast stored before the newer sends are made.
        assertTrue(idleUntil(() -> BroadcastRepository.getInstance().getAllBroadcastNotDeleted().size() == before + 1, 20000));
        ChatManager.getInstance().sendMessage("hello", "+6281800013@localhost", ChatManager.Type.singlechat, null, false,
                new Date(now - 2 * 3600000L));
        ChatManager.getInstance().sendMessage("new news", "+6281800012@localhost", ChatManager.Type.singlechat, new Bundle(), true,
                new Date(now - 3600000L));
        assertTrue(idleUntil(() -> BroadcastRepository.getInstance().getAllBroadcastNotDeleted().size() == before + 2, 20000));

        // The Chats page, newest first: the Broadcasts row takes the new broadcast's time, above Carl.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // `swipelistview` holds the Chats page's rows.
        ListView threads = home.findViewById(R.id.swipelistview);
        // Slot 0 holds the Broadcasts row's index and slot 1 holds Carl's, with -1 meaning not
        // found yet. It is an array so the lambda can write to it.
        int[] rows = {-1, -1};
        assertTrue("chats not listed", idleUntil(() -> {
            // Both slots are reset on every check, because the adapter's contents can change
            // between checks.
            rows[0] = rows[1] = -1;
            for (int i = 0; threads.getAdapter() != null && i < threads.getAdapter().getCount(); i++) {
                String jid = ((ChatThreadData) threads.getAdapter().getItem(i)).getJid();
                // The Broadcasts row is recognised by the literal JID `"Broadcasts"`.
                if ("Broadcasts".equals(jid)) {
                    rows[0] = i;
                } else if (jid.startsWith("+6281800013@localhost")) {
                    // Carl's row is matched by prefix, so any resource part after the bare JID
                    // still matches.
                    rows[1] = i;
                }
            }
            // The wait ends only once both rows are present.
            return rows[0] >= 0 && rows[1] >= 0;
        }, 10000));
        // A lower index means higher on a newest-first page. Broadcasts at one hour old and Carl
        // at two hours old gives Broadcasts 0 and Carl 1, which passes. If the row took the
        // three-hour broadcast's time, it would fall below Carl.
        assertTrue("Broadcasts row below an older chat", rows[0] < rows[1]);
    }
}
