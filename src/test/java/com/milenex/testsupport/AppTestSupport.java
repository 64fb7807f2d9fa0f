package com.milenex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.inphochat.serverservices.VerifyPin;
import com.milenex.rhmessenger.task.LoginTask;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.XmppServer;

/** Steps that several job tests share: an account made by the server's sign-up and verify steps, logged in. */
public final class AppTestSupport {

    private AppTestSupport() {
    }

    /** Runs the main looper (where AsyncTask results and handlers land) until the condition holds or ms pass. */
    public static boolean idleUntil(BooleanSupplier condition, long ms) {
        long end = System.currentTimeMillis() + ms;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                return false;
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
                return false;
            }
        }
        return true;
    }

    /**
     * Signs up countryCode + number through the app's SignUp (confirming when the server knows the number),
     * verifies it through VerifyPin with the PIN the server made, and stores what VerificationActivity stores:
     * the sign-up token, the account (VerifyPin writes it) and the active user. Returns the username.
     */
    public static String registerAndVerify(String countryCode, String number) throws Exception {
        StubServer server = StubServer.start();
        Context context = RuntimeEnvironment.getApplication();
        // A device has an ANDROID_ID (the app's device id); Robolectric's starts empty.
        if (Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) == null) {
            Settings.Secure.putString(context.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        }
        Bundle signUp = signUp(context, countryCode, number, false);
        if ("need confirm".equals(signUp.getString("status"))) {
            signUp = signUp(context, countryCode, number, true);
        }
        assertEquals("sign-up: " + signUp, "success", signUp.getString("status"));
        String msisdn = signUp.getString("msisdn");
        PreferenceManager.getInstance().setSignUpToken(signUp.getString("signUpToken"));

        AtomicReference<Bundle> verified = new AtomicReference<Bundle>();
        VerifyPin.getInstance().setVerifyPinListener(verified::set);
        VerifyPin.getInstance().verifyRespond(server.api.pinFor(msisdn), context, msisdn, "en");
        assertTrue("no verify reply", idleUntil(() -> verified.get() != null, 15000));
        assertEquals("verify: " + verified.get(), "success", verified.get().getString("status"));
        String username = verified.get().getString("username");
        PreferenceManager.getInstance().setActiveUser(username);
        Cache.setActiveAccount();
        return username;
    }

    private static Bundle signUp(Context context, String countryCode, String number, boolean confirm) throws Exception {
        AtomicReference<Bundle> reply = new AtomicReference<Bundle>();
        SignUp.getInstance().setSignUpListener(reply::set);
        SignUp.getInstance().signUpRespond(context, countryCode, number, confirm, "en", "ID");
        assertTrue("no sign-up reply", idleUntil(() -> reply.get() != null, 15000));
        return reply.get();
    }

    /** Logs the user in as VerificationActivity does (LoginTask) and waits until it is done and the connection authenticated. */
    public static void loginAs(String username) {
        PreferenceManager.getInstance().setActiveUser(username);
        Cache.setActiveAccount();
        LoginTask login = new LoginTask(username);
        login.start();
        assertTrue("not logged in", idleUntil(() -> {
            Connection connection = XMPPClientConnection.getInstance().getConnection();
            return !login.isAlive() && connection != null && connection.isAuthenticated();
        }, 20000));
    }

    /** Another user: an account put into the server's store, logged in with a plain Smack client (initial presence sent). */
    public static XMPPConnection otherUser(String username) throws Exception {
        Store store = StubServer.start().store;
        Store.Account account = new Store.Account();
        account.username = username;
        account.password = "secret";
        synchronized (store) {
            store.accounts.put(username, account);
        }
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", XmppServer.PORT, Store.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection connection = new XMPPConnection(config);
        connection.connect();
        connection.login(username, "secret", "other");
        return connection;
    }

    /**
     * Starts the app as the launcher does: the activity that the manifest's launcher intent resolves to
     * (PackageManager), then each activity that the shown one starts, until none is started for settleMs.
     * Returns the screen reached.
     */
    public static Activity launch(long settleMs) throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Activity screen = null;
        while (intent != null) {
            screen = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class),
                    intent).setup().get();
            AtomicReference<Intent> next = new AtomicReference<Intent>();
            ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
            idleUntil(() -> next.updateAndGet(i -> i != null ? i : app.getNextStartedActivity()) != null, settleMs);
            intent = next.get();
        }
        return screen;
    }

    /** The next start the app asked for of that service (the test then runs it, as the system would), waiting up to
     * ms; else null. Starts of other services queued before it are passed over. */
    public static Intent nextStartedService(Class<?> service, long ms) {
        AtomicReference<Intent> found = new AtomicReference<Intent>();
        idleUntil(() -> {
            Intent intent;
            while ((intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()) != null) {
                if (intent.getComponent() != null && intent.getComponent().getClassName().equals(service.getName())) {
                    found.set(intent);
                    return true;
                }
            }
            return false;
        }, ms);
        return found.get();
    }

    /** The title of the app's message dialog (RHMToast: errors, notices) showing now, or null. */
    public static String shownDialogTitle() {
        android.app.Dialog dialog = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        android.view.View title = dialog == null || !dialog.isShowing() ? null
                : dialog.findViewById(com.milenex.rhmessenger.R.id.toast_title);
        return title instanceof android.widget.TextView ? String.valueOf(((android.widget.TextView) title).getText()) : null;
    }
}
