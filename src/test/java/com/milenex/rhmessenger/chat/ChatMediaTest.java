package com.milenex.rhmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;

import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

/** Photos from the gallery and from the camera are uploaded and sent; the other side downloads them. */
@RunWith(RobolectricTestRunner.class)
public class ChatMediaTest {

    @Test
    public void galleryAndCameraPhotosReachTheOtherSide() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81502001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281502002");
        ChattingFragmentActivity chat = ChatScreens.open(peer.jid, "Peer");

        // The attach panel's Gallery cell asks the system picker for an image; the picker answers with the photo.
        Intent pick = ChatScreens.tapFeature(chat, R.string.choose_gallery);
        assertEquals(Intent.ACTION_OPEN_DOCUMENT, pick.getAction());
        File photo = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "beach.jpg");
        AppTestSupport.writeJpeg(photo);
        ShadowActivity.IntentForResult request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        AppTestSupport.runService(UploadService.class);
        assertPhotoReceived(peer);

        // The Camera cell asks the camera app (storage mounted, as on the phone) to write a photo where the app says; the camera answers OK.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent camera = ChatScreens.tapFeature(chat, R.string.choose_camera);
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        AppTestSupport.writeJpeg(new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath()));
        request = shadowOf(chat).getNextStartedActivityForResult();
        shadowOf(chat).receiveResult(request.intent, Activity.RESULT_OK, null);
        AppTestSupport.runService(UploadService.class);
        assertPhotoReceived(peer);
    }

    /** The other side gets an image chat whose URL serves a JPEG. */
    private static void assertPhotoReceived(ChatPeer peer) throws Exception {
        Message got = peer.nextChat();
        assertNotNull("no media message", got);
        String xml = got.toXML();
        assertTrue(xml, xml.contains("<type>image</type>"));
        byte[] data = ChatPeer.download(got);
        assertTrue("not a JPEG", data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8);
    }
}
