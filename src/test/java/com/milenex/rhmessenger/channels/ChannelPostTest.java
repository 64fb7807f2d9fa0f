package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import stubserver.Store;
import stubserver.StubServer;

/** The owner posts to a one-way channel, the subscriber reads it in the channel's chat; the subscriber's own post is refused. */
@RunWith(RobolectricTestRunner.class)
public class ChannelPostTest {

    @Test
    public void subscriberReadsPostsAndCannotPostToOneWayChannel() throws Exception {
        ServerUser owner = new ServerUser("628133001", "Owner");
        owner.call("create_channel_v2", "{\"channel\":{\"channelKey\":\"dailytips\",\"name\":\"Daily Tips\",\"communication\":\"1WY\"}}");
        XMPPConnection ownerClient = owner.xmpp();
        String me = AppTestSupport.registerAndVerify("62", "8133002");
        AppTestSupport.loginAs(me);
        Store.Channel tips = StubServer.start().store.channelByKey("dailytips");
        assertFalse(ChannelManager.getInstance().requestSubscribeChannel(ChannelMarketTest.channel(tips.id), true).isError());

        Intent toChat = new Intent(RuntimeEnvironment.getApplication(), ChattingFragmentActivity.class)
                .putExtra("name", "Daily Tips").putExtra("jid", tips.jid()).putExtra("channelID", Integer.toString(tips.id))
                .putExtra("type", "Channels").putExtra("type-channel", "Subscription");
        ChattingFragmentActivity chat = Robolectric.buildActivity(ChattingFragmentActivity.class, toChat).setup().get();
        ListView bubbles = (ListView) chat.findViewById(R.id.chat_listview);
        int shown = bubbles.getAdapter() == null ? 0 : bubbles.getAdapter().getCount();

        Message post = new Message(tips.jid(), Message.Type.groupchat);
        post.setPacketID("tip-1");
        post.setBody("Drink water");
        ownerClient.sendPacket(post);
        assertTrue("post not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("tip-1") != null, 15000));
        assertTrue("post not shown", idleUntil(() -> bubbles.getAdapter().getCount() > shown, 10000));

        ((EditText) chat.findViewById(R.id.chat_message)).setText("Thanks!");
        chat.findViewById(R.id.chat_send).performClick();
        String refused = chat.getString(R.string.one_way_error);
        assertTrue("no one-way error", idleUntil(() -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(refused), 15000));
    }
}
