/*
 * Checks that tapping a listed promotion while offline starts no detail page and shows the
 * promotion error dialog instead. The list is loaded first with the network up. Then
 * ConnectivityManager's shadow is told there is no active network before the tap, so only the tap
 * sees the device offline.
 */
package com.milenex.rhmessenger.promo;

import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.widget.ListView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Offline, a listed promotion whose detail never came cannot be opened. */
@RunWith(RobolectricTestRunner.class)
public class PromotionOfflineTest {

    @Test
    public void promotionNotYetDetailedNeedsTheNetwork() throws Exception {
        HomeFragmentActivity home = PromoScreens.openPromotions("81377002");
        PromoScreens.shows(home, "Stub Shoes");
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        PromoScreens.click((ListView) home.findViewById(R.id.list_promotion), "Stub Shoes", R.id.promotion_title);
        assertNull(shadowOf(home).getNextStartedActivity());
        assertTrue(AppTestSupport.idleUntil(() -> home.getString(R.string.alert_dialog_promotion_error_title)
                .equals(AppTestSupport.shownDialogTitle()), 5000));
    }
}
