/*
 * Tests the PIN screen against PINs made by the stub server. open signs a number up through SignUp
 * directly and builds the verification screen with the extras the registration form would give.
 * The first test waits out the countdown, asks for a new PIN, enters it and checks the name page,
 * the active user, the stored account and the XMPP login. The second test enters a wrong PIN three
 * times, ends on the maximum reply, leaves through the dialog and checks that the number stays
 * blocked on the form. nextStarted and errorText are package-visible and are used by the other
 * account tests as well.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.TextView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.rhmessenger.NamePageActivity;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.VerificationActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** The verification screen takes the PIN that stubs/server made (after a resend), logs in and goes on. */
@RunWith(RobolectricTestRunner.class)
public class VerificationTest {

    @Before
    public void deviceId() {
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev0301");
    }

    @Test
    public void resentPinVerifiesLogsInAndOpensNamePage() throws Exception {
        StubServer server = StubServer.start();
        VerificationActivity screen = open("81255501");

        // "Send SMS" comes on when the 2-minute countdown ends; it asks the server for a new PIN.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(121));
        assertTrue(screen.findViewById(R.id.ver_sms).isEnabled());
        // The resend counts as done once the stored sign-up token differs from this one.
        String firstToken = PreferenceManager.getInstance().getSignUpToken();
        screen.findViewById(R.id.ver_sms).performClick();
        assertTrue(AppTestSupport.idleUntil(() -> !firstToken.equals(PreferenceManager.getInstance().getSignUpToken()), 15000));
        // Read after the resend, so this is the new PIN.
        String pin = server.api.pinFor("+6281255501");

        ((EditText) screen.findViewById(R.id.ver_code)).setText(pin);
        screen.findViewById(R.id.btn_next).performClick();
        Intent next = nextStarted(screen);
        assertEquals(NamePageActivity.class.getName(), next.getComponent().getClassName());
        // The name page gets the full number with "?blank" appended.
        assertEquals("+6281255501?blank", next.getStringExtra("message"));
        assertEquals("+6281255501", PreferenceManager.getInstance().getActiveUser());
        assertNotNull(AccountRepository.getInstance().getAccountByAccountID("+6281255501@localhost"));
        // The XMPP login runs in the background, so this allows it up to 20 s.
        assertTrue("logged in", AppTestSupport.idleUntil(
                () -> XMPPClientConnection.getInstance().getConnection().isAuthenticated(), 20000));
    }

    @Test
    public void wrongPinsAreRefusedUntilTheMaximumSignsTheDeviceOut() throws Exception {
        StubServer server = StubServer.start();
        VerificationActivity screen = open("81255502");
        // Picks a PIN that surely differs from the real one: "1111" if the server's PIN is "0000",
        // else "0000".
        String wrong = "0000".equals(server.api.pinFor("+6281255502")) ? "1111" : "0000";

        enter(screen, wrong);
        // The first wrong entry gets the plain "not valid" reply.
        assertEquals("The PIN you entered is not valid.", errorText());
        enter(screen, wrong);
        enter(screen, wrong);
        // By the third wrong entry the reply mentions the maximum; it is lower-cased here so the
        // case of the wording doesn't matter.
        assertTrue(errorText(), errorText().toLowerCase().contains("maximum pin"));
        // The second button of the maximum dialog clears the stored sign-up and starts the
        // launcher's home intent.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        assertNull("stored sign-up cleared", PreferenceManager.getInstance().getSignUpToken());
        assertTrue(shadowOf(screen).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));

        // The number stays blocked: the registration form gets the same reply.
        RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class).setup().get();
        ((EditText) form.findViewById(R.id.reg_number)).setText("+6281255502");
        form.findViewById(R.id.checkBox).performClick();
        form.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_approve).performClick();
        // A sign-up attempt with the same number gets the maximum reply again and opens no screen.
        assertTrue(AppTestSupport.idleUntil(() -> errorText() != null && errorText().contains("maximum PIN"), 15000));
        assertNull(shadowOf(form).getNextStartedActivity());
    }

    /** Signs the number up (Indonesia) and opens the verification screen with the extras the registration form gives. */
    private static VerificationActivity open(String number) throws Exception {
        // The listener is called back asynchronously, so its Bundle is passed out through an
        // AtomicReference.
        AtomicReference<Bundle> reply = new AtomicReference<Bundle>();
        SignUp.getInstance().setSignUpListener(reply::set);
        // The number is sent with its leading 0, under code "62" and region "ID".
        SignUp.getInstance().signUpRespond(RuntimeEnvironment.getApplication(), "62", "0" + number, false, "en", "ID");
        assertTrue(AppTestSupport.idleUntil(() -> reply.get() != null, 15000));
        assertEquals("success", reply.get().getString("status"));
        // The extras copy what the form gives: "real" without the 0, the other number fields with
        // it, and the token from the sign-up reply.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VerificationActivity.class)
                .putExtra("defaultcode", "+62").putExtra("real", number).putExtra("token", reply.get().getString("signUpToken"))
                .putExtra("msisdn", "0" + number).putExtra("defaultiso", "ID").putExtra("number", "0" + number)
                .putExtra("check", true).putExtra("inputnumber", "0" + number).putExtra("defaultcountry", "Indonesia");
        return Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
    }

    private static void enter(VerificationActivity screen, String pin) {
        // Clears the latest dialog; without this, the previous attempt's reply would satisfy the
        // wait at once.
        ShadowDialog.reset();
        ((EditText) screen.findViewById(R.id.ver_code)).setText(pin);
        screen.findViewById(R.id.btn_next).performClick();
        assertTrue("no reply shown", AppTestSupport.idleUntil(() -> errorText() != null, 15000));
    }

    /**
     * getNextStartedActivity removes the intent it returns, so the first non-null one is kept in
     * the reference and not polled again; fails if none starts within 15 s.
     */
    static Intent nextStarted(Activity activity) {
        AtomicReference<Intent> started = new AtomicReference<Intent>();
        assertTrue("no next screen", AppTestSupport.idleUntil(
                () -> started.updateAndGet(i -> i != null ? i : shadowOf(activity).getNextStartedActivity()) != null, 15000));
        return started.get();
    }

    /**
     * Returns the message of the latest dialog only while it is showing and has a content view;
     * otherwise returns null, so a dismissed dialog doesn't count as a reply.
     */
    static String errorText() {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        TextView content = dialog == null ? null : (TextView) dialog.findViewById(R.id.toast_content);
        return content == null || !dialog.isShowing() ? null : content.getText().toString();
    }
}
