/*
 * Drives the promotion screens under Robolectric against the stub server: the sidebar's Promotions
 * page with its tabs and search, a promotion's detail page, its payment link and sharing it to
 * channels. Screens are not started for the test, so each test takes the Intent a tap asked for
 * with getNextStartedActivity and builds that activity itself. It then polls with
 * AppTestSupport.idleUntil for what the server's replies fill in. Pages that send requests for the
 * account need login() to have run first.
 */
package com.milenex.rhmessenger.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.data.MerchantRepository;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.data.PromotionBanner;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PromotionInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SharingPromotionActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;

/** Promotions from stubs/server's seed, as the Promotions page of the sidebar shows them; paying and sharing one. */
@RunWith(RobolectricTestRunner.class)
public class PromotionJobsTest {

    /** The pages here need a verified account (its requests name it), not the chat connection; one number serves the class. */
    private static String login() throws Exception {
        // Each test calls this with the same number; registerAndVerify confirms the sign-up when
        // the server already knows the number, so a second call in the class still succeeds and
        // returns the username.
        return AppTestSupport.registerAndVerify("62", "81377001");
    }

    /**
     * Runs after each test and dismisses every dialog still showing, so a later test's checks on
     * the latest dialog start with none open.
     */
    @After
    public void closeDialogs() {
        AppTestSupport.closeDialogs();
    }

    @Test
    public void browseTabsAndOpenDetails() throws Exception {
        HomeFragmentActivity home = PromoScreens.openPromotions("81377001");
        PromoScreens.shows(home, "Stub Shoes");
        // The banner list arrives asynchronously. The null check must pass before size() and
        // get(0) are safe, and idleUntil keeps running the main looper every 20 ms for up to 10 s
        // until both hold.
        assertTrue("no banner", AppTestSupport.idleUntil(() -> PromotionBanner.getInstance().getBanner() != null
                && PromotionBanner.getInstance().getBanner().size() == 1, 10000));
        assertEquals("banner1", PromotionBanner.getInstance().getBanner().get(0).getAds().getExtAdsId());
        // The tab strip; each switch below taps its row by label, then checks which promotion
        // titles the list shows.
        AdapterView<?> tabs = home.findViewById(R.id.view_promotion);

        PromoScreens.click(tabs, "Top 25", R.id.chat_setting_id);
        PromoScreens.shows(home, "Stub Cafe", "Stub Shoes");

        PromoScreens.click(tabs, "Categories", R.id.chat_setting_id);
        PromoScreens.shows(home, "Fashion", "Food");
        // Inside Categories, tapping the Food row narrows the list to that category, so only Stub
        // Cafe remains.
        PromoScreens.click((ListView) home.findViewById(R.id.list_promotion), "Food", R.id.promotion_title);
        PromoScreens.shows(home, "Stub Cafe");

        PromoScreens.click(tabs, "Search", R.id.chat_setting_id);
        // The user types once the search page has loaded every promotion.
        AppTestSupport.idleUntil(() -> {
            EditText search = home.findViewById(R.id.search_contact);
            // Clearing before setting makes each poll a new edit, so a filter that ran before
            // every promotion had loaded is run again on the full list.
            search.setText("");
            search.setText("shoe");
            return search.isShown() && PromoScreens.titles(home).equals(List.of("Stub Shoes"));
        }, 10000);
        PromoScreens.shows(home, "Stub Shoes");

        PromoScreens.click((ListView) home.findViewById(R.id.list_promotion), "Stub Shoes", R.id.promotion_title);
        // The tap only queues the start; the test builds the detail activity from that Intent
        // itself.
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(PromotionInfoFragmentActivity.class.getName(), next.getComponent().getClassName());
        PromotionInfoFragmentActivity info = Robolectric.buildActivity(PromotionInfoFragmentActivity.class, next).setup().get();
        // The detail text comes from a server reply, so the page is polled until the title text is
        // filled in.
        assertTrue(AppTestSupport.idleUntil(() -> ((TextView) info.findViewById(R.id.title_content)).getText().toString()
                .equals("In every store this weekend."), 10000));
        assertEquals("While stocks last.", ((TextView) info.findViewById(R.id.terms_content)).getText().toString());
        // This promotion shows no payment section, unlike promotion 1, whose pay button the
        // payment tests press.
        assertEquals(View.GONE, info.findViewById(R.id.wrapper_paypal).getVisibility());
    }

