/*
 * Sends the launcher activity through four stored states and checks the screen it starts next.
 * With no state it opens registration. A stored VerificationActivity state opens verification. A
 * verified account with the Home state opens Home and the app logs in over XMPP by itself. A
 * recovery state plus a recovery username opens MessageRecoveryActivity. Each launch builds a
 * fresh launcher, but PreferenceManager keeps the state set in earlier steps, so the steps must
 * run in this order.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.rhmessenger.MessageRecoveryActivity;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.VerificationActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The launcher's screen (splash) opens registration, verification, recovery or Home by the stored state. */
@RunWith(RobolectricTestRunner.class)
public class LaunchRoutingTest {

    @Test
    public void launchRoutesByStoredStateAndLogsTheUserIn() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // A fixed device id before any launch.
        Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "dev0101");

        assertEquals(RegistrationFormActivity.class.getName(), launch().getComponent().getClassName());

        // Left during verification: back to it.
        PreferenceManager.getInstance().setState(VerificationActivity.class.getName());
        assertEquals(VerificationActivity.class.getName(), launch().getComponent().getClassName());

        // A verified account: Home with "<jid>?<user id>", and the app logs in by itself.
        String user = AppTestSupport.registerAndVerify("62", "81255101");
        PreferenceManager.getInstance().setState(HomeFragmentActivity.class.getName());
        Intent home = launch();
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // The message extra is the user, then "@localhost?", then the user again.
        assertEquals(user + "@localhost?" + user, home.getStringExtra("message"));
        // The login happens asynchronously after the launch, so it is awaited for up to 20000 ms.
        assertTrue("logged in", AppTestSupport.idleUntil(
                () -> XMPPClientConnection.getInstance().getConnection().isAuthenticated(), 20000));

        // Left while restoring archived messages: back to the restore.
        PreferenceManager.getInstance().setState(MessageRecoveryActivity.class.getName());
        PreferenceManager.getInstance().setRecoveryUsername(user);
        assertEquals(MessageRecoveryActivity.class.getName(), launch().getComponent().getClassName());
    }

    /** Starts the activity the launcher starts and returns the screen it opens next. */
    private static Intent launch() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The launcher Intent comes from the manifest, and its target class is loaded by name, so
        // the test does not depend on which activity is the launcher.
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity splash = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                intent).setup().get();
        // Returns the Intent the launcher starts next, not the launcher itself.
        return VerificationTest.nextStarted(splash);
    }
}
