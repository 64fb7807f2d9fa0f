/*
 * Starts the stub server and launches the app, allowing 8000 ms, and expects the registration
 * form. After a number is registered and verified, a second launch must reach Home, whose sidebar
 * list must hold at least eight entries.
 */
package com.milenex.rhmessenger;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.widget.ListView;

import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stubserver.StubServer;

/** The launcher start: the first screen is the registration form without an account, Home with a verified one. */
@RunWith(RobolectricTestRunner.class)
public class LaunchTest {

    @Test
    public void launchReachesRegistrationThenHomeOnceVerified() throws Exception {
        StubServer.start();
        assertEquals(RegistrationFormActivity.class, AppTestSupport.launch(8000).getClass());

        AppTestSupport.registerAndVerify("62", "81250001");
        Activity home = AppTestSupport.launch(8000);
        assertEquals(HomeFragmentActivity.class, home.getClass());
        // The sidebar is looked up through the window's decor view.
        ListView sidebar = (ListView) home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        assertTrue("sidebar entries: " + sidebar.getCount(), sidebar.getCount() >= 8);
    }
}