    /** A merchant stored without a name does not empty the search page for the other merchants' promotions. */
    @Test
    public void searchListsPromotionsOfAMerchantWithoutName() throws Exception {
        HomeFragmentActivity home = PromoScreens.openPromotions("81377001");
        assertTrue(AppTestSupport.idleUntil(() -> home.findViewById(R.id.view_promotion) != null, 10000));
        AdapterView<?> tabs = home.findViewById(R.id.view_promotion);
        PromoScreens.click(tabs, "Top 25", R.id.chat_setting_id);
        PromoScreens.shows(home, "Stub Cafe", "Stub Shoes");
        // Merchant 1 is the one the finally block renames back to Stub Cafe; its name is cleared
        // in the repository that the search page reads.
        Merchant cafe = MerchantRepository.getInstance().getMerchantByMerchantID(1);
        cafe.setName(null);
        MerchantRepository.getInstance().update(cafe);
        // The finally block restores the name and puts the tabs back on Hot even when the search
        // check fails, since the repository is reached through getInstance and outlives this
        // method.
        try {
            PromoScreens.click(tabs, "Search", R.id.chat_setting_id);
            assertTrue(AppTestSupport.idleUntil(() -> {
                EditText search = home.findViewById(R.id.search_contact);
                search.setText("");
                search.setText("shoe");
                return search.isShown() && PromoScreens.titles(home).equals(List.of("Stub Shoes"));
            }, 10000));
        } finally {
            cafe.setName("Stub Cafe");
            MerchantRepository.getInstance().update(cafe);
            PromoScreens.click(tabs, "Hot", R.id.chat_setting_id);
        }
    }

