/*
 * Signs up an account, builds HomeFragmentActivity and checks that the fragment in
 * R.id.fragment_page starts as ChatThreadFragment. For each sidebar row index in a shuffled order,
 * it opens the menu with doLeftImage, builds that row from the list's adapter and clicks its
 * wrapper view. It then waits for the fragment to become the class at the same index in pages. The
 * order ends on index 5, so the recreate step checks that ChannelMarketFragment survives an
 * activity recreation.
 */
package com.milenex.rhmessenger.home;

import static org.junit.Assert.assertTrue;

import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.ListView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragments.ChannelFragment;
import com.milenex.rhmessenger.fragments.ChannelMarketFragment;
import com.milenex.rhmessenger.fragments.ChatThreadFragment;
import com.milenex.rhmessenger.fragments.ContactFragment;
import com.milenex.rhmessenger.fragments.PromotionFragment;
import com.milenex.rhmessenger.fragments.SettingFragment;
import com.milenex.rhmessenger.fragments.StatusFragment;
import com.milenex.rhmessenger.fragments.SubscriptionFragment;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/** Home's sliding sidebar; each of its entries, pressed in the open menu, shows its page. */
@RunWith(RobolectricTestRunner.class)
public class HomeSidebarTest {

    @Test
    public void eachSidebarEntryOpensItsPage() throws Exception {
        AppTestSupport.registerAndVerify("62", "8121000");
        ActivityController<HomeFragmentActivity> controller = Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        HomeFragmentActivity home = controller.get();
        // This wait is not asserted; the assertion below reports which page, if any, was found.
        AppTestSupport.idleUntil(() -> page(home) != null, 5000);
        assertTrue("first page: " + page(home), page(home) instanceof ChatThreadFragment);

        ListView list = (ListView) home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        Class<?>[] pages = {StatusFragment.class, ChatThreadFragment.class, ContactFragment.class, ChannelFragment.class,
                SubscriptionFragment.class, ChannelMarketFragment.class, PromotionFragment.class, SettingFragment.class};
        // Holds each index 0 to 7 exactly once, and no entry repeats the page already shown, so
        // every click must change the page.
        int[] order = {2, 0, 3, 4, 6, 7, 1, 5};
        for (int i : order) {
            home.doLeftImage();
            // The row is built fresh from the adapter, and clicking its wrapper fires that entry's
            // listener.
            View row = list.getAdapter().getView(i, null, list);
            row.findViewById(R.id.wrapper).performClick();
            // pages is indexed by row position, so pages[i] is the fragment expected for row i.
            Class<?> expected = pages[i];
            assertTrue("entry " + i + " opened " + page(home),
                    AppTestSupport.idleUntil(() -> expected.isInstance(page(home)), 5000));
        }

        // Turning the device on the market page (current page "Channels Market") keeps that page.
        HomeFragmentActivity turned = controller.recreate().get();
        // recreate() returns a new activity instance, so the page must be rebuilt from saved
        // state.
        assertTrue("after recreate " + page(turned),
                AppTestSupport.idleUntil(() -> page(turned) instanceof ChannelMarketFragment, 5000));
    }

    /**
     * Queries the fragment manager on each call, so the result follows page changes made
     * asynchronously.
     */
    private static Fragment page(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }
}
