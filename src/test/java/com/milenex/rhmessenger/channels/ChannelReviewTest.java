/*
 * Walks a subscriber through the detail screen of a channel made by another account. The review
 * dialog's rating, summary and comment must reach the stub store, and the review list must then
 * show that review first. Recommending the channel to a contact must deliver a message to that
 * contact's XMPP connection. The contact is stored locally as a friend, so the recommend picker
 * lists exactly one row. Each screen opened from the detail is built from the intent the detail
 * recorded as started.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.ReviewAdapter;
import com.milenex.rhmessenger.fragmentactivity.ChannelMarketInfoV2DetailFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ReviewListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.widget.PullToRefreshListView;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

import stubserver.Store;
import stubserver.StubServer;

/** On a subscribed channel's detail screen, rate and review it, read all reviews, and recommend it to a contact. */
@RunWith(RobolectricTestRunner.class)
public class ChannelReviewTest {

    @Test
    public void rateReviewAndRecommend() throws Exception {
        new ServerUser("628135001", "Reader").call("create_channel_v2", "{\"channel\":{\"channelKey\":\"bookclub\",\"name\":\"Book Club\"}}");
        ServerUser fay = new ServerUser("628135002", "Fay");
        // The collector is created before anything is sent, so Fay's connection keeps every
        // incoming message, including the later recommendation.
        PacketCollector fayInbox = fay.xmpp().createPacketCollector(new PacketTypeFilter(Message.class));
        // The store keys reviews by this full JID form.
        String me = AppTestSupport.registerAndVerify("62", "8135003") + "@localhost";
        Store.Channel club = StubServer.start().store.channelByKey("bookclub");
        assertFalse(ChannelManager.getInstance().requestSubscribeChannel(ChannelMarketTest.channel(club.id), true).isError());
        // Fay is written into the local user repository as a friend of the active account, making
        // her the contact the recommend picker offers.
        UserRepository.getInstance().updateAllUserList(Collections.singletonList(
                new User(Cache.getActiveAccount(), fay.jid, "Fay", "", "", User.UserType.friend)), DatabaseHelper.DDLType.INSERT_UPDATE);

        ChannelMarketInfoV2DetailFragmentActivity detail = Robolectric.buildActivity(ChannelMarketInfoV2DetailFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelMarketInfoV2DetailFragmentActivity.class)
                        .putExtra("channelID", Integer.toString(club.id)).putExtra("name", "Book Club")).setup().get();
        // The review button is pressed on each poll, so the press is retried until a dialog with a
        // submit button shows.
        assertTrue(idleUntil(() -> {
            detail.findViewById(R.id.action_review).performClick();
            return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.btn_submit) != null;
        }, 10000));
        Dialog review = ShadowDialog.getLatestDialog();
        ((RatingBar) review.findViewById(R.id.rating)).setRating(4);
        ((EditText) review.findViewById(R.id.review_summary)).setText("Good picks");
        ((EditText) review.findViewById(R.id.review_comment)).setText("Every book was worth it");
        review.findViewById(R.id.btn_submit).performClick();
        assertTrue("not rated", idleUntil(() -> club.reviews.containsKey(me), 10000));
        // The rating of 4 is compared as a float with zero tolerance.
        assertEquals(4f, club.reviews.get(me).rate, 0f);
        assertEquals("Good picks", club.reviews.get(me).summary);

        detail.findViewById(R.id.action_all_reviews).performClick();
        ReviewListFragmentActivity reviews = Robolectric.buildActivity(ReviewListFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView reviewList = ((PullToRefreshListView) reviews.findViewById(R.id.list_pull)).getRefreshableView();
        // The list's adapter is a HeaderViewListAdapter whose count includes header rows, so the
        // ReviewAdapter is unwrapped to read item 0 directly.
        assertTrue("review not listed", idleUntil(() -> reviewList.getAdapter() != null && reviewList.getAdapter().getCount() > 1
                && "Good picks".equals(((ReviewAdapter) ((android.widget.HeaderViewListAdapter) reviewList.getAdapter()).getWrappedAdapter())
                .getItem(0).getSummary()), 10000));

        detail.findViewById(R.id.action_recommend).performClick();
        SelectionListFragmentActivity contacts = Robolectric.buildActivity(SelectionListFragmentActivity.class,
                shadowOf(detail).getNextStartedActivity()).setup().get();
        ListView contactList = (ListView) contacts.findViewById(R.id.list_index);
        assertTrue("no contacts", idleUntil(() -> contactList.getAdapter() != null && contactList.getAdapter().getCount() == 1, 10000));
        // Row 0 is Fay, the single contact that the wait confirmed.
        contactList.performItemClick(contactList.getAdapter().getView(0, null, contactList), 0, 0);
        contacts.findViewById(R.id.done).performClick();
        Message recommendation = null;
        // Polls Fay's collector for up to 10 seconds in 200 ms steps, skipping unrelated messages.
        // The main looper idles between polls so the app can finish sending.
        for (long end = System.currentTimeMillis() + 10000; recommendation == null && System.currentTimeMillis() < end; ) {
            Message m = (Message) fayInbox.nextResult(200);
            if (m != null && m.toXML().contains("channel_recommendation")) {
                recommendation = m;
            }
            idleUntil(() -> true, 0);
        }
        assertNotNull("Fay got no recommendation", recommendation);
        // The recommendation payload must name the channel's key.
        assertTrue(recommendation.toXML().contains("bookclub"));
    }
}
