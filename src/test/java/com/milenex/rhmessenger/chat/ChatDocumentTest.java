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

/** Job 15: a document chosen in the app's file browser is uploaded and sent; the other side downloads the same bytes. */
@RunWith(RobolectricTestRunner.class)
public class ChatDocumentTest {

    @Test
    public void documentFromFileBrowserReachesTheOtherSide() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81505001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281505002");
        byte[] content = "%PDF-1.4 minutes of the meeting".getBytes(StandardCharsets.UTF_8);
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "minutes.pdf").toPath(), content);
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        ChatScreens.pickDocument(chat, "minutes.pdf");
        AppTestSupport.runService(UploadService.class);

        Message got = peer.nextChat();
        assertNotNull("no document message", got);
        String xml = got.toXML();
        assertTrue(xml, xml.contains("<type>document</type>"));
        assertArrayEquals(content, ChatPeer.download(got));
    }

    @Test
    public void documentOfOneMegabyteShowsItsSizeInMegabytes() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81505003");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281505004");
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "slides.pdf").toPath(), new byte[1024 * 1024]);
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        ChatScreens.pickDocument(chat, "slides.pdf");

        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue("no document bubble", idleUntil(() -> sizeShown(bubbles) != null, 5000));
        assertEquals("1.00 Mb", sizeShown(bubbles).getText().toString().trim());
    }

    @Test
    public void tappedVideoDocumentOpensAsVideoAndNoPlayerDoesNotCrash() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81505005");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281505006");
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "clip.mp4").toPath(), new byte[1024]);
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");
        ChatScreens.pickDocument(chat, "clip.mp4");
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        assertTrue("no document bubble", idleUntil(() -> sizeShown(bubbles) != null, 5000));
        View name = sizeShown(bubbles).getRootView().findViewById(R.id.document_name);
        while (shadowOf(chat).getNextStartedActivity() != null);

        name.performClick();
        assertEquals("video/*", shadowOf(chat).getNextStartedActivity().getType());
        // With no app that plays it, the tap is ignored instead of crashing the chat.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        name.performClick();
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(false);
    }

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
