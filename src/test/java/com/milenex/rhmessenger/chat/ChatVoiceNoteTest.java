/*
 * Drives the chat screen's voice-note flow end to end under Robolectric, with the microphone
 * replaced by a shadow source that yields silence at a real-time pace. The test registers and logs
 * in, then opens a chat with a ChatPeer. It walks the audio dialog and the recorder through
 * Record, Stop and Send, then runs the upload service so the peer receives a message whose XML
 * names an audio type and a file. The peer's download is checked for a WAV header, and the note is
 * played again from its bubble in a freshly opened chat, using the filename taken from the sent
 * XML.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.AudioManager;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.util.StorageUtils;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.MediaFiles;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAudioRecord;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;

/** A voice note recorded from the microphone is sent as audio (the other side downloads the WAV) and plays from its bubble. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = MediaFiles.class)
public class ChatVoiceNoteTest {

    @Test
    public void recordedVoiceNoteReachesTheOtherSide() throws Exception {
        // The microphone delivers silence in real time: 44.1 kHz, 16 bit, mono.
        ShadowAudioRecord.setSource(new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] data, int offset, int size, boolean blocking) {
                try {
                    // Sleeping size * 1000 / 88200 ms matches 44100 samples a second at two bytes
                    // each, so a request for 8820 bytes takes 100 ms and the file grows at the
                    // speed of a real recording.
                    Thread.sleep(size * 1000L / 88200);
                } catch (InterruptedException e) {
                    Thread.currentThread().interrupt();
                }
                // Reporting the full size as read hands back the buffer untouched, and the
                // recorder takes it as a complete read.
                return size;
            }
        });
        String me = AppTestSupport.registerAndVerify("62", "81511001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281511002");
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        // Audio asks gallery or record; Record opens the recorder: Record, Stop, Send.
        ChatScreens.tapFeature(chat, R.string.choose_audio);
        // The first dialog offers gallery or record, and its second button is the record choice.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
        Dialog recorder = ShadowDialog.getLatestDialog();
        // The recorder's right button is one view whose label moves through Record, Stop and Send,
        // so the same reference is clicked three times.
        TextView right = recorder.findViewById(R.id.toast_btn2);
        assertEquals(chat.getString(R.string.recordBtn), right.getText().toString());
        right.performClick();
        File wav = new File(StorageUtils.getFileNameAudio());
        // A WAV file starts with a 44-byte header, so more than 44 + 8000 bytes means roughly 90
        // ms of sound has been written; polling for up to 5 s lets the recording thread catch up.
        assertTrue("nothing recorded", idleUntil(() -> wav.length() > 44 + 8000, 5000));
        right.performClick();
        assertEquals(chat.getString(R.string.sendBtn), right.getText().toString());
        right.performClick();
        // Send only queues the upload; running UploadService here puts the file on the server and
        // the message on the wire.
        AppTestSupport.runService(UploadService.class);

        Message got = peer.nextChat();
        assertNotNull("no voice note", got);
        String xml = got.toXML();
        assertTrue(xml, xml.contains("<type>audio</type>"));
        byte[] data = ChatPeer.download(got);
        // A WAV file is a RIFF container: bytes 0 to 3 read RIFF and bytes 8 to 11 read WAVE, with
        // the chunk size between them.
        assertEquals("RIFF", new String(data, 0, 4, StandardCharsets.US_ASCII));
        assertEquals("WAVE", new String(data, 8, 4, StandardCharsets.US_ASCII));

        // The sent note plays from its bubble when the chat is opened again.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3000, 0));
        // The played path is the chat upload folder for audio plus the name between the filename
        // tags; 10 is the length of the opening tag.
        String sent = FilesUtils.getInstance().makeDir(FilesUtils.FileType.audio, FilesUtils.MediaType.chat, FilesUtils.FolderType.upload)
                + xml.substring(xml.indexOf("<filename>") + 10, xml.indexOf("</filename>"));
        ListView bubbles = ChatScreens.open(peer.jid, "Peer").findViewById(R.id.chat_listview);
        View[] play = new View[1];
        // The list is filled asynchronously, so the bubble is searched again on each poll. A
        // negative row means the message is not listed yet, and a play view without a click
        // listener is not ready.
        assertTrue("no playable voice note bubble", idleUntil(() -> {
            int row = ChatScreens.bubble(bubbles, got.getPacketID());
            play[0] = row < 0 ? null : bubbles.getAdapter().getView(row, null, bubbles).findViewById(R.id.audio_play);
            return play[0] != null && play[0].hasOnClickListeners();
        }, 10000));
        play[0].performClick();
        assertTrue("not playing " + sent, AudioManager.getInstance().isCurrentPlaying(sent));
    }
}
