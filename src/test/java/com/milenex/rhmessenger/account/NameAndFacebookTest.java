/*
 * Drives the screens that follow PIN verification, under Robolectric, against a stub server
 * started in each test. The first test registers and logs in a number, types a name on the name
 * page and presses Next. It then checks that the name reached the stub server's account, the local
 * account repository and the vCard, with the vCard read through another account's session. The
 * second test opens the Facebook link screen twice with one intent, once pressing the right action
 * and once importing, and expects Home both times. Both tests rely on the device id set before
 * each test and on VerificationTest.nextStarted to wait for the started screen.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;

import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.ConfigServerRepository;
import com.milenex.rhmessenger.LinkFacebookActivity;
import com.milenex.rhmessenger.NamePageActivity;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smackx.packet.VCard;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import stubserver.StubServer;

/** The name page saves the display name (vCard and set_name); Link Facebook goes on to Home. */
@RunWith(RobolectricTestRunner.class)
public class NameAndFacebookTest {

    @Before
    public void deviceId() {
        // Sets the device id before any screen reads it; this class uses its own value, apart from
        // the other account tests.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev0401");
    }

    @Test
    public void namePageStoresTheNameInVcardAndOnTheServer() throws Exception {
        StubServer server = StubServer.start();
        // The returned user has no domain; "@localhost" is appended wherever a jid is needed.
        String user = AppTestSupport.registerAndVerify("62", "81255601");
        AppTestSupport.loginAs(user);

        // The extra has the same "<user>?blank" form that the verification screen hands to the
        // name page.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NamePageActivity.class).putExtra("message", user + "?blank");
        NamePageActivity page = Robolectric.buildActivity(NamePageActivity.class, intent).setup().get();
        ((EditText) page.findViewById(R.id.text_name)).setText("Ann Lee");
        page.findViewById(R.id.btn_next).performClick();

        // Waits up to 15 s for the Link Facebook screen, so the save has run before the stored
        // name is checked.
        assertEquals(LinkFacebookActivity.class.getName(), VerificationTest.nextStarted(page).getComponent().getClassName());
        assertEquals("Ann Lee", server.store.account(user).name);
        assertEquals("Ann Lee", AccountRepository.getInstance().getAccountByAccountID(user + "@localhost").getNickname());
        VCard card = new VCard();
        // Loads the card through another registered account, so the name is read as the server
        // holds it, not from this device's copy.
        card.load(AppTestSupport.otherUser("+6281255699"), user + "@localhost");
        // "Ann Lee" is split at the space: "Ann" becomes the first name and "Lee" the last.
        assertEquals("Ann", card.getFirstName());
        assertEquals("Lee", card.getLastName());
    }

    @Test
    public void laterAndFacebookLoginBothGoHome() throws Exception {
        StubServer.start();
        AppTestSupport.registerAndVerify("62", "81255602");
        // One intent is used for both screens below; each screen gets its own activity, so started
        // intents don't mix.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LinkFacebookActivity.class).putExtra("message", "blank");

        LinkFacebookActivity later = Robolectric.buildActivity(LinkFacebookActivity.class, intent).setup().get();
        // The right-hand action-bar button is the "later" path of the test name.
        later.findViewById(R.id.btn_sidebar_right).performClick();
        assertEquals(HomeFragmentActivity.class.getName(), VerificationTest.nextStarted(later).getComponent().getClassName());
        // Going Home also stores the server config; the terms-and-conditions key appearing within
        // 10 s shows that it did.
        assertTrue("server config stored", AppTestSupport.idleUntil(
                () -> ConfigServerRepository.getInstance().getConfigServiceByKey("url_term_conditions") != null, 10000));

        LinkFacebookActivity facebook = Robolectric.buildActivity(LinkFacebookActivity.class, intent).setup().get();
        facebook.findViewById(R.id.import_facebook_data).performClick();
        Intent home = VerificationTest.nextStarted(facebook);
        assertEquals(HomeFragmentActivity.class.getName(), home.getComponent().getClassName());
        // Only the Facebook path is checked for a message extra passed on to Home.
        assertNotNull(home.getStringExtra("message"));
    }
}
