/*
 * With no active network, tapping save on the status screen shows the no-connection dialog and
 * leaves the screen open.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ProfileEditFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Error path: with no network the status is not sent; the screen says so and stays open. */
@RunWith(RobolectricTestRunner.class)
public class StatusOfflineTest {

    @Test
    public void offlineStatusShowsNoConnection() throws Exception {
        AppTestSupport.registerAndVerify("+62", "81329101");
        ProfileEditFragmentActivity screen = Robolectric.buildActivity(ProfileEditFragmentActivity.class).setup().get();
        // The shadow connectivity manager reports a null active network, which the app treats as
        // being offline.
        shadowOf((ConnectivityManager) screen.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        ((EditText) screen.findViewById(R.id.chat_message)).setText("Out of reach");
        screen.getActionBarRightText().performClick();
        // The condition never holds, so this call simply idles the app for 1 s and lets any
        // pending work show its dialog.
        AppTestSupport.idleUntil(() -> false, 1000);

        assertEquals(screen.getString(R.string.no_connection_title), AppTestSupport.shownDialogTitle());
        assertFalse(screen.isFinishing());
    }
}
