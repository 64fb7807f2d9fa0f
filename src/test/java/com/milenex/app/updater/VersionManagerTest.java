/*
 * Runs VersionManager's update check from a Robolectric activity against the stub server, whose
 * stored latest app version each test sets first. setUp starts the server, builds an activity,
 * gives the singleton its application and clears its shown flag. check() starts the check and then
 * pumps the main looper until the completion callback fires or a dialog is shown. The tests then
 * read or click the dialog's views, or, with no network, expect the callback to run before
 * checkUpdateVersion returns and no dialog to appear.
 */
package com.milenex.app.updater;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.TextView;

import com.example.com.milenex.app.updater.R;
import com.milenex.app.updater.version.VersionManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.atomic.AtomicBoolean;

import stubserver.StubServer;

/** The job "check for an app update", as the home screen runs it, against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class VersionManagerTest {
    private Activity activity;
    /**
     * Set only by the completion callback that each test passes to checkUpdateVersion; check()
     * polls it and the tests assert on it.
     */
    private final AtomicBoolean finished = new AtomicBoolean();

    @Before
    public void setUp() throws Exception {
        StubServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        VersionManager.getInstance().init(activity.getApplication());
        // Reset before every test, because check() stops waiting as soon as isShown() is true and
        // a flag left set would end the wait at once.
        VersionManager.getInstance().setShown(false);
    }

    private Dialog check() throws InterruptedException {
        VersionManager.getInstance().checkUpdateVersion(activity, () -> finished.set(true));
        // The wait is bounded at 200 rounds of 25 ms, about 5 seconds; idling the main looper each
        // round runs posted work, so the callback or the dialog can appear.
        for (int i = 0; i < 200 && !finished.get() && !VersionManager.getInstance().isShown(); i++) {
            Thread.sleep(25);
            shadowOf(Looper.getMainLooper()).idle();
        }
        // Returns null when no dialog was shown, which is what sameVersionShowsNone asserts.
        return VersionManager.getInstance().isShown() ? ShadowDialog.getLatestDialog() : null;
    }

    @Test
    public void newerVersionOnServerShowsTheUpdateDialog() throws Exception {
        StubServer.start().store.latestAppVersion = "2.0";
        Dialog dialog = check();
        assertEquals("New version 2.0", ((TextView) dialog.findViewById(R.id.version_title)).getText().toString());
        assertTrue(((TextView) dialog.findViewById(R.id.version_content)).getText().toString().contains("2.0"));
        // Pressing back on the dialog must end the check, so the completion callback has run by
        // the next assert.
        dialog.findViewById(R.id.version_back).performClick();
        assertTrue(finished.get());
    }

    @Test
    public void updateOpensTheDownloadPageTheServerServes() throws Exception {
        StubServer.start().store.latestAppVersion = "2.0";
        check().findViewById(R.id.version_update).performClick();
        // The update button starts an activity whose data string is the download URL; fetching it
        // and getting HTTP 200 shows the stub server serves that page.
        String url = shadowOf(activity).getNextStartedActivity().getDataString();
        assertEquals(200, ((HttpURLConnection) new URL(url).openConnection()).getResponseCode());
    }

    @Test
    public void sameVersionShowsNone() throws Exception {
        StubServer.start().store.latestAppVersion = "1.0";
        // With 1.0 stored, no dialog is shown, so check() returns null, yet the callback must
        // still have run.
        assertNull(check());
        assertTrue(finished.get());
    }

    @Test
    public void noNetworkEndsTheCheckAtOnce() throws Exception {
        StubServer.start().store.latestAppVersion = "2.0";
        // Clearing the active network info makes the device look offline.
        shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        VersionManager.getInstance().checkUpdateVersion(activity, () -> finished.set(true));
        // Asserted right away, with no looper pumping, so the callback must run synchronously
        // inside checkUpdateVersion.
        assertTrue(finished.get());
        assertNull(ShadowDialog.getLatestDialog());
    }
}
