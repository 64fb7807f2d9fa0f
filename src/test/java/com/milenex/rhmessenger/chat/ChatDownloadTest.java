/*
 * Checks that a photo uploaded and sent by the peer ends up on disk. The test waits until the
 * message is stored by its packet id, runs DownloadService, and then expects a file with the sent
 * name in the image download folder for chats, holding exactly the sent bytes.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Media that the other side uploads and sends is stored and downloaded into the chat's download folder. */
@RunWith(RobolectricTestRunner.class)
public class ChatDownloadTest {

    @Test
    public void receivedPhotoIsDownloaded() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81503001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281503002");
        // ISO-8859-1 maps each character to a single byte, so the data starts with the bytes 0xFF
        // 0xD8, the JPEG start marker.
        byte[] photo = "\u00ff\u00d8 a small picture".getBytes(StandardCharsets.ISO_8859_1);
        peer.sendPhoto(me, "peer-photo-1", "sunset.jpg", photo);

        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-photo-1") != null, 15000));
        AppTestSupport.runService(DownloadService.class);
        // The folder comes from makeDir for image, chat and download. The file name is the one
        // given in the sent message.
        File file = new File(FilesUtils.getInstance().makeDir(FilesUtils.FileType.image, FilesUtils.MediaType.chat, FilesUtils.FolderType.download), "sunset.jpg");
        // The length is polled because the download finishes asynchronously after the service is
        // run.
        assertTrue("not downloaded: " + file, idleUntil(() -> file.length() == photo.length, 15000));
        assertArrayEquals(photo, Files.readAllBytes(file.toPath()));
    }
}
