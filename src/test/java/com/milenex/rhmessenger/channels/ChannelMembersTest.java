/*
 * Exercises the owner's side of a channel that needs approval, with Home set up first and the
 * other members played by server accounts. Those accounts send their requests through the server
 * API. The owner acts on them through the notification buttons found by Ui.notificationAction,
 * then through the pending list, the block picker, the admin listing and the single-choice admin
 * picker used for transfer. Each of these activities is built from an intent carrying the channel
 * id. After each step the test polls the stub store for the member's role, since the app's
 * requests complete asynchronously. The helpers position and rowOf find rows by name across the
 * item types the different lists hold.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.activity.redirect.RedirectApproveActivity;
import com.milenex.rhmessenger.activity.redirect.RedirectRejectActivity;
import com.milenex.rhmessenger.fragmentactivity.ChannelBlockFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ListingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.PendingApprovalFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.model.SubscriberData;
import com.milenex.rhmessenger.widget.PullToRefreshListView;
import com.milenex.rhmessenger.widget.PullToRefreshSwipeListView;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import stubserver.Store;
import stubserver.StubServer;

/**
 * Manage the members of my channel (the owner's app, with Home open as a user's would be): approve and reject
 * requests from their notifications, approve from the pending list, block, statistics, add an admin, transfer, delete.
 */
@RunWith(RobolectricTestRunner.class)
public class ChannelMembersTest {

    @Test
    public void approveRejectFromNotificationsThenManageMembers() throws Exception {
        // The store returned here backs every role check, and the final check that the deleted
        // channel is gone.
        Store store = StubServer.start().store;
        String me = AppTestSupport.registerAndVerify("62", "8134001");
        // Home is set up after login, with the owner's session active.
        AppTestSupport.loginAs(me);
        Robolectric.buildActivity(HomeFragmentActivity.class).setup();
        Channel mine = new Channel();
        mine.setChannelKey("fanclub");
        mine.setName("Fan Club");
        mine.setDesc("For fans");
        // Approval is required, so the subscribe calls below leave requests pending instead of
        // adding members.
        mine.setNeedApproval(true);
        // The channel is created through the app's manager, which makes the account under test its
        // owner.
        ChannelManager.getInstance().createChannel(mine);
        Store.Channel club = store.channelByKey("fanclub");
        ServerUser ann = new ServerUser("628134002", "Ann");
        ServerUser bob = new ServerUser("628134003", "Bob");
        // Button labels are read from resources because notification actions are matched by their
        // title.
        String approve = RuntimeEnvironment.getApplication().getString(R.string.action_button_approve);
        String reject = RuntimeEnvironment.getApplication().getString(R.string.action_button_reject);

        // A request notification's Approve and Reject buttons, through the redirect activities.
        ann.call("subcribe_channel", "{\"channelId\":" + club.id + "}");
        // Building the redirect activity from that intent does what pressing the button would.
        Robolectric.buildActivity(RedirectApproveActivity.class, Ui.notificationAction(approve, "userJID", ann.jid)).setup();
        assertTrue("Ann not approved", idleUntil(() -> "subscriber".equals(club.roleOf(ann.jid)), 10000));
        bob.call("subcribe_channel", "{\"channelId\":" + club.id + "}");
        Robolectric.buildActivity(RedirectRejectActivity.class, Ui.notificationAction(reject, "userJID", bob.jid)).setup();
        // Rejection shows as the request leaving the store's pending map, and the next check
        // confirms that no role was granted.
        assertTrue("Bob not rejected", idleUntil(() -> !club.pending.containsKey(bob.jid), 10000));
        assertNull(club.roleOf(bob.jid));

        // Pending approvals: Cid's request, checked in the list and approved.
        ServerUser cid = new ServerUser("628134004", "Cid");
        cid.call("subcribe_channel", "{\"channelId\":" + club.id + "}");
        PendingApprovalFragmentActivity pending = Robolectric.buildActivity(PendingApprovalFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PendingApprovalFragmentActivity.class)
                        .putExtra(PendingApprovalFragmentActivity.BundleType.ChannelID.getType(), club.id)).setup().get();
        // The pending list sits inside a swipe pull-to-refresh view, and its inner ListView is the
        // one searched.
        ListView pendingList = ((PullToRefreshSwipeListView) pending.findViewById(R.id.channel_listview)).getRefreshableView();
        assertTrue("Cid not pending", idleUntil(() -> rowOf(pendingList, "Cid") >= 0, 10000));
        // The row's wrapper is clicked first, then the screen's approve button.
        pendingList.getAdapter().getView(rowOf(pendingList, "Cid"), null, pendingList).findViewById(R.id.wrapper_channel).performClick();
        pending.findViewById(R.id.approve).performClick();
        assertTrue("Cid not approved", idleUntil(() -> "subscriber".equals(club.roleOf(cid.jid)), 10000));

