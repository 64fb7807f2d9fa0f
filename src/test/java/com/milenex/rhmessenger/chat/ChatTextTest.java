package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PickContactFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

/** A chat started from the contact picker; texts both ways with delivered and read marks. */
@RunWith(RobolectricTestRunner.class)
public class ChatTextTest {

    @Test
    public void chatFromPickerSendsAndReceivesTextWithMarks() throws Exception {
        PhoneBook.install();
        PhoneBook.add("Peer", "+6281501002");
        String me = AppTestSupport.registerAndVerify("62", "81501001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281501002");
        StubServer.start().store.account(peer.jid).appId = "peer-app";

        // The Chats action opens the picker with "Chat"; tapping the contact opens its chat.
        PickContactFragmentActivity picker = Robolectric.buildActivity(PickContactFragmentActivity.class,
                new Intent().putExtra("message", "Chat")).setup().get();
        ListView list = picker.findViewById(R.id.list_contact);
        assertTrue("contact not listed", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 1, 10000));
        View row = list.getAdapter().getView(0, null, list);
        list.performItemClick(row, 0, 0);
        Intent chat = shadowOf(picker).getNextStartedActivity();
        assertEquals(ChattingFragmentActivity.class.getName(), chat.getComponent().getClassName());
        assertEquals(peer.jid, chat.getStringExtra("jid"));

        // The typed text goes to the other side; its ack and read report come back as marks.
        ActivityController<ChattingFragmentActivity> screen = Robolectric.buildActivity(ChattingFragmentActivity.class, chat).setup();
        EditText edit = screen.get().findViewById(R.id.chat_message);
        // Blank text is refused with a toast and never leaves the phone: the first chat the other side gets is the next one.
        edit.setText("   ");
        screen.get().findViewById(R.id.chat_send).performClick();
        assertEquals(screen.get().getString(R.string.chatting_info_send_only_space_error), ShadowToast.getTextOfLatestToast());
        edit.setText("hello there :)");
        screen.get().findViewById(R.id.chat_send).performClick();
        Message got = peer.nextChat();
        assertNotNull("not delivered to the other side", got);
        assertEquals("hello there :)", got.getBody());
        String id = got.getPacketID();
        assertTrue("no delivered mark", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID(id).getSent(), 15000));
        postRead(me, id);
        assertTrue("no read mark", idleUntil(() -> String.valueOf(MessageRepository.getInstance().getMessageByPacketID(id).getBundleExtra())
                .replace(" ", "").contains("\"readCount\":1"), 15000));

        // The other side's answer is stored and shown in the open chat.
        int shown = ((ListView) screen.get().findViewById(R.id.chat_listview)).getAdapter().getCount();
        peer.send(me + "@localhost", "peer-1", "fine, thanks");
        assertTrue("answer not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-1") != null, 15000));
        assertTrue("answer not shown", idleUntil(() -> ((ListView) screen.get().findViewById(R.id.chat_listview)).getAdapter().getCount() > shown, 10000));
    }

    /** The other side's app reports the message read (action_post_read), as it does when its user opens the chat. */
    private static void postRead(String sender, String id) throws Exception {
        ServerUser.call("peer-app", "action_post_read",
                "{\"readMessages\":[{\"from\":\"" + sender + "@localhost\",\"ids\":[\"" + id + "\"]}]}");
    }
}
