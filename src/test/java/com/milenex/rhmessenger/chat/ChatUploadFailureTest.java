/*
 * Checks that a document over the stub server's upload limit ends as a failed bubble and leaves no
 * stored message. The limit comes from a system property, a 60000-byte file is written to external
 * storage, and the document is picked through the app's file browser; UploadService is then run by
 * hand and the bubble's time data polled for its error flag.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import android.os.Environment;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.file.Files;

/** A document the server refuses (too large for its upload limit) leaves a failed bubble and sends no message. */
@RunWith(RobolectricTestRunner.class)
public class ChatUploadFailureTest {

    @Test
    public void refusedUploadMarksTheMessageFailed() throws Exception {
        // Caps uploads at 20000 bytes before any sign-up or server call; the 60000-byte file below
        // is three times that.
        System.setProperty("stub.maxUpload", "20000");
        String me = AppTestSupport.registerAndVerify("62", "81512001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281512002");
        // The file browser opens at the external storage root, so the file is written directly
        // there; mkdirs makes sure that folder exists first.
        File root = Environment.getExternalStorageDirectory();
        root.mkdirs();
        Files.write(new File(root, "scan.pdf").toPath(), new byte[60000]);
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        ChatScreens.pickDocument(chat, "scan.pdf");
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        // The document bubble must appear before the upload service has been run.
        assertTrue("no uploading bubble", idleUntil(() -> document(bubbles) != null, 10000));
        // The upload only runs once the service is started here, after the bubble was seen.
        AppTestSupport.runService(UploadService.class);
        assertTrue("not marked failed", idleUntil(() -> document(bubbles).getTime().isError(), 15000));
        // MessageRepository must stay empty: the refused upload sends nothing, and the peer sends
        // nothing in this test.
        assertTrue("a message was sent", MessageRepository.getInstance().getAll().isEmpty());
    }

    /**
     * Returns the first bubble that carries document data, or null if none yet, which idleUntil
     * treats as not ready.
     */
    private static ChattingData document(ListView bubbles) {
        for (int i = 0; i < bubbles.getAdapter().getCount(); i++) {
            ChattingData row = (ChattingData) bubbles.getAdapter().getItem(i);
            if (row != null && row.getDocumentData() != null) {
                return row;
            }
        }
        return null;
    }
}
