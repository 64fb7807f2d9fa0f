/*
 * Checks that a photo received from the other side shows in the chat's shared-pictures list and
 * opens in the pager viewer, and that the viewer fetches a photo whose file was never downloaded.
 * Both tests start from photoFromPeer, which signs in, connects a ChatPeer and has it upload and
 * send a small JPEG, waiting until MessageRepository holds the message. The first test then runs
 * DownloadService, opens the list from the chat's side panel and clears BitmapCache so the grid
 * cell is drawn from the file; the second skips the download, empties ImagesList and opens the
 * pager directly with the peer's JID.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.widget.GridView;
import android.widget.ImageView;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerPagerFragmentActivity;
import com.milenex.rhmessenger.task.UrlDownloader;
import com.milenex.testsupport.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;

import javax.imageio.ImageIO;

/** The chat panel's Photos entry lists the chat's pictures; a tapped one opens in the viewer. */
@RunWith(RobolectricTestRunner.class)
public class ChatSharedImagesTest {

    /** The app keeps one chat connection per process: the next test logs in on a new one. */
    @After
    public void dropConnection() {
        XMPPClientConnection.getInstance().setmConnection();
    }

    @Test
    public void sharedPhotoIsListedAndOpens() throws Exception {
        // Each test uses its own numbers, packet id and file name, so each waits on its own
        // message.
        ChatPeer peer = photoFromPeer("81509001", "+6281509002", "peer-photo-2", "harbour.jpg");
        // Runs the download service by hand so the received photo's file is fetched before the
        // chat opens; the second test leaves this out.
        AppTestSupport.runService(DownloadService.class);

        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");
        // Opening the chat fills ImagesList; exactly one entry, the photo just received, is
        // expected within 10 s.
        assertTrue("shared images not loaded", idleUntil(() -> ImagesList.getInstance().getCount() == 1, 10000));
        chat.findViewById(R.id.btn_sidebar_right_image).performClick();
        GridView panel = chat.findViewById(R.id.view_chat_info_setting);
        assertTrue(idleUntil(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0, 5000));
        ChatScreens.tap(panel, chat.getString(R.string.chat_user_photos));
        // The Photos entry starts a plain activity, not one for a result, so
        // getNextStartedActivity is the call that catches it.
        Intent list = shadowOf(chat).getNextStartedActivity();
        assertEquals(ImageViewerListFragmentActivity.class.getName(), list.getComponent().getClassName());

        ImageViewerListFragmentActivity grid = Robolectric.buildActivity(ImageViewerListFragmentActivity.class, list).setup().get();
        GridView images = grid.findViewById(R.id.grid_image);
        // The grid must hold the one image before a cell is asked for.
        assertTrue(idleUntil(() -> images.getAdapter().getCount() == 1, 5000));
        // The photo came without a thumbnail: with a cold cache (as after a restart) the grid draws it from its file.
        BitmapCache.getInstance().clearCache();
        ImageView cell = images.getAdapter().getView(0, null, images).findViewById(R.id.img_view);
        // Passes only once the ImageView holds a BitmapDrawable with a non-null bitmap; a
        // placeholder or empty drawable keeps it waiting up to 5 s.
        assertTrue("photo not drawn", idleUntil(() -> cell.getDrawable() instanceof BitmapDrawable
                && ((BitmapDrawable) cell.getDrawable()).getBitmap() != null, 5000));
        images.performItemClick(images.getAdapter().getView(0, null, images), 0, 0);
        Intent viewer = shadowOf(grid).getNextStartedActivity();
        assertEquals(ImageViewerPagerFragmentActivity.class.getName(), viewer.getComponent().getClassName());
        // The "path" extra, read as a CharSequence, must end with the sent file name; the failure
        // message shows the raw string extra.
        assertTrue(viewer.getStringExtra("path"), String.valueOf(viewer.getCharSequenceExtra("path")).endsWith("harbour.jpg"));
        // setup only checks that the pager starts on this intent without throwing.
        Robolectric.buildActivity(ImageViewerPagerFragmentActivity.class, viewer).setup();
    }

    /** A photo whose file is not downloaded yet is fetched in full when the viewer shows it. */
    @Test
    public void undownloadedPhotoLoadsInViewer() throws Exception {
        ChatPeer peer = photoFromPeer("81509003", "+6281509004", "peer-photo-3", "lighthouse.jpg");

        // With ImagesList emptied and only a "jid" extra, the viewer has to gather the chat's
        // images itself, and no DownloadService ran, so the photo's file is not on the phone.
        ImagesList.getInstance().removeImage();
        Intent viewer = new Intent(RuntimeEnvironment.getApplication(), ImageViewerPagerFragmentActivity.class).putExtra("jid", peer.jid);
        ImageViewerPagerFragmentActivity pager = Robolectric.buildActivity(ImageViewerPagerFragmentActivity.class, viewer).setup().get();
        // The image view exists only once the pager has built a page, so it is looked up after
        // this wait, not before.
        assertTrue("no page", idleUntil(() -> pager.findViewById(R.id.image) != null, 10000));
        ImageView image = pager.findViewById(R.id.image);
        // The drawable must be a BitmapDrawable that is not a UrlDownloader.AsyncDrawable, so the
        // downloader's own drawable does not count as the loaded image; 15 s are allowed.
        assertTrue("full image not loaded", idleUntil(() -> image.getDrawable() instanceof BitmapDrawable
                && !(image.getDrawable() instanceof UrlDownloader.AsyncDrawable), 15000));
    }

    /** Signs in as myNumber; the peer sends a small photo, which the phone stores. */
    private static ChatPeer photoFromPeer(String myNumber, String peerNumber, String packetID, String fileName) throws Exception {
        String me = AppTestSupport.registerAndVerify("62", myNumber);
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer(peerNumber);
        ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
        // An 8 by 8 RGB image, all black as a new BufferedImage is, encoded to JPEG in memory
        // keeps the upload small.
        ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", jpeg);
        // sendPhoto uploads the bytes, then sends a media chat carrying the URL, file name and
        // byte count to this account.
        peer.sendPhoto(me, packetID, fileName, jpeg.toByteArray());
        // Waits up to 15 s for the app to store the incoming message by its packet id, so the
        // tests go on only once it has arrived.
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID(packetID) != null, 15000));
        return peer;
    }
}
