package com.milenex.testsupport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.cropper.CropImage;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.inphochat.serverservices.VerifyPin;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.task.LoginTask;
import com.milenex.rhmessenger.widget.RHMImagePhoto;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.atomic.AtomicReference;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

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

    /** The next message another user's client got that matches, within 15 s; null when none. */
    public static Message nextMessage(PacketCollector inbox, Predicate<Message> match) {
        return nextPacket(inbox, Message.class, match);
    }

    /** The next stanza of that kind another user's client got that matches, within 15 s; null when none. */
    public static <T extends Packet> T nextPacket(PacketCollector inbox, Class<T> kind, Predicate<T> match) {
        for (long end = System.currentTimeMillis() + 15000; System.currentTimeMillis() < end; ) {
            Packet p = inbox.nextResult(500);
            if (kind.isInstance(p) && match.test(kind.cast(p))) {
                return kind.cast(p);
            }
        }
        return null;
    }

    /** Runs the next start of that service the app asked for, as the system would. */
    public static void runService(Class<? extends Service> type) {
        Intent started = nextStartedService(type, 15000);
        assertNotNull("service not started: " + type.getSimpleName(), started);
        Robolectric.buildService(type, started).create().startCommand(0, 1);
    }

    /** The title of the app's message dialog (RHMToast: errors, notices) showing now, or null. */
    public static String shownDialogTitle() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        View title = dialog == null || !dialog.isShowing() ? null : dialog.findViewById(R.id.toast_title);
        return title instanceof TextView ? String.valueOf(((TextView) title).getText()) : null;
    }

    /** The texts of the dialog shown last (the app's error and information dialogs), or "" when none. */
    public static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        StringBuilder out = new StringBuilder();
        if (dialog != null && dialog.isShowing()) {
            texts(dialog.getWindow().getDecorView(), out);
        }
        return out.toString();
    }

    private static void texts(View view, StringBuilder out) {
        if (view instanceof TextView && view.getVisibility() == View.VISIBLE) {
            out.append(((TextView) view).getText()).append('\n');
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            texts(((ViewGroup) view).getChildAt(i), out);
        }
    }

    /** The app keeps its last error dialog in a static field, which outlives each test's application: closes what shows. */
    public static void closeDialogs() {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
    }

    /** Presses the button of the dialog shown last whose text is label. */
    public static void clickInDialog(String label) {
        press(ShadowDialog.getLatestDialog().getWindow().getDecorView(), label, "in " + dialogText());
    }

    /** Presses the clickable view of a screen whose text is label. */
    public static void click(Activity screen, String label) {
        press(screen.getWindow().getDecorView(), label, "on " + screen);
    }

    private static void press(View root, String label, String where) {
        View button = findView(root, TextView.class, v -> label.contentEquals(v.getText()) && v.isClickable());
        if (button == null) {
            throw new AssertionError("no " + label + " " + where);
        }
        button.performClick();
    }

    /** The first view of that kind in the tree (the view itself, then its children, depth first) that matches, or null. */
    public static <T extends View> T findView(View view, Class<T> kind, Predicate<? super T> match) {
        if (kind.isInstance(view) && match.test(kind.cast(view))) {
            return kind.cast(view);
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            T found = findView(((ViewGroup) view).getChildAt(i), kind, match);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** A picture as the camera or gallery would leave it. */
    public static void writeJpeg(File file) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(120, 80, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.BLUE);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }

    /** Taps the screen's photo and picks Gallery; the device's gallery answers with a picture and the app's crop screen saves it. */
    public static void pickPicture(ActivityController<? extends Activity> screen, RHMImagePhoto photo) throws Exception {
        File picture = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "gallery.jpg");
        writeJpeg(picture);
        Uri picked = MediaFiles.add(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, picture.getPath());
        Activity activity = screen.get();
        photo.getImageView().performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tab_gallery_prof).performClick();
        screen.pause();
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picked));
        Intent toCrop = shadowOf(activity).getNextStartedActivityForResult().intent;
        CropImage crop = Robolectric.buildActivity(CropImage.class, toCrop).setup().get();
        click(crop, crop.getString(android.R.string.ok));
        shadowOf(activity).receiveResult(toCrop, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        screen.resume();
    }
}
