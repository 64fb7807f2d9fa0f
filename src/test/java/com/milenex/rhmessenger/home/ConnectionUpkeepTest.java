/*
 * Runs one logged-in account through a network outage using Robolectric's connectivity shadow.
 * Clearing the active network and broadcasting CONNECTIVITY_ACTION must end XMPP authentication.
 * Two texts sent from the chat screen while offline must not bring a reconnect, and restoring the
 * saved NetworkInfo must. A second account's connection collects every Message, and the wait ends
 * only when both bodies have arrived once each and each stored message with that packet ID reports
 * sent. Finally that account pings the app's own full JID and waits for a reply carrying the
 * ping's ID.
 */
package com.milenex.rhmessenger.home;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.EditText;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.ping.PingIQ;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;

/** Losing the network closes the session and nothing reconnects; its return reconnects and sends what was typed meanwhile, each once, marked sent on the server's ack, and the new session answers pings. */
@RunWith(RobolectricTestRunner.class)
public class ConnectionUpkeepTest {

    @Test
    public void networkLossClosesAndItsReturnReconnectsAndSendsTheQueue() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "8171001");
        AppTestSupport.loginAs(me);
        XMPPConnection peer = AppTestSupport.otherUser("+628171002");
        // Created before anything is sent, so messages arriving at any later point are buffered
        // for the drain loop below.
        PacketCollector inbox = peer.createPacketCollector(new PacketTypeFilter(Message.class));
        Context context = RuntimeEnvironment.getApplication();
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Kept so the same network can be made active again after the outage.
        NetworkInfo network = connectivity.getActiveNetworkInfo();
        // No network: the phone's Wi-Fi is disconnected too (the app asks it about attachment downloads).
        NetworkInfo wifi = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.DISCONNECTED);
        shadowOf(connectivity).setActiveNetworkInfo(null);
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        // Changing the shadow alone delivers nothing to the app; broadcasting the action is what
        // reaches its connectivity receivers.
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        // Polls for up to 10 s until the current connection reports it is no longer authenticated.
        assertTrue("session kept without network", idleUntil(() -> !authenticated(), 10000));

        // Typed while offline: they wait; nothing reconnects while the network is away.
        ChattingFragmentActivity chat = Robolectric.buildActivity(ChattingFragmentActivity.class, new Intent()
                .putExtra("jid", "+628171002@localhost").putExtra("type", "chat").putExtra("name", "Peer")).setup().get();
        for (String text : new String[] {"first typed offline", "second typed offline"}) {
            ((EditText) chat.findViewById(R.id.chat_message)).setText(text);
            chat.findViewById(R.id.chat_send).performClick();
        }
        // assertFalse means the full 3000 ms must pass without authentication coming back while
        // the active network is null.
        assertFalse("reconnected without network", idleUntil(ConnectionUpkeepTest::authenticated, 3000));

        shadowOf(connectivity).setActiveNetworkInfo(network);
        // Wi-Fi stays disconnected; only the active network returns.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, wifi);
        context.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        assertTrue("not reconnected", idleUntil(ConnectionUpkeepTest::authenticated, 20000));
        // Each reaches the other side once and is marked sent when the server acks it.
        Map<String, String> got = new HashMap<String, String>();
        // Each poll drains everything queued in the collector, and got accumulates across polls
        // until both texts are in or 20 s pass.
        boolean sent = idleUntil(() -> {
            for (Message m; (m = (Message) inbox.pollResult()) != null; ) {
                // Stanzas without a body are skipped, so only the typed texts are counted.
                if (m.getBody() != null) {
                    // put returns the packet ID already stored for that body, so a non-null result
                    // means the same text arrived a second time.
                    assertNull("sent twice: " + m.getBody(), got.put(m.getBody(), m.getPacketID()));
                }
            }
            // The sent flag is read from the app's own store through the packet ID the peer saw.
            return got.size() == 2 && got.values().stream().allMatch(id -> MessageRepository.getInstance().getMessageByPacketID(id).getSent());
        }, 20000);
        assertTrue("queued texts not sent and marked sent: " + got, sent);
        // The keys must be exactly the two typed texts, not merely two messages.
        assertEquals(new HashSet<String>(Arrays.asList("first typed offline", "second typed offline")), got.keySet());

        // The whole login ran again: the new session answers pings.
        PingIQ ping = new PingIQ();
        // getUser gives the full JID of the new session, so the ping targets the reconnected
        // resource.
        ping.setTo(XMPPClientConnection.getInstance().getConnection().getUser());
        // Filtered on the ping's own packet ID and created before sending, so the reply cannot
        // slip past.
        PacketCollector pong = peer.createPacketCollector(new PacketIDFilter(ping.getPacketID()));
        peer.sendPacket(ping);
        assertTrue("ping not answered after the reconnect", idleUntil(() -> pong.pollResult() != null, 10000));
    }

    /**
     * Reads through the XMPPClientConnection singleton on every call, so it reports on whichever
     * connection the app holds at that moment.
     */
    private static boolean authenticated() {
        return XMPPClientConnection.getInstance().getConnection().isAuthenticated();
    }
}
