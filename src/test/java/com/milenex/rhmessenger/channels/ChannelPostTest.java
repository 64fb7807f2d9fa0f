/*
 * Checks two channel flows as a subscriber sees them. In a one-way channel, a groupchat post sent
 * over the owner's XMPP connection must be stored and shown in the channel chat, while the
 * subscriber's own send must bring the one-way error toast. When the owner deletes a channel whose
 * info the user views as admin, the alert's OK must finish the info with a deleted result.
 * Channels are made by server accounts, the user subscribes through ChannelManager, and screens
 * are built from intents carrying the channel's id and JID.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMChannelSettingRowView;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The owner posts to a one-way channel, the subscriber reads it in the channel's chat; the subscriber's own post is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPostTest {

    @Test
    public void subscriberReadsPostsAndCannotPostToOneWayChannel() throws Exception {
        ServerUser owner = new ServerUser("628133001", "Owner");
        // The test treats communication "1WY" as the setting that makes this channel one-way.
        owner.call("create_channel_v2", "{\"channel\":{\"channelKey\":\"dailytips\",\"name\":\"Daily Tips\",\"communication\":\"1WY\"}}");
        // The owner's XMPP connection is opened here and later sends the post.
        XMPPConnection ownerClient = owner.xmpp();
        String me = AppTestSupport.registerAndVerify("62", "8133002");
        AppTestSupport.loginAs(me);
        // The channel's id and JID are taken from the store for the requests and intents below.
        Store.Channel tips = StubServer.start().store.channelByKey("dailytips");
        // Subscribing straight through the manager skips the market screens, which
        // ChannelMarketTest covers.
        assertFalse(ChannelManager.getInstance().requestSubscribeChannel(ChannelMarketTest.channel(tips.id), true).isError());

        // The extras give the chat the channel's name, its JID and its id as a string, and mark
        // the chat as a subscribed channel.
        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChattingFragmentActivity.class)
                .putExtra("name", "Daily Tips").putExtra("jid", tips.jid()).putExtra("channelID", Integer.toString(tips.id))
                .putExtra("type", "Channels").putExtra("type-channel", "Subscription");
        ChattingFragmentActivity chat = Robolectric.buildActivity(ChattingFragmentActivity.class, toChat).setup().get();
        ListView bubbles = (ListView) chat.findViewById(R.id.chat_listview);
        // The bubble count before the post is the baseline, with a null adapter counted as zero.
        int shown = bubbles.getAdapter() == null ? 0 : bubbles.getAdapter().getCount();

        // The post goes as groupchat to the channel JID with a fixed packet id, so the repository
        // can be queried for exactly this message.
        Message post = new Message(tips.jid(), Message.Type.groupchat);
        post.setPacketID("tip-1");
        post.setBody("Drink water");
        ownerClient.sendPacket(post);
        assertTrue("post not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("tip-1") != null, 15000));
        // Storing and showing are checked separately, so a failure shows whether the message
        // stopped before or after the repository.
        assertTrue("post not shown", idleUntil(() -> bubbles.getAdapter().getCount() > shown, 10000));

        ((EditText) chat.findViewById(R.id.chat_message)).setText("Thanks!");
        chat.findViewById(R.id.chat_send).performClick();
        String refused = chat.getString(R.string.one_way_error);
        // String.valueOf turns a missing toast into "null", so polling never hits a null pointer.
        assertTrue("no one-way error", idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(refused), 15000));
    }

    /** The owner deletes the channel whose info an admin is viewing: the alert's OK closes the info as deleted. */
    @Test
    public void channelDeletedWhileViewedClosesItsInfo() throws Exception {
        ServerUser owner = new ServerUser("628133011", "Owner");
        owner.call("create_channel_v2", "{\"channel\":{\"channelKey\":\"oldnews\",\"name\":\"Old News\"}}");
        String me = AppTestSupport.registerAndVerify("62", "8133012");
        AppTestSupport.loginAs(me);
        Store.Channel news = StubServer.start().store.channelByKey("oldnews");
        assertFalse(ChannelManager.getInstance().requestSubscribeChannel(ChannelMarketTest.channel(news.id), true).isError());
        // The owner makes the user an admin through change_admin, using the full @localhost JID.
        owner.call("change_admin", "{\"channel\":{\"channelId\":" + news.id + ",\"management\":[{\"action\":\"add\",\"jid\":\"" + me + "@localhost\"}]}}");
        ChannelInfoFragmentActivity info = Robolectric.buildActivity(ChannelInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelInfoFragmentActivity.class)
                        .putExtra("channelID", Integer.toString(news.id)).putExtra("isInfo", true)).setup().get();
        // Waiting for the name row confirms the info has loaded before the delete is sent.
        assertTrue(idleUntil(() -> "Old News".equals(((RHMChannelSettingRowView) info.findViewById(R.id.channel_name)).getValue()), 10000));

        // The deletion comes from the owner's account, so the app learns of it only from the
        // server.
        owner.call("delete_channel", "{\"channelId\":" + news.id + "}");
        assertTrue("no alert", idleUntil(() -> ShadowDialog.getLatestDialog() instanceof ErrorMessage && ShadowDialog.getLatestDialog().isShowing(), 15000));
        AppTestSupport.clickInDialog(info.getString(R.string.alert_dialog_ok));
        // The OK click must finish the activity with RESULT_DELETED and put the channel JID under
        // the channelKey extra.
        assertTrue("info not closed", info.isFinishing());
        assertEquals(Constant.RESULT_DELETED, shadowOf(info).getResultCode());
        assertEquals(news.jid(), shadowOf(info).getResultIntent().getStringExtra("channelKey"));
    }
}