    /** A promotion's page, as a list row's tap starts it (message = the promotion id). */
    private static PromotionInfoFragmentActivity openInfo(int id) {
        // The id goes in as a string extra named message, the form a list row's tap uses; for
        // example, 2 becomes "2".
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionInfoFragmentActivity.class).putExtra("message", "" + id);
        PromotionInfoFragmentActivity info = Robolectric.buildActivity(PromotionInfoFragmentActivity.class, intent).setup().get();
        // A non-empty title means the promotion's detail has loaded, so callers can read its
        // fields and buttons straight away.
        assertTrue(AppTestSupport.idleUntil(() -> ((TextView) info.findViewById(R.id.title_content)).length() > 0, 10000));
        return info;
    }

    @Test
    public void paidPromotionOpensTheServersPaymentPage() throws Exception {
        // Only the account matters here; the returned username is not needed.
        login();
        PromotionInfoFragmentActivity info = openInfo(1);
        // The pay button is shown only once the paid promotion's detail has loaded.
        assertTrue(AppTestSupport.idleUntil(() -> info.findViewById(R.id.paypal_button).isShown(), 10000));
        assertEquals("USD 2.5", ((TextView) info.findViewById(R.id.price_content)).getText().toString());

        // The tap starts TermPrivacyActivity, whose WebView must have loaded the server's purchase
        // info page.
        info.findViewById(R.id.paypal_button).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(TermPrivacyActivity.class.getName(), next.getComponent().getClassName());
        TermPrivacyActivity page = Robolectric.buildActivity(TermPrivacyActivity.class, next).setup().get();
        assertEquals("http://127.0.0.1:9090/plugins/app/info?type=purchase",
                shadowOf((WebView) page.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void paymentLinkNeedsTheNetwork() throws Exception {
        login();
        PromotionInfoFragmentActivity info = openInfo(1);
        assertTrue(AppTestSupport.idleUntil(() -> info.findViewById(R.id.paypal_button).isShown(), 10000));
        // The active network is removed only after the page has loaded, so only the pay tap sees
        // the device offline.
        shadowOf((ConnectivityManager) info.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        info.findViewById(R.id.paypal_button).performClick();
        // Offline, the tap starts nothing and shows a dialog instead.
        assertNull(shadowOf(info).getNextStartedActivity());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    /** Share on the page of a promotion that has not loaded (the server no longer has it) offers nothing. */
    @Test
    public void shareBeforeThePromotionLoadedOffersNothing() throws Exception {
        login();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PromotionInfoFragmentActivity.class).putExtra("message", "999");
        PromotionInfoFragmentActivity info = Robolectric.buildActivity(PromotionInfoFragmentActivity.class, intent).setup().get();
        // The page for this id never loads, so share is pressed with no promotion data behind it.
        info.findViewById(R.id.share_button).performClick();
        assertNull(shadowOf(info).getNextStartedActivity());
        // Passes when no dialog opened, or when the dialog that opened lacks the channels row of
        // the share choice dialog.
        assertTrue(ShadowDialog.getLatestDialog() == null || ShadowDialog.getLatestDialog().findViewById(R.id.linearLayoutChannels) == null);
    }

    /** A promotion that is not a coupon: the server's stanza must parse in the apps (the subscriber's and mine). */
    @Test
    public void shareToMyChannelReachesItsSubscribers() throws Exception {
        String me = login();
        XMPPConnection subscriber = AppTestSupport.otherUser("+6281377005");
        // Keeps only Message stanzas with a body, so presence and other stanzas from the server
        // never become the result.
        PacketCollector received = subscriber.createPacketCollector(packet -> packet instanceof Message && ((Message) packet).getBody() != null);
        PromoScreens.channel(71, "stubdeals", "Stub Deals", me, "owner", "+6281377005@localhost");

        // Opens promotion 2's page and, in the share dialog, the row for the user's own channels.
        SharingPromotionActivity sharing = share(openInfo(2), R.id.linearLayoutChannels);
        clickChannel(sharing, "Stub Deals");
        // Waits up to 10 s. The stanza comes from the channel's address, not this user's, and its
        // body is the promotion's title.
        Message promo = (Message) received.nextResult(10000);
        assertEquals("stubdeals@channel.localhost", promo.getFrom());
        assertEquals("Shoe sale", promo.getBody());
        // The sharing screen then confirms with the information dialog.
        assertTrue(AppTestSupport.idleUntil(() -> sharing.getString(R.string.information_title).equals(AppTestSupport.shownDialogTitle()), 10000));
    }

    @Test
    public void shareToAReadOnlySubscriptionIsRefused() throws Exception {
        String me = login();
        // The arguments give this user the role subscriber, so the share goes through the
        // subscriptions row and the app answers with its share error dialog.
        PromoScreens.channel(72, "stubnews", "Stub News", "+6281377007", "subscriber", me + "@localhost");

        SharingPromotionActivity sharing = share(openInfo(1), R.id.linearLayoutSubcription);
        clickChannel(sharing, "Stub News");
        assertTrue(AppTestSupport.idleUntil(() -> sharing.getString(R.string.alert_dialog_error_share_promotion_title).equals(AppTestSupport.shownDialogTitle()), 10000));
    }

    /** Share on the promotion's page, then the list the dialog's row opens. */
    private static SharingPromotionActivity share(PromotionInfoFragmentActivity info, int row) {
        // The dialog's row starts SharingPromotionActivity. The promoId it carries must equal the
        // message extra the page was opened with, for example "2" for openInfo(2).
        info.findViewById(R.id.share_button).performClick();
        ShadowDialog.getLatestDialog().findViewById(row).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(info.getIntent().getStringExtra("message"), next.getStringExtra("promoId"));
        return Robolectric.buildActivity(SharingPromotionActivity.class, next).setup().get();
    }

    /** Taps the row of the channel named (rows follow the list's search header). */
    private static void clickChannel(SharingPromotionActivity sharing, String name) {
        // More than one entry is required because the search header is counted too, so a list
        // holding only the header keeps the wait going.
        assertTrue(AppTestSupport.idleUntil(() -> sharing.findViewById(android.R.id.list) != null
                && ((ListView) sharing.findViewById(android.R.id.list)).getCount() > 1, 10000));
        ListView list = sharing.findViewById(android.R.id.list);
        // Positions start after the header views, and the same position is passed to
        // performItemClick, so the index counts headers just as the list does.
        for (int i = list.getHeaderViewsCount(); i < list.getCount(); i++) {
            // A fresh row view is built from the adapter for position i only to read its channel
            // name.
            View row = list.getAdapter().getView(i, null, list);
            if (((TextView) row.findViewById(R.id.channel_name)).getText().toString().equals(name)) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Reaching here means no row had that name.
        throw new AssertionError(name + " not listed");
    }
}
