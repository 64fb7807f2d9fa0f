/*
 * Creates a group through the app's group screen and checks the outcome on the stub server, on an
 * invited peer, and in the local repositories. The subject, the picked contacts and the photo are
 * set on successive `GroupFragmentActivity` instances, each built from the intent the previous
 * screen started. Done then sends the request, and the test runs the upload service itself.
 * `groupOf` reads the single group under the store's monitor.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ContactListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.GroupFragmentActivity;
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
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;

/** The Chats bar's group screen: subject, two contacts picked, a photo, Done; the group exists for all three. */
@RunWith(RobolectricTestRunner.class)
public class GroupCreateTest {

    /**
     * Sets the subject, picks two contacts, adds a photo and presses Done. The server must then
     * hold three members with the app user as owner, Ann must be invited, and the group must be
     * stored locally.
     */
    @Test
    public void createGroupWithTwoMembers() throws Exception {
        Store store = StubServer.start().store;
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81300001"));
        XMPPConnection ann = AppTestSupport.otherUser("+6281300002");
        // Bob is connected so he exists as a user, but his inbox is not watched.
        AppTestSupport.otherUser("+6281300003");
        GroupSteps.friend("+6281300002@localhost", "Ann");
        GroupSteps.friend("+6281300003@localhost", "Bob");
        // Ann's collector exists before the group is made, so her invitation is not missed.
        PacketCollector annInbox = ann.createPacketCollector(new PacketTypeFilter(Message.class));

        GroupFragmentActivity screen = Robolectric.buildActivity(GroupFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupFragmentActivity.class)).setup().get();
        ((EditText) screen.findViewById(R.id.chat_message)).setText("Trip");
        // The add button starts the contact picker.
        screen.findViewById(R.id.group_add).performClick();
        ContactListFragmentActivity picker = Robolectric.buildActivity(ContactListFragmentActivity.class,
                shadowOf(screen).getNextStartedActivity()).setup().get();
        ListView list = picker.findViewById(R.id.list_contact);
        // Exactly two contacts are expected: Ann and Bob.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2, 10000));
        for (int i = 0; i < 2; i++) {
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        picker.findViewById(R.id.done).performClick();

        // Done on the picker starts a new group screen carrying the picked contacts. Its
        // controller is kept because `pickPicture` needs it.
        ActivityController<GroupFragmentActivity> back = Robolectric.buildActivity(GroupFragmentActivity.class,
                shadowOf(picker).getNextStartedActivity()).setup();
        AppTestSupport.pickPicture(back, back.get().findViewById(R.id.group_img));
        // Done must be enabled once the subject, the members and the photo are set.
        assertTrue(back.get().getActionBarRightText().isEnabled());
        back.get().getActionBarRightText().performClick();
        // The photo upload runs only when the test runs the service.
        AppTestSupport.runService(UploadService.class);

        // Three members: the owner and the two picked contacts.
        assertTrue("group not made", idleUntil(() -> groupOf(store) != null && groupOf(store).members.size() == 3, 20000));
        Store.Group made = groupOf(store);
        // The app user's entry in the members map holds the role `"owner"`.
        assertEquals("owner", made.members.get("+6281300001@localhost"));
        assertEquals("Trip", made.name);
        assertTrue("no photo", made.url != null && made.url.startsWith("http") && !made.thumbnail.isEmpty());
        // An invitation is recognised by its `x` extension in the `muc#user` namespace.
        assertNotNull("Ann got no invitation",
                AppTestSupport.nextMessage(annInbox, m -> m.getExtension("x", "http://jabber.org/protocol/muc#user") != null));
        // The local JID is the server's room ID plus `@group.localhost`.
        Group group = GroupRepository.getInstance().getGroupByGroupJID(made.roomId + "@group.localhost");
        assertEquals("Trip", group.getGroupName());
        // Locally two group-user rows are expected, against three members in the store.
        assertTrue(idleUntil(() -> GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID()).size() == 2, 10000));
    }

    /**
     * Returns the first group the store iterates to, or null while none exists; the test takes it
     * as the group just made.
     */
    private static Store.Group groupOf(Store store) {
        synchronized (store) {
            return store.groups.isEmpty() ? null : store.groups.values().iterator().next();
        }
    }
}
