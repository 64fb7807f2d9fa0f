/*
 * Exchanges chat between the logged-in app user and a second raw Smack connection that the test
 * adds as a friend. In the first test, a text from the other user must be stored as incoming,
 * acknowledged so the server sends a receipt, and given the delay timestamp from the server
 * archive's created stamp. A reply sent through ChatManager must reach the other user, and that
 * user's ack must leave it marked sent and read. The second test checks that a contact whose
 * number is the user's own number with one extra digit still counts as the sender of an incoming
 * text.
 */
package com.milenex.inphochat.client;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.testsupport.AppTestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** stubs/server's chat through the app's own client classes: the app user and another user swap texts. */
@RunWith(RobolectricTestRunner.class)
public class XmppChatTest {

    @Test
    public void textIsStoredWithItsStampAndTheSentOneBecomesDelivered() throws Exception {
        Store store = StubServer.start().store;
        String me = AppTestSupport.registerAndVerify("62", "81200001");
        AppTestSupport.loginAs(me);
        String meJid = XMPPClientConnection.getInstance().getJIDofUserID(me);
        XMPPConnection other = AppTestSupport.otherUser("+6281200002");
        String otherJid = "+6281200002@localhost";
        CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(otherJid, "Other");
        // The collector is created before anything is sent, so no receipt or reply that arrives
        // early is missed.
        PacketCollector inbox = other.createPacketCollector(new PacketTypeFilter(Message.class));

        Message hello = new Message(meJid, Message.Type.chat);
        hello.setPacketID("other-1");
        hello.setBody("hello");
        other.sendPacket(hello);
        // The app acks what it stored; the server turns that ack into a receipt for the sender.
        assertNotNull("no receipt", next(inbox, "other-1"));
        com.milenex.inphochat.modeldata.Message stored = MessageRepository.getInstance().getMessageByPacketID("other-1");
        assertEquals("hello", stored.getText());
        assertTrue(stored.getIncoming());
        String kept;
        // The archive list is read under the store's own monitor while the stub server keeps
        // running.
        synchronized (store) {
            kept = store.archives.get(meJid).get(0).stanza;
        }
        // 9 is the length of "<created>", so the substring is the text between the opening and
        // closing tags.
        String created = kept.substring(kept.indexOf("<created>") + 9, kept.indexOf("</created>"));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        // The stamp is parsed as UTC, so the resulting Date can equal the stored delay timestamp
        // exactly.
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        assertEquals(format.parse(created), stored.getDelayTimestamp());

        ChatManager.getInstance().sendMessage("hi back", otherJid, ChatManager.Type.singlechat, null, false, new Date());
        Message got = next(inbox, null);
        assertNotNull("not delivered to the other user", got);
        assertEquals("hi back", got.getBody());
        // A bare ack that carries the id of the message just received; the app is expected to turn
        // it into the sent and read flags.
        Message ack = new Message();
        ack.setType(Message.Type.ack);
        ack.setPacketID(got.getPacketID());
        other.sendPacket(ack);
        // Polls for up to 15 seconds, because the ack is handled asynchronously on the app side.
        assertTrue("not marked delivered", idleUntil(() -> {
            com.milenex.inphochat.modeldata.Message sent = MessageRepository.getInstance().getMessageByPacketID(got.getPacketID());
            return sent != null && sent.getSent() && sent.getRead();
        }, 15000));
    }

    /** A contact whose number starts with the app user's own number: the text is still the contact's, incoming. */
    @Test
    public void textFromALongerNumberThatStartsWithMineIsIncoming() throws Exception {
        StubServer.start();
        String me = AppTestSupport.registerAndVerify("62", "81200003");
        // Any open connection is closed before logging in as this user.
        RHMAuthenticationService.getInstance().closeXMPPConnection();
        AppTestSupport.loginAs(me);
        String meJid = XMPPClientConnection.getInstance().getJIDofUserID(me);
        // The other user's number is the app user's number plus a trailing 9, so it starts with
        // the app user's number.
        XMPPConnection other = AppTestSupport.otherUser(me + "9");
        CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(me + "9@localhost", "Longer");

        Message hello = new Message(meJid, Message.Type.chat);
        hello.setPacketID("longer-1");
        hello.setBody("hello");
        other.sendPacket(hello);
        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("longer-1") != null, 15000));
        assertTrue(MessageRepository.getInstance().getMessageByPacketID("longer-1").getIncoming());
    }

    /** The next receipt for id (or, with id null, the next chat message), skipping server acks. */
    private static Message next(PacketCollector inbox, String receiptFor) {
        // With receiptFor null, it accepts a chat message that has a body; otherwise it accepts a
        // receipt in urn:xmpp:receipts whose XML holds id="receiptFor". Server acks match neither
        // and are skipped.
        return AppTestSupport.nextMessage(inbox, m -> receiptFor == null ? m.getType() == Message.Type.chat && m.getBody() != null
                : m.getExtension("received", "urn:xmpp:receipts") != null && m.toXML().contains("id=\"" + receiptFor + "\""));
    }
}
