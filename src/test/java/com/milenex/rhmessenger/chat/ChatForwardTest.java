/*
 * Tests forwarding a received message to a friend. Both tests first make the peers friends by
 * adding them to PhoneBook and sending a FindFriends request, then wait for the friend list. The
 * first test long-presses a received text bubble, taps forward, and builds ShareImageActivity from
 * the for-result intent. Picking Bob there must open Bob's chat and deliver the same body to him.
 * The second test hand-builds a document message and starts the share screen directly with its
 * packet id. It leaves a file of the same name in the upload folder first, and the forwarded
 * message must carry a renamed file name.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ShareImageActivity;
import com.milenex.rhmessenger.util.SharingUtils;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

/** A received message is selected, forwarded through the share screen to another friend, and reaches that friend. */
@RunWith(RobolectricTestRunner.class)
public class ChatForwardTest {

    @Test
    public void receivedTextIsForwardedToAnotherFriend() throws Exception {
        PhoneBook.install();
        PhoneBook.add("Ann", "+6281510002");
        PhoneBook.add("Bob", "+6281510003");
        String me = AppTestSupport.registerAndVerify("62", "81510001");
        AppTestSupport.loginAs(me);
        ChatPeer ann = new ChatPeer("+6281510002");
        ChatPeer bob = new ChatPeer("+6281510003");
        // The request sends the phone book contacts to the server. The wait below needs exactly
        // two friends, Ann and Bob, before any message flow starts.
        FindFriends.getInstance().sendFindFriend(RuntimeEnvironment.getApplication());
        assertTrue("friends not found", idleUntil(() -> {
            List<User> friends = UserRepository.getInstance().getUsersByAccountID(User.UserType.friend);
            return friends != null && friends.size() == 2;
        }, 15000));
        ann.send(me + "@localhost", "ann-1", "meet at five");
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("ann-1") != null, 15000));

        // A long press selects the bubble; the edit bar's forward button opens the share screen with it.
        ChattingFragmentActivity chat = ChatScreens.open(ann.jid, "Ann");
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue(idleUntil(() -> ChatScreens.bubble(bubbles, "ann-1") >= 0, 5000));
        // The bubble row is built from the adapter, and the first long-clickable view in it is the
        // one pressed.
        View bubble = AppTestSupport.findView(bubbles.getAdapter().getView(ChatScreens.bubble(bubbles, "ann-1"), null, bubbles),
                View.class, View::isLongClickable);
        assertNotNull("no bubble", bubble);
        // The long press selects the bubble, which the forward button then acts on.
        bubble.performLongClick();
        chat.findViewById(R.id.btn_forward).performClick();
        ShadowActivity.IntentForResult forward = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ShareImageActivity.class.getName(), forward.intent.getComponent().getClassName());

        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, forward.intent).setup().get();
        ListView targets = share.findViewById(R.id.share_target_list);
        int row = -1;
        // Rows are matched by the item's string form. With no break, the last row equal to "Bob"
        // is used.
        for (int i = 0; i < targets.getAdapter().getCount(); i++) {
            if ("Bob".equals(String.valueOf(targets.getAdapter().getItem(i)))) {
                row = i;
            }
        }
        assertTrue("Bob not offered", row >= 0);
        // The row index is passed as both position and id.
        targets.performItemClick(targets.getAdapter().getView(row, null, targets), row, row);
        Intent opened = shadowOf(share).getNextStartedActivity();
        // Picking a target opens the chat with that friend, whose jid extra must match Bob's.
        assertEquals(bob.jid, opened.getStringExtra("jid"));
        Message got = bob.nextChat();
        assertNotNull("not forwarded", got);
        assertEquals("meet at five", got.getBody());
    }

    @Test
    public void receivedDocumentIsForwardedBesideAnEarlierCopyOfItsName() throws Exception {
        PhoneBook.install();
        PhoneBook.add("Cid", "+6281510012");
        String me = AppTestSupport.registerAndVerify("62", "81510011");
        AppTestSupport.loginAs(me);
        ChatPeer cid = new ChatPeer("+6281510012");
        FindFriends.getInstance().sendFindFriend(RuntimeEnvironment.getApplication());
        assertTrue("friend not found", idleUntil(() -> {
            List<User> friends = UserRepository.getInstance().getUsersByAccountID(User.UserType.friend);
            return friends != null && friends.size() == 1;
        }, 15000));
        byte[] data = "%PDF-1.4 notes".getBytes(StandardCharsets.UTF_8);
        // The document message is assembled by hand: a chat-type message to me@localhost whose
        // media extension carries the type, the URL that ServerUser.upload returns, the name, the
        // size as a string and the MIME type.
        Message doc = new Message(me + "@localhost", Message.Type.chat);
        doc.setPacketID("cid-doc");
        doc.addExtension(new MediaPacketExtension("", MediaPacketExtension.Type.document,
                ServerUser.upload("recipient", me, "notes(01).pdf", data), "notes(01).pdf", String.valueOf(data.length), "application/pdf"));
        // The message is sent on the peer's raw connection, so the extension goes out exactly as
        // built.
        cid.connection.sendPacket(doc);
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("cid-doc") != null, 15000));
        // An earlier forward left a copy of that name in the upload folder.
        Files.write(new File(FilesUtils.getInstance().makeDir(FilesUtils.FileType.document, FilesUtils.MediaType.chat,
                FilesUtils.FolderType.upload), "notes(01).pdf").toPath(), data);

        // The intent carries the same pieces the forward button supplies: ACTION_SEND_MULTIPLE and
        // the packet id list under SharingUtils.TAG_PACKET_ID.
        Intent forward = new Intent(RuntimeEnvironment.getApplication(), ShareImageActivity.class).setAction(Intent.ACTION_SEND_MULTIPLE)
                .putStringArrayListExtra(SharingUtils.TAG_PACKET_ID, new ArrayList<>(List.of("cid-doc")));
        ShareImageActivity share = Robolectric.buildActivity(ShareImageActivity.class, forward).setup().get();
        ListView targets = share.findViewById(R.id.share_target_list);
        // Row 0 is Cid, the only friend.
        targets.performItemClick(targets.getAdapter().getView(0, null, targets), 0, 0);
        Message got = cid.nextChat();
        assertNotNull("not forwarded", got);
        // The forwarded name must read "notes(2).pdf", not "notes(01).pdf" or "notes(02).pdf",
        // which pins how a clashing name is renumbered.
        assertTrue(got.toXML(), got.toXML().contains("notes(2).pdf"));
    }
}
