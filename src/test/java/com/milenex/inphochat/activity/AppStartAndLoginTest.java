/*
 * Checks app start-up under Robolectric: the MainApplication singleton is the runtime application,
 * an app ID exists, a chat extension provider is registered and the database has more than ten
 * tables. The login test registers and verifies an account, stores a wrongly encrypted password,
 * expects login to throw and leave the connection unauthenticated, then restores the verified
 * password and logs in through AppTestSupport. It finally compares the user part of the
 * connection's JID with the username.
 */
package com.milenex.inphochat.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.database.Cursor;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.encryption.PasswordSecurityManager;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.provider.ProviderManager;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The app process starts (MainApplication.onCreate) and the job "log in to the chat server" against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class AppStartAndLoginTest {

    @Test
    public void applicationStartsAndItsDatabaseOpens() {
        assertSame(RuntimeEnvironment.getApplication(), MainApplication.getInstance());
        assertNotNull(PreferenceManager.getInstance().getAppID());
        assertNotNull(ProviderManager.getInstance().getExtensionProvider("channel", "http://rhmessenger.com/protocol/chat"));
        // sqlite_master lists the schema; counting its rows of type 'table' is a coarse check that
        // the table creation ran.
        Cursor cursor = DatabaseHelper.getInstance().getReadableDatabase().rawQuery("SELECT count(*) FROM sqlite_master WHERE type = 'table'", null);
        assertTrue(cursor.moveToFirst());
        // More than ten tables is the threshold that this test takes as proof the schema was
        // created.
        assertTrue(cursor.getInt(0) > 10);
        cursor.close();
    }

    @Test
    public void verifiedAccountLogsInAndAWrongPasswordDoesNot() throws Exception {
        String username = AppTestSupport.registerAndVerify("62", "81230001");

        // A wrong password stored for the account: login fails and the connection stays unauthenticated.
        Account account = AccountRepository.getInstance().getAccountByAccountID(username);
        String right = account.getPassword();
        PasswordSecurityManager security = PasswordSecurityManager.getInstance();
        // The wrong password is encrypted with the seed derived from the sign-up token, the same
        // inputs the stored value is built from, so it has the stored format but a different
        // password.
        account.setPassword(security.encrypt(security.getSeedAfterhash(PreferenceManager.getInstance().getSignUpToken()), "wrong"));
        AccountRepository.getInstance().update(account);
        // Called after the update and before login, so the active account is set again from the
        // changed row.
        Cache.setActiveAccount();
        try {
            RHMAuthenticationService.getInstance().login();
            fail("logged in with a wrong password");
        } catch (Exception expected) {
        }
        assertFalse(XMPPClientConnection.getInstance().getConnection().isAuthenticated());
        // The failed connection is closed so the second login starts a new one.
        RHMAuthenticationService.getInstance().closeXMPPConnection();

        // The password that the verify step gave: LoginTask reaches an authenticated connection.
        account.setPassword(right);
        AccountRepository.getInstance().update(account);
        AppTestSupport.loginAs(username);
        // getUserIDfromJID strips the JID back to a user ID, which must equal the registered
        // username.
        assertEquals(username, XMPPClientConnection.getInstance().getUserIDfromJID(
                XMPPClientConnection.getInstance().getConnection().getUser()));
    }
}
