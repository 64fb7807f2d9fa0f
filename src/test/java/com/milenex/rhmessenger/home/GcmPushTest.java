/*
 * Simulates a GCM delivery to a registered account that never logged in. The background service is
 * created and started, then a c2dm RECEIVE broadcast carries a chat stanza as a string extra. The
 * stanza must be stored in MessageRepository under its id while no XMPP session is authenticated.
 * PushNotificationTest.runNotificationService returns the posted notification. Its first action's
 * pending intent is followed to the redirect activity, whose next started activity must be Home.
 * Building Home must then yield an authenticated connection within 20 s.
 */
package com.milenex.rhmessenger.home;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.content.Intent;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.rhmessenger.activity.redirect.RedirectChatThreadActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.TimeZone;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** A GCM push (app in the background, no XMPP session) reaches the app; its notification brings Home back online. */
@RunWith(RobolectricTestRunner.class)
public class GcmPushTest {

    @Test
    public void pushIsStoredNotifiedAndHomeFromTheNotificationLogsIn() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "8161001");
        // The splash screen started the sticky BackgroundService, which listens for GCM.
        Robolectric.buildService(BackgroundService.class).create().startCommand(0, 1);

        // The push carries the stanza as the server stamps it (created, UTC).
        SimpleDateFormat utc = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        // Without the UTC zone the formatter would use the device zone, and the stamp, which
        // carries no zone designator, would be off by the local offset.
        utc.setTimeZone(TimeZone.getTimeZone("UTC"));
        // Stamped with the current time, so the pushed message is as fresh as a live one.
        String created = utc.format(new Date());
        // The category and the message extra are what the service's receiver sees; the stanza id
        // gcm-1 is the key looked up below.
        RuntimeEnvironment.getApplication().sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory("com.milenex.rhm.messenger")
                .putExtra("message", "<message id=\"gcm-1\" to=\"" + me + "@localhost\" from=\"+628161002@localhost/other\""
                        + " type=\"chat\"><body>pushed hello</body><headers xmlns=\"http://chatapp.example/protocol/chat\"><created>"
                        + created + "</created></headers></message>"));
        assertTrue("push not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("gcm-1") != null, 15000));
        // No loginAs call was made, so the push alone must not open a session.
        assertFalse(XMPPClientConnection.getInstance().getConnection().isAuthenticated());

        // The notification's Chats button goes through the redirect activity to Home, which logs in again.
        Notification shown = PushNotificationTest.runNotificationService();
        assertEquals("pushed hello", shadowOf(shown).getContentText().toString());
        // getSavedIntents returns the intents wrapped by the first action's PendingIntent; the
        // last of them is taken as the one the tap lands on.
        Intent[] tap = shadowOf(shown.actions[0].actionIntent).getSavedIntents();
        Intent redirect = tap[tap.length - 1];
        assertEquals(RedirectChatThreadActivity.class.getName(), redirect.getComponent().getClassName());
        // Only create() runs, enough for the redirect activity to start its next screen.
        RedirectChatThreadActivity hop = Robolectric.buildActivity(RedirectChatThreadActivity.class, redirect).create().get();
        Intent home = shadowOf(hop).getNextStartedActivity();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // setup() drives Home through create, start and resume, where the login is expected to
        // begin.
        Robolectric.buildActivity(HomeFragmentActivity.class, home).setup();
        assertTrue("not logged in from the notification",
                idleUntil(() -> XMPPClientConnection.getInstance().getConnection().isAuthenticated(), 20000));
    }
}
