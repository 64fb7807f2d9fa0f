package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.stickers.manager.StickerExecutor;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Job 12, stickers: one picked from the sticker panel reaches the other side; one received shows as a sticker bubble. */
@RunWith(RobolectricTestRunner.class)
public class ChatStickerTest {

    @Test
    public void stickerIsSentAndReceived() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81513001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281513002");
        // As the verification screen does after sign-up: the sticker groups come from the server.
        StickerExecutor.getAllStickerGroup(Robolectric.buildActivity(Activity.class).setup().get(), null);
        assertTrue("no sticker groups", idleUntil(() -> StickerManager.getInstance().getList().size() == 2, 15000));
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        chat.findViewById(R.id.chat_other).performClick();
        LinearLayout groups = chat.findViewById(R.id.wrapper_stickers_icon);
        assertTrue("no sticker tabs", idleUntil(() -> groups.getChildCount() == 3, 5000));
        groups.getChildAt(1).performClick();
        GridView[] grid = new GridView[1];
        assertTrue("no stickers shown", idleUntil(() -> (grid[0] = AppTestSupport.findView(
                chat.findViewById(R.id.wrapper_stickers_fragment), GridView.class, View::isShown)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0, 5000));
        grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);

        Message got = peer.nextChat();
        assertNotNull("sticker not delivered", got);
        assertTrue(got.getBody(), got.getBody().matches("\\Q||^|RHM-STCKR|^||\\E:\\w+:\\Q||^|RHM-STCKR|^||\\E"));

        // The own bubble is built off the main thread: wait for it, so that the peer's reply comes after it.
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue("no own sticker bubble", idleUntil(() -> lastIsSticker(bubbles, got.getPacketID()), 10000));

        peer.send(me + "@localhost", "peer-sticker", got.getBody());
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-sticker") != null, 15000));
        assertTrue("no sticker bubble", idleUntil(() -> lastIsSticker(bubbles, "peer-sticker"), 10000));
    }

    private static boolean lastIsSticker(ListView bubbles, String packetID) {
        ChattingData last = (ChattingData) bubbles.getAdapter().getItem(bubbles.getAdapter().getCount() - 1);
        return last != null && packetID.equals(last.getPacketID()) && last.getBubbleType() == ChattingData.BubbleType.ONLY_STICKERS;
    }
}
