package com.milenex.rhmessenger.promo;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.widget.CouponMessage;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

import stubserver.Store;
import stubserver.StubServer;

/** Steps the promotion tests share. */
final class PromoScreens {

    private PromoScreens() {
    }

    /** A channel in the server with its owner and one more member; the app then learns my channels as it does after signing in. */
    static void channel(int id, String key, String name, String owner, String role, String member) throws Exception {
        Store store = StubServer.start().store;
        Store.Channel c = new Store.Channel();
        c.id = id;
        c.key = key;
        c.name = name;
        synchronized (store) {
            c.members.put(owner.contains("@") ? owner : owner + "@localhost", "owner");
            c.members.put(member, role);
            store.channels.put(id, c);
        }
        assertFalse(ChannelManager.getInstance().requestAllMyChannel().isError());
    }

    /** Home, signed up, with Promotions chosen in the sidebar. */
    static HomeFragmentActivity openPromotions(String number) throws Exception {
        AppTestSupport.registerAndVerify("62", number);
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.updatePage("Promotions", "");
        return home;
    }

    /** Waits until the page's list shows these titles. */
    static void shows(HomeFragmentActivity home, String... expected) {
        AppTestSupport.idleUntil(() -> titles(home).equals(List.of(expected)), 10000);
        assertEquals(List.of(expected), titles(home));
    }

    /** The titles the page's list shows (none while the list is hidden). */
    static List<String> titles(HomeFragmentActivity home) {
        ListView list = home.findViewById(R.id.list_promotion);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; list != null && list.isShown() && i < list.getCount(); i++) {
            titles.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.promotion_title)).getText().toString());
        }
        return titles;
    }

    static void click(AdapterView<?> view, String text, int labelId) {
        for (int i = 0; i < view.getCount(); i++) {
            android.view.View item = view.getAdapter().getView(i, null, view);
            if (((TextView) item.findViewById(labelId)).getText().toString().equals(text)) {
                view.performItemClick(item, i, view.getAdapter().getItemId(i));
                return;
            }
        }
        throw new AssertionError(text + " not shown");
    }

    /**
     * Signed in, I receive a coupon that the owner of a channel I subscribe to shares there (his app's sharePromo call);
     * the channel's chat shows it, and its detail button opens the coupon.
     */
    static CouponMessage receiveCoupon(String number, int promoId) throws Exception {
        String me = AppTestSupport.registerAndVerify("62", number);
        AppTestSupport.loginAs(me);
        ServerUser owner = new ServerUser("6281377020", null);
        channel(73, "stubcoupons", "Stub Coupons", owner.jid, "subscriber", me + "@localhost");
        assertTrue(owner.call("sharePromo", "{\"promoId\":" + promoId + ",\"recipients\":{\"channels\":[\"stubcoupons\"]}}")
                .toString().contains("\"statusCode\":0"));
        return openCoupon();
    }

    /** The channel's chat, opened anew, shows the coupon; its detail button opens it. */
    static CouponMessage openCoupon() {
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChattingFragmentActivity.class)
                .putExtra("name", "Stub Coupons").putExtra("jid", "stubcoupons@channel.localhost").putExtra("channelID", "73")
                .putExtra("type", "Channels").putExtra("type-channel", "Subscription");
        ChattingFragmentActivity chat = Robolectric.buildActivity(ChattingFragmentActivity.class, toChat).setup().get();
        assertTrue("coupon not shown", AppTestSupport.idleUntil(() -> chat.findViewById(R.id.coupon_view) != null, 15000));
        chat.findViewById(R.id.coupon_view).findViewById(R.id.coupon_ok_button).performClick();
        assertTrue("no coupon detail", AppTestSupport.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof CouponMessage, 10000));
        return (CouponMessage) ShadowDialog.getLatestDialog();
    }
}
