/*
 * Two tests of the profile status. One opens the home screen on the Profile page of a newly
 * registered account and expects the default text Available once the status list has an adapter.
 * The other saves a status text on the edit screen and checks the finished screen's OK result and
 * the cached account. It then has a second user send the app's custom status query and checks the
 * presence that user receives.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.cache.Cache;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ProfileEditFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Profile page shows the status; the text set on the profile screen goes out as presence that another user sees. */
@RunWith(RobolectricTestRunner.class)
public class StatusTest {

    @Test
    public void newAccountProfileShowsAvailable() throws Exception {
        AppTestSupport.registerAndVerify("+62", "81329003");
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Switches the home screen to the Profile page directly, without the sidebar.
        home.updatePage("Profile", "");
        // The status list is created with the page, so both the view and its adapter are polled.
        assertTrue("no status list", AppTestSupport.idleUntil(() -> home.findViewById(R.id.list_status) != null
                && ((ListView) home.findViewById(R.id.list_status)).getAdapter() != null, 5000));
        assertEquals("Available", ((TextView) home.findViewById(R.id.status)).getText().toString());
    }

    @Test
    public void statusTextReachesAnotherUser() throws Exception {
        String me = AppTestSupport.registerAndVerify("+62", "81329001");
        AppTestSupport.loginAs(me);

        ProfileEditFragmentActivity screen = Robolectric.buildActivity(ProfileEditFragmentActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.chat_message)).setText("At the gym");
        screen.getActionBarRightText().performClick();
        assertTrue("screen did not close", AppTestSupport.idleUntil(screen::isFinishing, 15000));
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The cached active account holds the saved text, which shows the save reached local state
        // before any presence is checked.
        assertEquals("At the gym", Cache.getActiveAccount().getStatus());

        // another user asks for the status as the app does (status query) and gets the presence
        XMPPConnection other = AppTestSupport.otherUser("+6281329002");
        // The collector is made before the query is sent, so a presence arriving at once is still
        // caught.
        PacketCollector presences = other.createPacketCollector(new PacketTypeFilter(Presence.class));
        other.sendPacket(new IQ() {
            @Override
            public String getChildElementXML() {
                // The query's child element names the app's protocol namespace and the JID whose
                // status is wanted.
                return "<status xmlns=\"http://rhmessenger.com/protocol/chat\"><jid>" + me + "@localhost</jid></status>";
            }
        });
        Presence seen = (Presence) presences.nextResult(10000);
        assertEquals("At the gym", seen.getStatus());
        // Besides carrying the text, the presence the other user sees has mode dnd, so a set
        // status goes out as do not disturb.
        assertEquals(Presence.Mode.dnd, seen.getMode());
    }
}
