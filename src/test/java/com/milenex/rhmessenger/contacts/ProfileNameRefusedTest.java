/*
 * Sends a name of three spaces from the profile edit screen and expects the stub server to refuse
 * it. The error dialog titled Name not saved appears, the screen does not finish, and the server
 * account's name stays null.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ProfileEditSettingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** Error path: a name the server refuses (blank) shows the server's message; the screen stays open. */
@RunWith(RobolectricTestRunner.class)
public class ProfileNameRefusedTest {

    @Test
    public void blankNameIsRefused() throws Exception {
        String me = AppTestSupport.registerAndVerify("+62", "81330101");
        ProfileEditSettingFragmentActivity screen = Robolectric.buildActivity(ProfileEditSettingFragmentActivity.class).setup().get();
        ((EditText) screen.findViewById(R.id.user_name)).setText("   ");
        // The action bar's right text is the save button.
        screen.getActionBarRightText().performClick();

        assertTrue("no error shown", AppTestSupport.idleUntil(() -> "Name not saved".equals(AppTestSupport.shownDialogTitle()), 15000));
        assertFalse(screen.isFinishing());
        // Reading the stub store directly shows that nothing was saved on the server side.
        assertNull(StubServer.start().store.account(me).name);
    }
}
