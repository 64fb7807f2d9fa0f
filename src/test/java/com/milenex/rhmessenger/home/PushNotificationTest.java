/*
 * Covers a chat message from a second account reaching a logged-in account while Home is open. The
 * message must be stored under packet ID push-1 and posted as a notification whose content text is
 * the body. Its content intent must lead through RedirectChattingActivity to
 * ChattingFragmentActivity for the sender's JID. HTC launcher-badge broadcasts are checked for
 * count 1, then cleared and checked for count 0 after the chat opens. runNotificationService, also
 * called from GcmPushTest and NotificationInboxTest, drains started-service intents for
 * NotificationService, runs that service itself and returns the first notification posted.
 */
package com.milenex.rhmessenger.home;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.NotificationCache;
import com.milenex.inphochat.services.NotificationService;
import com.milenex.rhmessenger.activity.redirect.RedirectChattingActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicReference;

/** A message arriving while its chat is closed is notified; the notification opens that chat; the badge follows the unread count. */
@RunWith(RobolectricTestRunner.class)
public class PushNotificationTest {

    @Test
    public void messageWhileChatClosedIsNotifiedOpensItsChatAndBadges() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "8151001");
        AppTestSupport.loginAs(me);
        XMPPConnection peer = AppTestSupport.otherUser("+628151002");
        // Home is open and no chat is, so the incoming message counts as arriving while its chat
        // is closed.
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();

        Message message = new Message(me + "@localhost", Message.Type.chat);
        // A fixed packet ID lets the repository lookup below find exactly this message.
        message.setPacketID("push-1");
        message.setBody("are you there?");
        peer.sendPacket(message);
        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("push-1") != null, 15000));

        // Captured here so the badge broadcasts can be read and cleared later in the test.
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        Notification shown = runNotificationService();
        assertEquals("are you there?", shadowOf(shown).getContentText().toString());

        // Its action goes through the redirect activity to the chat with the sender.
        Intent[] tap = shadowOf(shown.contentIntent).getSavedIntents();
        // The last saved intent is the one the tap would start, and the class name check below
        // confirms it is the redirect.
        Intent redirect = tap[tap.length - 1];
        assertEquals(RedirectChattingActivity.class.getName(), redirect.getComponent().getClassName());
        RedirectChattingActivity hop = Robolectric.buildActivity(RedirectChattingActivity.class, redirect).create().get();
        Intent chat = shadowOf(hop).getNextStartedActivity();
        assertEquals(ChattingFragmentActivity.class.getName(), chat.getComponent().getClassName());
        // The jid extra must be the sender's bare JID, so the tap opens the chat with the right
        // person.
        assertEquals("+628151002@localhost", chat.getStringExtra("jid"));

        // The launcher badge (HTC broadcast) shows the one unread message.
        assertTrue("no badge", idleUntil(() -> app.getBroadcastIntents().stream().anyMatch(i ->
                "com.htc.launcher.action.UPDATE_SHORTCUT".equals(i.getAction()) && i.getIntExtra("count", -1) == 1), 10000));
        // Reading it in the opened chat takes the badge back to 0.
        app.clearBroadcastIntents();
        // The broadcast list was emptied just before, so a count of 0 found now must come from
        // opening this chat.
        Robolectric.buildActivity(ChattingFragmentActivity.class, chat).setup();
        assertTrue("badge not cleared", idleUntil(() -> app.getBroadcastIntents().stream().anyMatch(i ->
                "com.htc.launcher.action.UPDATE_SHORTCUT".equals(i.getAction()) && i.getIntExtra("count", -1) == 0), 10000));
    }

    /** Runs the NotificationService that PushNotification started (as the system would) and returns what it posts. */
    static Notification runNotificationService() {
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        // The lambda can only capture effectively final locals, so the found intent is passed out
        // through this holder.
        AtomicReference<Intent> start = new AtomicReference<Intent>();
        assertTrue("NotificationService not started", idleUntil(() -> {
            // getNextStartedService consumes each intent, so the loop drains every queued start
            // and keeps the last one aimed at NotificationService.
            for (Intent i = app.getNextStartedService(); i != null; i = app.getNextStartedService()) {
                if (NotificationService.class.getName().equals(i.getComponent().getClassName())) {
                    start.set(i);
                }
            }
            // Waits for both the start and a cached notification, so the service has something to
            // post when it runs.
            return start.get() != null && !NotificationCache.getInstance().getNotificationList().isEmpty();
        }, 10000));
        // Robolectric does not run started services on its own; building one with the captured
        // intent runs onCreate, then onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(NotificationService.class, start.get()).create().startCommand(0, 1);
        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        assertTrue("no notification", idleUntil(() -> shadowOf(manager).getAllNotifications().size() > 0, 10000));
        // Only the first posted notification is returned, which is the one the callers inspect.
        return shadowOf(manager).getAllNotifications().get(0);
    }
}