        // Blocked: a tap on Cid in the subscribers that the block listing's add button opens, confirmed.
        ChannelBlockFragmentActivity block = Robolectric.buildActivity(ChannelBlockFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelBlockFragmentActivity.class).putExtra("channelID", Integer.toString(club.id))
                        .putExtra("preusers", new java.util.ArrayList<String>())).setup().get();
        // The block screen receives the channel id as a string extra, unlike the int extra used
        // for the pending list.
        ListView blockList = ((PullToRefreshListView) block.findViewById(R.id.list_pull)).getRefreshableView();
        assertTrue(idleUntil(() -> rowOf(blockList, "Cid") >= 0, 10000));
        int cidRow = rowOf(blockList, "Cid");
        // The row is read once after the wait, so the click and its view refer to the same Cid
        // row.
        blockList.performItemClick(blockList.getAdapter().getView(cidRow, null, blockList), cidRow, cidRow);
        AppTestSupport.clickInDialog(block.getString(R.string.alert_dialog_block));
        assertTrue("Cid not blocked", idleUntil(() -> "blocked".equals(club.roleOf(cid.jid)), 10000));

        // Statistics count the owner and Ann (Cid is blocked).
        assertEquals(2, ChannelManager.getInstance().requestChannelStatistic(mine).getStatistics().getNumberOfSubscribers().intValue());

        // Admins: the admin listing's add button picks Ann among the subscribers; Done makes her admin.
        ActivityController<ListingFragmentActivity> admins = Robolectric.buildActivity(ListingFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ListingFragmentActivity.class).putExtra("listingID", Integer.toString(club.id))
                        .putExtra("listingActivityType", ListingFragmentActivity.ListingActivityType.ChannelAdmin.ordinal())).setup();
        // The listing type goes in as the enum's ordinal, so reordering ListingActivityType would
        // change which listing opens.
        ListView adminList = (ListView) admins.get().findViewById(R.id.listing_listview);
        assertTrue(idleUntil(() -> adminList.getAdapter() != null, 10000));
        // The add button starts the subscriber picker. The listing is then paused and later
        // resumed, as when another activity covers it.
        admins.get().findViewById(R.id.btn_sidebar_right_image).performClick();
        admins.pause();
        Intent toSubscribers = shadowOf(admins.get()).getNextStartedActivity();
        SelectionListFragmentActivity subscribers = Robolectric.buildActivity(SelectionListFragmentActivity.class, toSubscribers).setup().get();
        ListView subscriberList = ((PullToRefreshListView) subscribers.findViewById(R.id.list_pull)).getRefreshableView();
        assertTrue(idleUntil(() -> position(subscriberList, "Ann") >= 0, 10000));
        // Ann's row is found through the subscriber name of a PopUpData item. Her wrapper_content
        // is clicked before Done.
        subscriberList.getAdapter().getView(position(subscriberList, "Ann"), null, subscriberList).findViewById(R.id.wrapper_content).performClick();
        subscribers.findViewById(R.id.done).performClick();
        // Robolectric does not deliver results between activities on its own, so the picker's
        // result code and intent are handed to the listing as the reply to the intent that started
        // the picker.
        shadowOf(admins.get()).receiveResult(toSubscribers, shadowOf(subscribers).getResultCode(), shadowOf(subscribers).getResultIntent());
        admins.resume();
        // The failure message includes any dialog text so a server error shows up in the report.
        admins.get().getActionBarRightText().performClick();
        assertTrue("Ann not admin: " + AppTestSupport.dialogText(), idleUntil(() -> "admin".equals(club.roleOf(ann.jid)), 10000));

        // Transfer: in the admin picker that ChannelInfo's ownership row opens, a tap on Ann hands her the channel.
        SelectionListFragmentActivity owners = Robolectric.buildActivity(SelectionListFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), SelectionListFragmentActivity.class)
                        .putExtra(SelectionListFragmentActivity.BundleType.SeletionList.getType(), SelectionListFragmentActivity.SelectionList.AdminList.ordinal())
                        .putExtra(SelectionListFragmentActivity.BundleType.SelectionType.getType(), SelectionListFragmentActivity.SelectionType.Single.ordinal())
                        .putExtra(SelectionListFragmentActivity.BundleType.ChannelID.getType(), club.id)).setup().get();
        // In the single-selection admin mode the picker's rows sit in list_normal.
        ListView adminPicker = (ListView) owners.findViewById(R.id.list_normal);
        assertTrue(idleUntil(() -> position(adminPicker, "Ann") >= 0, 10000));
        int at = position(adminPicker, "Ann");
        // The tap itself hands over the channel, with no Done press, as the wait on Ann's owner
        // role checks.
        adminPicker.performItemClick(adminPicker.getAdapter().getView(at, null, adminPicker), at, at);
        assertTrue("not transferred: " + AppTestSupport.dialogText(), idleUntil(() -> "owner".equals(club.roleOf(ann.jid)), 10000));
        // The former owner remains an admin. The store keys members by the @localhost form, which
        // me lacks in this test.
        assertEquals("admin", club.roleOf(me + "@localhost"));

        // Delete another channel of mine.
        Channel old = new Channel();
        old.setChannelKey("oldclub");
        old.setName("Old Club");
        old.setDesc("Gone soon");
        ChannelManager.getInstance().createChannel(old);
        // Deletion with an empty second argument must report no error, and the store must then
        // drop the channel.
        assertFalse(ChannelManager.getInstance().requestDeleteMyChannel(old, "").isError());
        assertNull(store.channelByKey("oldclub"));
    }

    /** The row of a selection list whose subscriber is named name, or -1. */
    private static int position(ListView list, String name) {
        // The adapter is re-read on each pass, and -1 is returned while it is still null.
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // Only PopUpData rows carrying subscriber data are compared, so other rows are
            // skipped.
            if (item instanceof PopUpData && ((PopUpData) item).getSubscriberData() != null
                    && name.equals(((PopUpData) item).getSubscriberData().getName())) {
                return i;
            }
        }
        return -1;
    }

    /** The row of a list whose member (pending subscriber or channel user) is named name, or -1. */
    private static int rowOf(ListView list, String name) {
        for (int i = 0; list.getAdapter() != null && i < list.getAdapter().getCount(); i++) {
            Object item = list.getAdapter().getItem(i);
            // An exact name match on either item type counts, so the one helper serves both the
            // pending list and the block list.
            if ((item instanceof SubscriberData && name.equals(((SubscriberData) item).getName()))
                    || (item instanceof ChannelUserData && name.equals(((ChannelUserData) item).getName()))) {
                return i;
            }
        }
        return -1;
    }
}
