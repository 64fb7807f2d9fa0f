/*
 * Sets up a stub-server channel with id 61 that needs approval and is owned by the logged-in
 * account, then lets the app fetch its channels. The notification inbox is opened from the
 * Channels icon on row 3 of Home's sidebar. Both inbox sections start with an RHMNoResultView as
 * first row. After a second ServerUser calls subcribe_channel and flag_channel on the server, the
 * first rows must become the approval and flag-channel views. The flag's posted notification is
 * then followed through RedirectPendingFlagApprovalListActivity to
 * AllNotificationFragmentActivity, whose first row must be the flag.
 */
package com.milenex.rhmessenger.home;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.activity.redirect.RedirectPendingFlagApprovalListActivity;
import com.milenex.rhmessenger.fragmentactivity.AllNotificationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.NotificationFragmentActivity;
import com.milenex.rhmessenger.widget.RHMNoResultView;
import com.milenex.rhmessenger.widget.RHMNotificationViewThreadApproval;
import com.milenex.rhmessenger.widget.RHMNotificationViewThreadFlagChannel;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import stubserver.Store;
import stubserver.StubServer;

/** What arrives for my channel (a subscription request, a flag) is listed in the notification inbox and its full lists. */
@RunWith(RobolectricTestRunner.class)
public class NotificationInboxTest {

    @Test
    public void requestAndFlagThatArriveAreListed() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "8141001");
        AppTestSupport.loginAs(me);
        Store store = StubServer.start().store;
        Store.Channel channel = new Store.Channel();
        channel.id = 61;
        channel.key = "lakenews";
        channel.name = "Lake News";
        // With approval required, the join request below is expected to appear as an approval for
        // the owner.
        channel.needApproval = true;
        // Members are keyed by full JID with @localhost, and the logged-in account takes the owner
        // role.
        channel.members.put(me + "@localhost", "owner");
        ServerUser other = new ServerUser("628141002", "Bea");
        // The channel is added under the store's lock, as PromoScreens.channel does.
        synchronized (store) {
            store.channels.put(channel.id, channel);
        }
        // The fetch must succeed so the app knows it owns channel 61 before anything about it
        // arrives.
        assertFalse(ChannelManager.getInstance().requestAllMyChannel().isError());

        // Home's sidebar: the Channels icon opens the inbox; nothing has arrived yet.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView sidebar = (ListView) home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        // The row's icon is clicked rather than its wrapper; in HomeSidebarTest the wrapper on row
        // 3 opens ChannelFragment instead of the inbox.
        sidebar.getAdapter().getView(3, null, sidebar).findViewById(R.id.act_item_img).performClick();
        Intent toInbox = shadowOf(home).getNextStartedActivity();
        assertEquals(NotificationFragmentActivity.class.getName(), toInbox.getComponent().getClassName());
        NotificationFragmentActivity inbox = Robolectric.buildActivity(NotificationFragmentActivity.class, toInbox).setup().get();
        // Empty sections show an RHMNoResultView as their first row, polled for up to 10 s each.
        assertTrue("no empty approvals", idleUntil(() -> first(inbox, R.id.view_approval) instanceof RHMNoResultView, 10000));
        assertTrue("no empty flags", idleUntil(() -> first(inbox, R.id.view_flag_channel) instanceof RHMNoResultView, 10000));

        // Another user asks to join and flags the channel; both reach the owner's app over XMPP and the open inbox.
        other.call("subcribe_channel", "{\"channelId\":61}");
        // Allowed 15 s because the request goes through the stub server and XMPP before the open
        // inbox can list it.
        assertTrue("approval not listed", idleUntil(() -> first(inbox, R.id.view_approval) instanceof RHMNotificationViewThreadApproval, 15000));
        other.call("flag_channel", "{\"channelId\":61,\"reason\":{\"code\":\"1\",\"desc\":\"spam\"}}");
        assertTrue("flag not listed", idleUntil(() -> first(inbox, R.id.view_flag_channel) instanceof RHMNotificationViewThreadFlagChannel, 15000));

        // The flag's notification opens the full flag list (AllNotificationFragmentActivity) through its redirect.
        Intent[] tap = shadowOf(PushNotificationTest.runNotificationService().contentIntent).getSavedIntents();
        // The last intent saved in the notification's content PendingIntent is the redirect that
        // gets built.
        RedirectPendingFlagApprovalListActivity hop = Robolectric.buildActivity(
                RedirectPendingFlagApprovalListActivity.class, tap[tap.length - 1]).create().get();
        Intent toAll = shadowOf(hop).getNextStartedActivity();
        assertEquals(AllNotificationFragmentActivity.class.getName(), toAll.getComponent().getClassName());
        AllNotificationFragmentActivity all = Robolectric.buildActivity(AllNotificationFragmentActivity.class, toAll).setup().get();
        assertTrue("flag not in the full list", idleUntil(() -> first(all, R.id.all_notification) instanceof RHMNotificationViewThreadFlagChannel, 10000));
    }

    private static View first(Activity inbox, int list) {
        LinearLayout rows = (LinearLayout) inbox.findViewById(list).findViewById(R.id.content_listing);
        // Returns null while a section has no rows, so the instanceof checks simply fail and the
        // polling continues.
        return rows.getChildCount() > 0 ? rows.getChildAt(0) : null;
    }
}
