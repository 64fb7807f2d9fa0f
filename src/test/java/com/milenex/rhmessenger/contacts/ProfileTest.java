/*
 * Sets the profile name and photo and checks both on the server. The name is saved from the edit
 * screen, which finishes once the save completes. The photo is passed to the profile screen as the
 * cropper's result and uploaded by UploadService. A second user then reads it back through the
 * vCard, whose URL field must serve bytes.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ProfileEditSettingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ProfileSettingFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smackx.packet.VCard;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.InputStream;
import java.net.URL;

import stubserver.StubServer;

/** The profile name goes to the server (set_name); a new photo becomes the vCard avatar another user loads. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Test
    public void nameAndPhotoReachTheServer() throws Exception {
        String me = AppTestSupport.registerAndVerify("+62", "81330001");
        AppTestSupport.loginAs(me);

        ProfileEditSettingFragmentActivity nameScreen = Robolectric.buildActivity(ProfileEditSettingFragmentActivity.class).setup().get();
        ((EditText) nameScreen.findViewById(R.id.user_name)).setText("Rina");
        nameScreen.getActionBarRightText().performClick();
        // The screen finishes only after the save, so waiting for isFinishing orders the store
        // check after it.
        assertTrue("name screen did not close", AppTestSupport.idleUntil(nameScreen::isFinishing, 15000));
        assertEquals("Rina", StubServer.start().store.account(me).name);

        // the cropper hands back the edited picture's path (request 100)
        File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "crop.jpg");
        AppTestSupport.writeJpeg(picture);
        ProfileSettingFragmentActivity photoScreen = Robolectric.buildActivity(ProfileSettingFragmentActivity.class).setup().get();
        // Request code 100 with an image-path extra is the shape of the cropper's result that the
        // profile screen reads.
        photoScreen.onActivityResult(100, Activity.RESULT_OK, new Intent().putExtra("image-path", picture.getPath()));

        AppTestSupport.runService(UploadService.class);

        XMPPConnection other = AppTestSupport.otherUser("+6281330002");
        VCard card = new VCard();
        // The vCard's URL field is filled only once the upload and the avatar update are done.
        // Load failures count as not yet, and the loop retries for up to 20 s.
        assertTrue("no avatar on the server", AppTestSupport.idleUntil(() -> {
            try {
                card.load(other, me + "@localhost");
                return card.getField("URL") != null;
            } catch (Exception e) {
                return false;
            }
        }, 20000));
        // Opening the URL proves the server serves actual bytes there, not just a stored address.
        try (InputStream in = new URL(card.getField("URL")).openStream()) {
            assertTrue("the avatar URL serves no image", in.readAllBytes().length > 0);
        }
    }
}
