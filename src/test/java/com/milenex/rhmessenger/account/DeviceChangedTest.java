/*
 * Simulates another device taking over a verified number. While this device is logged in with Home
 * open, the test posts the two PIN sign-up calls to the stub HTTP service. It then logs in over
 * XMPP with the stored password under the resource other-device. Next it waits for the
 * device-change dialog, checks this device is disconnected and its active user and account row are
 * gone, taps the dialog's second button, and expects the registration form. The other connection
 * must remain authenticated.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.provider.Settings;
import android.widget.TextView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.XMPPConnection;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;
import stubserver.StubServer;
import stubserver.XmppServer;

/** The number is verified and logged in on another device; this one is signed out and sent to registration. */
@RunWith(RobolectricTestRunner.class)
public class DeviceChangedTest {

    @Test
    public void verifiedElsewhereKicksThisDeviceBackToRegistration() throws Exception {
        StubServer server = StubServer.start();
        // A fixed ANDROID_ID keeps this device's id apart from the other-device id sent in the
        // sign-up request.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev0801");
        String user = AppTestSupport.registerAndVerify("62", "81255801");
        PreferenceManager.getInstance().setCountryCode("+62"); // what the verification screen stores (the country list's code)
        AppTestSupport.loginAs(user);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();

        // The other device: a PIN for the number, the PIN verified, then its login with the new password.
        String reply = post("signup_generatepin", "<input><countryCode>62</countryCode><msisdn>081255801</msisdn>"
                + "<deviceID>other-device</deviceID><deviceToken></deviceToken></input>");
        // The offset 13 is the length of "<signUpToken>", so the substring starts just after the
        // opening tag. A reply without the tag makes substring throw instead of giving an empty
        // token.
        String token = reply.substring(reply.indexOf("<signUpToken>") + 13, reply.indexOf("</signUpToken>"));
        post("signup_verifypin2", "<input><pin>" + server.api.pinFor(user) + "</pin><signUpToken>" + token
                + "</signUpToken><appID>other-app</appID></input>");
        // A direct connection to the stub XMPP server on loopback, with security mode disabled.
        ConnectionConfiguration config = new ConnectionConfiguration("127.0.0.1", XmppServer.PORT, Store.DOMAIN);
        config.setSecurityMode(ConnectionConfiguration.SecurityMode.disabled);
        XMPPConnection other = new XMPPConnection(config);
        other.connect();
        // The password is read from the stub store after signup_verifypin2 has run.
        other.login(user, server.store.account(user).password, "other-device");

        // kickText stays null until the device-change dialog shows, and the wait allows up to
        // 30000 ms.
        assertTrue("kick dialog", AppTestSupport.idleUntil(() -> kickText() != null, 30000));
        // The number appears as the stored country code, a space, then the msisdn.
        assertTrue(kickText(), kickText().contains("+62 81255801"));
        assertFalse(XMPPClientConnection.getInstance().getConnection().isConnected());
        assertNull(PreferenceManager.getInstance().getActiveUser());
        assertNull(AccountRepository.getInstance().getAccountByAccountID(user + "@localhost"));

        // The second button of the dialog is the one that leads on; the activity it starts is read
        // from Home.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        assertEquals(RegistrationFormActivity.class.getName(), VerificationTest.nextStarted(home).getComponent().getClassName());
        assertTrue(other.isAuthenticated());
    }

    /**
     * Returns the dialog's content text only when the latest dialog is showing and its title is
     * the device-change title; any other dialog gives null, so the wait above ignores it.
     */
    private static String kickText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        TextView title = dialog == null || !dialog.isShowing() ? null : (TextView) dialog.findViewById(R.id.toast_title);
        if (title == null || !title.getText().toString().equals(
                RuntimeEnvironment.getApplication().getString(R.string.alert_dialog_error_device_change_title))) {
            return null;
        }
        return ((TextView) dialog.findViewById(R.id.toast_content)).getText().toString();
    }

    /**
     * Sends the XML as a UTF-8 body and returns the whole reply as a string. setDoOutput makes
     * HttpURLConnection send a POST. A non-2xx reply makes getInputStream throw.
     */
    private static String post(String action, String xml) throws Exception {
        HttpURLConnection connection = (HttpURLConnection) new URL(
                "http://127.0.0.1:9090/plugins/app/service?action=" + action).openConnection();
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.getBytes(StandardCharsets.UTF_8));
        }
        return new String(connection.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
    }
}
