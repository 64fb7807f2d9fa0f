/*
 * Tests group chat against a stub server whose `Store` keeps each group's name, photo and members.
 * `GroupSteps.group` makes the group and returns its room JID. Peers then send `groupchat` packets
 * to that JID, and the app is expected to store them by packet ID under the group's local ID. The
 * group info screen is always opened with the room JID in the `"message"` extra. `chatsRow` builds
 * a fresh Chats page on each call and destroys it before returning, so successive calls do not
 * share a screen.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.GroupInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.testsupport.AppTestSupport;

import java.util.Date;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;

/** The group's chat: members get the group's messages both ways; the group info screen lists them; the owner renames it and sets its photo. */
@RunWith(RobolectricTestRunner.class)
public class GroupChatTest {

    /**
     * Messages go both ways between the owner and the two members. The owner then renames the
     * group and sets its photo, and the store, the local repository and Ann's inbox are each
     * expected to reflect the change.
     */
    @Test
    public void membersChatAndTheOwnerRenames() throws Exception {
        // The server's `Store` is kept so the new name and photo can be read from it later.
        Store store = StubServer.start().store;
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81600001"));
        XMPPConnection ann = AppTestSupport.otherUser("+6281600002");
        XMPPConnection bob = AppTestSupport.otherUser("+6281600003");
        GroupSteps.friend("+6281600002@localhost", "Ann");
        GroupSteps.friend("+6281600003@localhost", "Bob");
        // Ann's collector takes every packet type, because the rename reaches her as a `Presence`;
        // Bob only needs messages.
        PacketCollector annInbox = ann.createPacketCollector(new PacketTypeFilter(Packet.class));
        PacketCollector bobInbox = bob.createPacketCollector(new PacketTypeFilter(Message.class));
        // Members are given as JIDs, each ending in `;`.
        String room = GroupSteps.group("Crew", "+6281600002@localhost;+6281600003@localhost;", 2);

        // A plain group message: no `Bundle` and `false`.
        ChatManager.getInstance().sendMessage("hi all", room, ChatManager.Type.groupchat, null, false, new Date());
        assertNotNull("Ann missed it", AppTestSupport.nextMessage(annInbox, m -> "hi all".equals(m.getBody())));
        assertNotNull("Bob missed it", AppTestSupport.nextMessage(bobInbox, m -> "hi all".equals(m.getBody())));
        // Ann writes to the room JID with a fixed packet ID, so the stored copy can be looked up
        // by that ID.
        Message reply = new Message(room, Message.Type.groupchat);
        reply.setPacketID("ann-1");
        reply.setBody("hi from Ann");
        ann.sendPacket(reply);
        // The lookup needs the group's local ID, which is resolved from the room JID.
        assertTrue("reply not stored in the group", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketIDGroupID(
                "ann-1", GroupRepository.getInstance().getGroupByGroupJID(room).getGroupID()) != null, 15000));

        // The room JID travels in the `"message"` extra; the controller is kept because
        // `pickPicture` needs it.
        ActivityController<GroupInfoFragmentActivity> screen = Robolectric.buildActivity(GroupInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoFragmentActivity.class).putExtra("message", room)).setup();
        GroupInfoFragmentActivity info = screen.get();
        ListView members = info.findViewById(R.id.group_contact_selected);
        // Three members: the app user plus Ann and Bob.
        assertTrue("members not listed", idleUntil(() -> members.getAdapter() != null && members.getAdapter().getCount() == 3, 15000));
        ((EditText) info.findViewById(R.id.chat_message)).setText("Crew 2");
        AppTestSupport.pickPicture(screen, info.findViewById(R.id.group_img));
        info.getActionBarRightText().performClick();
        // The upload service is run by the test; the store checks below expect a photo URL and
        // thumbnail afterwards.
        AppTestSupport.runService(UploadService.class);
        assertTrue("not renamed", idleUntil(() -> "Crew 2".equals(GroupRepository.getInstance().getGroupByGroupJID(room).getGroupName()), 15000));
        // The store is read while holding its monitor, as the other tests' store helpers also do.
        synchronized (store) {
            Store.Group kept = store.groups.get(room.substring(0, room.indexOf('@')));
            assertEquals("Crew 2", kept.name);
            // A photo counts as set when the URL starts with `http` and the thumbnail is
            // non-empty.
            assertTrue("no photo", kept.url != null && kept.url.startsWith("http") && !kept.thumbnail.isEmpty());
        }
        // Ann learns of the rename through a `Presence` whose XML contains the new name.
        assertNotNull("Ann not told", AppTestSupport.nextPacket(annInbox, Presence.class, p -> p.toXML().contains("Crew 2")));
    }

    /** The group's row on the Chats page names the sender of the newest message. */
    @Test
    public void chatsRowNamesTheLatestSender() throws Exception {
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81600011"));
        XMPPConnection ann = AppTestSupport.otherUser("+6281600012");
        XMPPConnection bob = AppTestSupport.otherUser("+6281600013");
        GroupSteps.friend("+6281600012@localhost", "Ann");
        GroupSteps.friend("+6281600013@localhost", "Bob");
        String room = GroupSteps.group("Crew", "+6281600012@localhost;+6281600013@localhost;", 2);
        // The first sticker is Ann's, so the preview names her and shows `Stickers`.
        sticker(ann, room, "said-1");
        assertEquals("Ann : Stickers", chatsRow(room, "said-1"));

        // Bob's sticker arrives while the group's info screen is open.
        ActivityController<GroupInfoFragmentActivity> info = Robolectric.buildActivity(GroupInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupInfoFragmentActivity.class).putExtra("message", room)).setup();
        // Bob's sticker is sent while the info screen is still open.
        sticker(bob, room, "said-2");
        // The info screen is torn down before the Chats page is built. The row must still reflect
        // the sticker that arrived while that screen was open.
        info.pause().stop().destroy();
        assertEquals("Bob : Stickers", chatsRow(room, "said-2"));
    }

    /**
     * Sends a group message whose body is the sticker marker string from the given peer, with the
     * given packet ID, and waits until the app has stored it. The preview tests expect that body
     * to show as `Stickers`.
     */
    private static void sticker(XMPPConnection from, String room, String id) {
        Message said = new Message(room, Message.Type.groupchat);
        said.setPacketID(id);
        said.setBody("||^|RHM-STCKR|^||:k1:||^|RHM-STCKR|^||");
        from.sendPacket(said);
        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketIDGroupID(
                id, GroupRepository.getInstance().getGroupByGroupJID(room).getGroupID()) != null, 15000));
    }

    /** Opens the Chats page and returns the preview on the group's row once it shows message id. */
    private static String chatsRow(String room, String id) {
        // A fresh Chats page is built for each call.
        ActivityController<HomeFragmentActivity> home = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        ListView threads = home.get().findViewById(R.id.swipelistview);
        // A one-element array, so the lambda can set the found preview.
        String[] shown = {null};
        assertTrue("row not updated", idleUntil(() -> {
            for (int r = 0; threads.getAdapter() != null && r < threads.getAdapter().getCount(); r++) {
                ChatThreadData row = (ChatThreadData) threads.getAdapter().getItem(r);
                // The row must match both the room and the packet ID, so an older preview is
                // ignored until the newest message is shown.
                if (room.equals(row.getJid()) && id.equals(row.getPacketID())) {
                    shown[0] = row.getNormalMessage().getNormalMessage();
                }
            }
            return shown[0] != null;
        }, 15000));
        // The page is destroyed so that the next call starts from a new one.
        home.pause().stop().destroy();
        return shown[0];
    }
}
