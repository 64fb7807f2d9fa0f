/*
 * The owner manages a group from its info screen: inviting Carl, kicking Bob, then leaving with
 * the group handed to Ann. Each step is checked against the stub server's `Store` and the affected
 * peer's inbox. The `Store.Group` for the room is captured once and read again through `member`,
 * under the store's monitor. `openInfo` rebuilds the info screen and waits for the expected member
 * count, while `row` finds list rows by the JID they show rather than by position.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.GroupInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.InvitationListFragmentActivity;
import com.milenex.rhmessenger.util.handler.GroupHandler;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import stubserver.Store;
import stubserver.StubServer;

/** The group's members: the owner invites from the group info screen, kicks there, and leaves handing the group over. */
@RunWith(RobolectricTestRunner.class)
public class GroupMembersTest {
    /**
     * Full JIDs of the three contacts.
     */
    private static final String ANN = "+6281700002@localhost", BOB = "+6281700003@localhost", CARL = "+6281700004@localhost";

    @Test
    public void inviteKickAndLeaveWithHandOver() throws Exception {
        // Starts the stub server and keeps its `Store` for the membership checks.
        Store store = StubServer.start().store;
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81700001"));
        AppTestSupport.otherUser("+6281700002");
        XMPPConnection bob = AppTestSupport.otherUser("+6281700003");
        XMPPConnection carl = AppTestSupport.otherUser("+6281700004");
        GroupSteps.friend(ANN, "Ann");
        GroupSteps.friend(BOB, "Bob");
        GroupSteps.friend(CARL, "Carl");
        // Bob's and Carl's collectors take every packet type, because the kick arrives as a
        // `Presence` and the invitation as a message.
        PacketCollector bobInbox = bob.createPacketCollector(new PacketTypeFilter(Packet.class));
        PacketCollector carlInbox = carl.createPacketCollector(new PacketTypeFilter(Packet.class));
        // The group starts with Ann and Bob.
        String room = GroupSteps.group("Crew", ANN + ";" + BOB + ";", 2);
        Store.Group kept;
        synchronized (store) {
            // The same `Store.Group` object is read later through `member`.
            kept = store.groups.get(room.substring(0, room.indexOf('@')));
        }

        // Three members: the owner, Ann and Bob.
        GroupInfoFragmentActivity info = openInfo(room, 3);
        info.findViewById(R.id.group_add).performClick();
        // The picker is started for a result, and its intent is used both to build the picker and
        // to hand the result back.
        ShadowActivity.IntentForResult pick = shadowOf(info).getNextStartedActivityForResult();
        InvitationListFragmentActivity invitation = Robolectric.buildActivity(InvitationListFragmentActivity.class, pick.intent).setup().get();
        ListView contacts = invitation.findViewById(R.id.list_contact);
        assertTrue(idleUntil(() -> contacts.getAdapter() != null && contacts.getAdapter().getCount() > 0, 10000));
        // Carl's row is found by the JID text it shows.
        View carlRow = row(contacts, CARL, R.id.contact_jid);
        contacts.performItemClick(carlRow, 0, 0);
        invitation.findViewById(R.id.done).performClick();
        // The result is delivered to the info screen by hand, with no data.
        shadowOf(info).receiveResult(pick.intent, Activity.RESULT_OK, null);
        // The action bar's right-hand text sends the invitation.
        info.getActionBarRightText().performClick();
        assertTrue("Carl not added", idleUntil(() -> member(store, kept, CARL) != null, 15000));
        assertNotNull("Carl not invited", AppTestSupport.nextMessage(carlInbox, m -> m.getExtension("x", "http://jabber.org/protocol/muc#user") != null));

        // Rebuilt so the list shows four members after Carl's addition.
        info = openInfo(room, 4);
        ListView members = info.findViewById(R.id.group_contact_selected);
        // The delete button on Bob's row opens a confirmation dialog; `toast_btn2` confirms.
        row(members, BOB, R.id.broadcast_user_jid).findViewById(R.id.broadcast_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        assertTrue("Bob not kicked", idleUntil(() -> member(store, kept, BOB) == null, 15000));
        // Bob must get a `Presence` whose XML contains `kick`.
        assertNotNull("Bob not told", AppTestSupport.nextPacket(bobInbox, Presence.class, p -> p.toXML().contains("kick")));

        // The leave flow is driven through a `GroupHandler` built on the info screen and the room
        // JID.
        GroupHandler leave = new GroupHandler(info, room, null);
        leave.leaveGroup();
        // The wait's result is not asserted; the confirmation dialog is clicked next.
        idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 2000);
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        // Leaving as owner must open a dialog listing possible new owners.
        assertTrue("no hand-over asked", idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.list_toast_content) != null, 15000));
        ListView heirs = ShadowDialog.getLatestDialog().findViewById(R.id.list_toast_content);
        // Ann is chosen as the new owner.
        heirs.performItemClick(row(heirs, ANN, R.id.contact_jid), 0, 0);
        // The app user must be gone from the group, and Ann must hold `"owner"`.
        assertTrue("not left", idleUntil(() -> member(store, kept, "+6281700001@localhost") == null, 15000));
        assertEquals("owner", member(store, kept, ANN));
        // Detaches the handler once the test is done with it.
        leave.detach();
    }

    /**
     * Builds the info screen for the room and waits until it lists exactly `listed` members.
     */
    private static GroupInfoFragmentActivity openInfo(String room, int listed) {
        GroupInfoFragmentActivity info = Robolectric.buildActivity(GroupInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoFragmentActivity.class).putExtra("message", room)).setup().get();
        ListView members = info.findViewById(R.id.group_contact_selected);
        assertTrue("members not listed", idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == listed, 15000));
        return info;
    }

    /** The row of the list whose text view jidView shows jid. */
    private static View row(ListView list, String jid, int jidView) {
        // Each row view is built fresh with no recycled view, so every row's JID text can be read.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (jid.equals(((TextView) row.findViewById(jidView)).getText().toString())) {
                return row;
            }
        }
        // Fails the test when no row shows the JID.
        throw new AssertionError(jid + " not listed");
    }

    /**
     * Returns the member's role string, or null when the JID is not a member.
     */
    private static String member(Store store, Store.Group group, String jid) {
        synchronized (store) {
            return group.members.get(jid);
        }
    }
}
