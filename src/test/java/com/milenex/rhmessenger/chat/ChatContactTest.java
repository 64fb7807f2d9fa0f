/*
 * Tests contact sharing in both directions. In the first test the chat's Contact feature starts a
 * pick, and the test answers that pick with a contact it added to PhoneBook. The chat then starts
 * ShareContactActivity, which the test builds from the same intent and sends from. The peer
 * receives vCard text, sends it back, and the test taps the resulting contact bubble to reach
 * ViewContactActivity, whose add button must start a contacts Insert intent. The second test
 * starts the share screen on its own with broadcast extras, unticks one row, and reads the vCard
 * from the activity's result intent instead of from the peer.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.net.Uri;
import android.provider.ContactsContract;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.ShareContactActivity;
import com.milenex.rhmessenger.ViewContactActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.widget.chat.RHMChatContact;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

/** A phone contact is picked and sent as a vCard; a received one opens in the contact view and goes to the contacts app. */
@RunWith(RobolectricTestRunner.class)
public class ChatContactTest {

    @Test
    public void phoneContactIsSentAndReceivedOneCanBeSaved() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81506001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281506002");
        // PhoneBook.add returns the contact id, which is later appended to Contacts.CONTENT_URI to
        // form the pick result.
        PhoneBook.install();
        long anna = PhoneBook.add("Anna Lee", "+628129990001");
        // A controller rather than a bare activity is kept, so the chat's lifecycle can be driven
        // further down.
        ActivityController<ChattingFragmentActivity> chatScreen = ChatScreens.start(peer.jid, "Peer");
        ChattingFragmentActivity chat = chatScreen.get();

        // The Contact cell opens the device's contact picker; the picked contact goes to the share screen.
        Intent pick = ChatScreens.tapFeature(chat, R.string.choose_contact);
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        // The same pick is fetched as a for-result request, so receiveResult delivers the answer
        // to the chat with the request code the chat used.
        ShadowActivity.IntentForResult picker = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(picker.intent, Activity.RESULT_OK,
                new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(anna))));
        // Answering the pick makes the chat start the share screen for a result. The test checks
        // its class and then builds it from that exact intent.
        ShadowActivity.IntentForResult share = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(ShareContactActivity.class.getName(), share.intent.getComponent().getClassName());
        ShareContactActivity shareScreen = Robolectric.buildActivity(ShareContactActivity.class, share.intent).setup().get();
        ListView entries = shareScreen.findViewById(R.id.list_status);
        // The share screen reads the contact asynchronously, so the code waits for at least one
        // entry before sending.
        assertTrue("contact not read", idleUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0, 10000));
        shareScreen.findViewById(R.id.btn_sidebar_right).performClick();
        // The share screen closes and Android brings the chat back to the front.
        chatScreen.pause().resume();

        // nextChat gives the peer's next chat message, or null, which fails the next assertion.
        Message got = peer.nextChat();
        assertNotNull("no contact message", got);
        // The body is passed as the failure message, so a wrong card prints in full.
        assertTrue(got.getBody(), got.getBody().startsWith("BEGIN:VCARD") && got.getBody().contains("FN:Anna Lee")
                && got.getBody().contains("+628129990001"));

        // The same card coming back shows as a contact bubble; tapping it opens the contact view, whose add button
        // hands every entry to the contacts app.
        peer.send(me + "@localhost", "peer-card", got.getBody());
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-card") != null, 15000));
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue(idleUntil(() -> ChatScreens.bubble(bubbles, "peer-card") >= 0, 5000));
        // The row is built from the adapter with no recycled view, and findView accepts the first
        // RHMChatContact it meets, since the predicate accepts any.
        RHMChatContact card = AppTestSupport.findView(bubbles.getAdapter().getView(ChatScreens.bubble(bubbles, "peer-card"), null, bubbles),
                RHMChatContact.class, c -> true);
        assertNotNull("no contact bubble", card);
        card.findViewById(R.id.contact).performClick();
        Intent view = shadowOf(chat).getNextStartedActivity();
        assertEquals(ViewContactActivity.class.getName(), view.getComponent().getClassName());
        ViewContactActivity viewer = Robolectric.buildActivity(ViewContactActivity.class, view).setup().get();
        // The name is filled in asynchronously, so the check is polled until the field reads "Anna
        // Lee".
        assertTrue(idleUntil(() -> "Anna Lee".equals(((android.widget.TextView) viewer.findViewById(R.id.contact_name)).getText().toString()), 10000));
        viewer.findViewById(R.id.btnAdd).performClick();
        // The add button hands over the contact as an Insert intent: the name goes in NAME and the
        // phone entries go as ContentValues rows in DATA.
        Intent insert = shadowOf(viewer).getNextStartedActivity();
        assertEquals(ContactsContract.Intents.Insert.ACTION, insert.getAction());
        assertEquals("Anna Lee", insert.getStringExtra(ContactsContract.Intents.Insert.NAME));
        ArrayList<ContentValues> data = insert.getParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA);
        // Only the first DATA row is checked. It must carry the number exactly as stored in
        // PhoneBook.
        assertEquals("+628129990001", data.get(0).getAsString(ContactsContract.CommonDataKinds.Phone.NUMBER));
    }

    @Test
    public void untickedNumberIsLeftOutOfTheSentCard() throws Exception {
        // No login is needed here, because the share screen is exercised alone and the card is
        // read from its result intent.
        PhoneBook.install();
        long bob = PhoneBook.add("Bob Tan", "+628129990002");
        // The broadcast editor hands the picked contact to the share screen and sends the card that comes back.
        Intent picked = new Intent().setData(Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, String.valueOf(bob)))
                .putExtra("resultCode", Activity.RESULT_OK).putExtra("requestCode", 101).putExtra("broadcast", true);
        // The intent mimics the result the broadcast editor passes on: the picked contact's URI
        // plus its result code, request code and broadcast flag.
        ShareContactActivity shareScreen = Robolectric.buildActivity(ShareContactActivity.class, picked).setup().get();
        ListView entries = shareScreen.findViewById(R.id.list_status);
        assertTrue("contact not read", idleUntil(() -> entries.getAdapter() != null && entries.getAdapter().getCount() > 0, 10000));

        // The user unticks the mobile number row, then sends.
        entries.getAdapter().getView(0, null, entries).findViewById(R.id.wrapper_select_contact).performClick();
        shareScreen.findViewById(R.id.btn_sidebar_right).performClick();

        // With the broadcast flag, the finished card is returned in the "vcard" extra of the
        // result intent instead of being sent to a peer.
        String card = shadowOf(shareScreen).getResultIntent().getStringExtra("vcard");
        assertTrue(card, card.contains("FN:Bob Tan"));
        // The name must survive while the unticked number is left out.
        assertFalse(card, card.contains("+628129990002"));
    }
}
