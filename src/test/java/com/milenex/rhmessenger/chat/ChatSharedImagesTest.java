package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.GridView;

import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerPagerFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.nio.charset.StandardCharsets;

/** Job 19: the chat panel's Photos entry lists the chat's pictures; a tapped one opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatSharedImagesTest {

    @Test
    public void sharedPhotoIsListedAndOpens() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81509001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281509002");
        peer.sendPhoto(me, "peer-photo-2", "harbour.jpg", "\u00ff\u00d8 harbour".getBytes(StandardCharsets.ISO_8859_1));
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-photo-2") != null, 15000));
        AppTestSupport.runService(DownloadService.class);

        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");
        assertTrue("shared images not loaded", idleUntil(() -> ImagesList.getInstance().getCount() == 1, 10000));
        chat.findViewById(R.id.btn_sidebar_right_image).performClick();
        GridView panel = chat.findViewById(R.id.view_chat_info_setting);
        assertTrue(idleUntil(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0, 5000));
        ChatScreens.tap(panel, chat.getString(R.string.chat_user_photos));
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerListFragmentActivity.class.getName(), list.getComponent().getClassName());

        ImageViewerListFragmentActivity grid = Robolectric.buildActivity(ImageViewerListFragmentActivity.class, list).setup().get();
        GridView images = grid.findViewById(R.id.grid_image);
        assertTrue(idleUntil(() -> images.getAdapter().getCount() == 1, 5000));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageViewerPagerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("path"), String.valueOf(viewer.getCharSequenceExtra("path")).endsWith("harbour.jpg"));
        Robolectric.buildActivity(ImageViewerPagerFragmentActivity.class, viewer).setup();
    }
}
