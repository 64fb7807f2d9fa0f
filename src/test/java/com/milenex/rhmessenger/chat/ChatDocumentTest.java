/*
 * Covers sending a document picked in the app's file browser. In the first test a file is written
 * to external storage, picked by name in the chat, and uploaded by running UploadService. The
 * peer's message must be typed as a document, and downloading it must give back the same bytes.
 * The other two tests share chatWithPickedDocument, which sets up the same pick without an upload
 * and waits for a bubble, and sizeShown, which finds that bubble's size label. They check the size
 * text shown for one mebibyte and the view intent started by tapping a video document, including
 * the case where no activity can handle it.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Environment;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** A document chosen in the app's file browser is uploaded and sent; the other side downloads the same bytes. */
@RunWith(RobolectricTestRunner.class)
public class ChatDocumentTest {

    @Test
    public void documentFromFileBrowserReachesTheOtherSide() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81505001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281505002");
        byte[] content = "%PDF-1.4 minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        // The file sits in the external storage root, where pickDocument finds it by name.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "minutes.pdf").toPath(), content);
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        ChatScreens.pickDocument(chat, "minutes.pdf");
        // Sending happens in UploadService, so without this run the peer would get nothing.
        AppTestSupport.runService(UploadService.class);

        Message got = peer.nextChat();
        assertNotNull("no document message", got);
        String xml = got.toXML();
        assertTrue(xml, xml.contains("<type>document</type>"));
        // download fetches the message's media URL, which must return exactly the written bytes.
        assertArrayEquals(content, ChatPeer.download(got));
    }

    @Test
    public void documentOfOneMegabyteShowsItsSizeInMegabytes() throws Exception {
        ChattingFragmentActivity chat = chatWithPickedDocument("81505003", "81505004", "slides.pdf", 1024 * 1024);
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        // 1024 * 1024 = 1048576 bytes is shown as "1.00 Mb", with two decimals. trim drops any
        // padding around the label.
        assertEquals("1.00 Mb", sizeShown(bubbles).getText().toString().trim());
    }

    @Test
    public void tappedVideoDocumentOpensAsVideoAndNoPlayerDoesNotCrash() throws Exception {
        ChattingFragmentActivity chat = chatWithPickedDocument("81505005", "81505006", "clip.mp4", 1024);
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        // The name view is reached through the root of the size label's row, so both belong to the
        // same bubble.
        View name = sizeShown(bubbles).getRootView().findViewById(R.id.document_name);
        while (shadowOf(chat).getNextStartedActivity() != null);

        // The loop above drained earlier started activities, so the next started activity is the
        // one from this tap.
        name.performClick();
        assertEquals("video/*", shadowOf(chat).getNextStartedActivity().getType());
        // With no app that plays it, the tap is ignored instead of crashing the chat.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        name.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

    /** Signs in as +62{me}, picks a document of {size} bytes in a chat with +62{peer}, and waits for its bubble. */
    private static ChattingFragmentActivity chatWithPickedDocument(String me, String peer, String name, int size) throws Exception {
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", me));
        ChatPeer other = new ChatPeer("+62" + peer);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        // The file holds exactly size zero bytes, which is the figure the bubble's size label is
        // derived from.
        Files.write(new File(root, name).toPath(), new byte[size]);
        ChattingFragmentActivity chat = ChatScreens.open(other.jid, "Peer");
        ChatScreens.pickDocument(chat, name);
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue("no document bubble", idleUntil(() -> sizeShown(bubbles) != null, 5000));
        return chat;
    }

    /**
     * Each row is built afresh with getView(i, null, ...), so the returned TextView is detached
     * from the list. The first row with non-empty size text wins, and null means none has one yet.
     */
    private static TextView sizeShown(ListView bubbles) {
        for (int i = 0; i < bubbles.getAdapter().getCount(); i++) {
            TextView size = bubbles.getAdapter().getView(i, null, bubbles).findViewById(R.id.document_size);
            if (size != null && size.getText().length() > 0) {
                return size;
            }
        }
        return null;
    }
}
