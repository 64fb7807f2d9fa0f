/*
 * Drives the Channels Market screens of a Robolectric-built Home activity against the stub server.
 * A channel created by a second server account must show in the featured, top, new and category
 * tabs, in its category, and in the search tab. It is then subscribed and unsubscribed from its
 * info screen, and subscribed again by key from the Subscription page, where a repeat is refused.
 * Server replies arrive asynchronously, so every step polls with idleUntil. The helpers page, list
 * and row read the current fragment and its channel list without asserting, returning null or a
 * negative sentinel while the UI is still loading.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType.ListType;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragment.TabChannelListFragment;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2FragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SubscribeSearchFragmentActivity;
import com.milenex.rhmessenger.fragments.ChannelMarketFragment;
import com.milenex.rhmessenger.fragments.SubscriptionFragment;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.widget.PullToRefreshSwipeListView;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/**
 * With the server's channel API: a channel made by another account is found in each tab of the
 * Channels Market, opened, subscribed and unsubscribed; subscribing twice is refused by the server.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMarketTest {

    @Test
    public void findSubscribeAndUnsubscribeAnotherUsersChannel() throws Exception {
        // The store holds the server-side state. Later assertions read channel roles from it
        // rather than from the app, so a screen that only looked subscribed would not pass.
        Store store = StubServer.start().store;
        // The channel is created by another account, so the account under test is neither owner
        // nor member and must subscribe like any other user. Its categories entry "1" ties it to
        // the category opened later.
        new ServerUser("628132001", "Chef").call("create_channel_v2",
                "{\"channel\":{\"channelKey\":\"foodies\",\"name\":\"Foodies\",\"desc\":\"Recipes\",\"categories\":[\"1\"]}}");
        // The @localhost domain is appended because roleOf in the store is queried with this full
        // JID form.
        String me = AppTestSupport.registerAndVerify("62", "8132002") + "@localhost";
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        // Home's page fragment is attached after setup, so the test waits for it before opening
        // the sidebar.
        idleUntil(() -> page(home) != null, 5000);
        home.doLeftImage();
        ListView sidebar = (ListView) home.findViewById(R.id.sidebar_list);
        // Sidebar position 5 is used as the Channels Market entry. The row view is inflated fresh
        // from the adapter, not taken from the screen, and the click goes to its wrapper child.
        sidebar.getAdapter().getView(5, null, sidebar).findViewById(R.id.wrapper).performClick();
        assertTrue(idleUntil(() -> page(home) instanceof ChannelMarketFragment, 5000));
        ChannelMarketFragment market = (ChannelMarketFragment) page(home);

        // Each index is both the grid position clicked and the ListType ordinal looked up for it,
        // so the order of the ListType constants must match the grid.
        int[] tabs = {0, 1, 3, 2}; // featured, top, new, category (its list holds the categories)
        for (int tab : tabs) {
            GridView grid = (GridView) market.getView().findViewById(R.id.view_promotion);
            // performItemClick, given a fresh view from the adapter, fires the grid's item
            // listener for that position as a tap would.
            grid.performItemClick(grid.getAdapter().getView(tab, null, grid), tab, tab);
            ListType type = ListType.values()[tab];
            // For index 2 the rows are categories, so the wait looks for the row named News
            // instead of the channel key. row returns -2 until a tab of that type is showing, so
            // one wait covers both the tab switch and the data load.
            assertTrue("tab " + type, idleUntil(() -> row(market, type, tab == 2 ? "News" : "foodies") >= 0, 10000));
        }
        // the category "News" (id 1) lists the channel
        list(market).performItemClick(null, row(market, ListType.CATEGORY, "News"), 0);
        assertTrue("category", idleUntil(() -> row(market, ListType.CATEGORY_ITEM, "foodies") >= 0, 10000));

        GridView grid = (GridView) market.getView().findViewById(R.id.view_promotion);
        // Grid position 4 opens the search tab.
        grid.performItemClick(grid.getAdapter().getView(4, null, grid), 4, 4);
        // With empty text, row returns -1 as soon as the SEARCH tab shows, even with no rows. The
        // search box is a list header, so the wait also needs a header and the search_contact
        // field.
        assertTrue(idleUntil(() -> row(market, ListType.SEARCH, "") == -1 && list(market).getHeaderViewsCount() > 0
                && list(market).findViewById(R.id.search_contact) != null, 5000));
        EditText search = (EditText) list(market).findViewById(R.id.search_contact);
        search.setText("food");
        // The search action is submitted as the keyboard's search key would submit it.
        search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
        assertTrue("search", idleUntil(() -> row(market, ListType.SEARCH, "foodies") >= 0, 10000));

        list(market).performItemClick(null, row(market, ListType.SEARCH, "foodies"), 0);
        // Robolectric records the started activity instead of launching it. The recorded intent is
        // replayed into a new info activity so it gets the same extras.
        Intent toInfo = shadowOf(home).getNextStartedActivity();
        ChannelMarketInfoV2FragmentActivity info = Robolectric.buildActivity(ChannelMarketInfoV2FragmentActivity.class, toInfo).setup().get();
        String subscribe = info.getString(R.string.action_title_subscribe);
        // The right action bar text shows subscribe or unsubscribe depending on the channel's
        // state. Waiting for the subscribe label confirms the info has loaded as not subscribed.
        assertTrue(idleUntil(() -> subscribe.contentEquals(info.getActionBarRightText().getText()), 10000));
        info.getActionBarRightText().performClick();
        // The confirmation dialog's button is found by the same subscribe label.
        AppTestSupport.clickInDialog(subscribe);
        // The store channel is looked up once and read on every poll. roleOf gives subscriber
        // after joining and null after leaving.
        Store.Channel foodies = store.channelByKey("foodies");
        assertTrue("not subscribed", idleUntil(() -> "subscriber".equals(foodies.roleOf(me)), 10000));

        String unsubscribe = info.getString(R.string.action_title_unsubscribe);
        assertTrue(idleUntil(() -> unsubscribe.contentEquals(info.getActionBarRightText().getText()), 10000));
        info.getActionBarRightText().performClick();
        AppTestSupport.clickInDialog(unsubscribe);
        assertTrue("still subscribed", idleUntil(() -> foodies.roleOf(me) == null, 10000));

        // Subscription page: its search subscribes by the channel key; a second subscribe is refused.
        home.doLeftImage();
        // Sidebar position 4 is used as the Subscription page.
        sidebar.getAdapter().getView(4, null, sidebar).findViewById(R.id.wrapper).performClick();
        assertTrue(idleUntil(() -> page(home) instanceof SubscriptionFragment, 5000));
        // The page's right button starts the subscribe-by-key activity, which is again rebuilt
        // from the recorded intent.
        page(home).getView().findViewById(R.id.btn_sidebar_right_image).performClick();
        SubscribeSearchFragmentActivity byKey = Robolectric.buildActivity(SubscribeSearchFragmentActivity.class,
                shadowOf(home).getNextStartedActivity()).setup().get();
        ((EditText) byKey.findViewById(R.id.subscribe_key)).setText("foodies");
        byKey.findViewById(R.id.subscribe_button).performClick();
        // The server role is checked before the success dialog, so a dialog shown without a real
        // subscription would still fail.
        assertTrue("not subscribed by key", idleUntil(() -> "subscriber".equals(foodies.roleOf(me)), 10000));
        String subscribed = byKey.getString(R.string.success_subscribe);
        assertTrue(idleUntil(() -> AppTestSupport.dialogText().contains(subscribed), 10000));
        // A second press with the same key must bring the server's refusal, matched as the raw
        // substring "already subscribe" rather than a string resource.
        byKey.findViewById(R.id.subscribe_button).performClick();
        assertTrue("second subscribe not refused", idleUntil(() -> AppTestSupport.dialogText().contains("already subscribe"), 10000));
    }

    /**
     * Builds a Channel holding only its id, which is all the subscribe requests in ChannelPostTest
     * and ChannelReviewTest pass.
     */
    static Channel channel(int id) {
        Channel channel = new Channel();
        channel.setChannelId(id);
        return channel;
    }

    /**
     * Returns the fragment in Home's page container, or null before one is attached.
     */
    private static Fragment page(HomeFragmentActivity home) {
        return home.getSupportFragmentManager().findFragmentById(R.id.fragment_page);
    }

    /**
     * Returns null, rather than failing, until the market's child container holds a
     * TabChannelListFragment whose view exists, so it can be called inside polls.
     */
    private static ListView list(ChannelMarketFragment market) {
        Fragment tab = market.getChildFragmentManager().findFragmentById(market.getFrameLayoutID());
        if (!(tab instanceof TabChannelListFragment) || tab.getView() == null) {
            return null;
        }
        // The pull-to-refresh wrapper is unwrapped to its inner ListView, whose adapter and header
        // count the callers read.
        return ((PullToRefreshSwipeListView) tab.getView().findViewById(R.id.channel_listview)).getRefreshableView();
    }

    /** The position (headers included) of the row whose channel key or name holds text in the tab of that type; -1 when none, -2 before that tab shows. */
    private static int row(ChannelMarketFragment market, ListType type, String text) {
        Fragment tab = market.getChildFragmentManager().findFragmentById(market.getFrameLayoutID());
        ListView list = list(market);
        // Requiring the requested type keeps a list that still shows the previous tab from
        // matching.
        if (list == null || list.getAdapter() == null || ((TabChannelListFragment) tab).getCurrentType() != type) {
            return -2;
        }
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // A row matches when its key contains text or its name equals text exactly, and empty
            // text never matches. For example, "food" matches the key "foodies" by containment,
            // while "News" must equal the whole category name.
            if (item instanceof ChannelData && !text.isEmpty() && ((((ChannelData) item).getChannelKey() != null && ((ChannelData) item).getChannelKey().contains(text))
                    || text.equals(((ChannelData) item).getChannelName()))) {
                return i;
            }
        }
        return -1;
    }
}
