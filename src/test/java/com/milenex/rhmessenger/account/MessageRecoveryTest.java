/*
 * Restores the message archive on a new device, end to end. The user's old session is opened and
 * closed, then a friend sends a text and an image message, and the test waits until the stub store
 * has archived both. On this device, SignUp requests a PIN and the PIN is entered in
 * VerificationActivity. Accepting the restore dialog starts MessageRecoveryActivity, which stores
 * the text and offers the attachment. Accepting that offer starts AttachmentDownloadService and
 * moves on to LinkFacebookActivity. Last, the service runs with Wi-Fi reported connected, and the
 * file it writes must equal the uploaded bytes.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.provider.Settings;
import android.widget.EditText;

import com.milenex.inphochat.client.customekstension.MediaPacketExtension;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.recovery.MessageAttachment;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.rhmessenger.LinkFacebookActivity;
import com.milenex.rhmessenger.MessageRecoveryActivity;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.VerificationActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import stubserver.StubServer;

/** On a new device, verification offers the archive; the restore stores the messages and downloads the attachment. */
@RunWith(RobolectricTestRunner.class)
public class MessageRecoveryTest {

    @Test
    public void archiveIsRestoredWithItsAttachment() throws Exception {
        StubServer server = StubServer.start();
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "dev0701");

        // The user's old device, then a friend who sends a text and a picture while the user changes phones.
        AppTestSupport.otherUser("+6281255701").disconnect();
        server.store.account("+6281255701").name = "Rina";
        XMPPConnection friend = AppTestSupport.otherUser("+6281255702");
        byte[] picture = "picture bytes".getBytes(StandardCharsets.UTF_8);
        // The upload returns the URL that the image message carries as both its URL and its
        // thumbnail.
        String url = ServerUser.upload("sender", "+6281255702", "cat.jpg", picture);
        Message text = new Message("+6281255701@localhost", Message.Type.chat);
        text.setBody("hello from the old days");
        friend.sendPacket(text);
        Message photo = new Message("+6281255701@localhost", Message.Type.chat);
        // The size is sent as the decimal string of the byte count, here 13 for "picture bytes".
        photo.addExtension(new MediaPacketExtension(url, MediaPacketExtension.Type.image, url, "cat.jpg", "" + picture.length, "image/jpeg"));
        friend.sendPacket(photo);
        // The wait requires exactly two archived entries, one per message sent.
        assertTrue(AppTestSupport.idleUntil(() -> server.store.archives.get("+6281255701@localhost") != null
                && server.store.archives.get("+6281255701@localhost").size() == 2, 10000));

        // The new device: the number is confirmed for a PIN, the PIN verified; the restore is accepted.
        AtomicReference<Bundle> signUp = new AtomicReference<Bundle>();
        // The listener captures the Bundle SignUp delivers, which carries the signUpToken used
        // below.
        SignUp.getInstance().setSignUpListener(signUp::set);
        SignUp.getInstance().signUpRespond(app, "62", "081255701", true, "en", "ID");
        assertTrue(AppTestSupport.idleUntil(() -> signUp.get() != null, 15000));
        Intent intent = new Intent(app, VerificationActivity.class).putExtra("defaultcode", "+62").putExtra("real", "81255701")
                .putExtra("token", signUp.get().getString("signUpToken")).putExtra("inputnumber", "081255701");
        VerificationActivity verification = Robolectric.buildActivity(VerificationActivity.class, intent).setup().get();
        ((EditText) verification.findViewById(R.id.ver_code)).setText(server.api.pinFor("+6281255701"));
        verification.findViewById(R.id.btn_next).performClick();
        // restoreOffered is true once the latest dialog's second button reads the restore_yes
        // text.
        assertTrue("restore offered", AppTestSupport.idleUntil(() -> restoreOffered(verification), 15000));
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();

        Intent restore = VerificationTest.nextStarted(verification);
        assertEquals(MessageRecoveryActivity.class.getName(), restore.getComponent().getClassName());
        MessageRecoveryActivity recovery = Robolectric.buildActivity(MessageRecoveryActivity.class, restore).setup().get();
        // The attachment offer counts as shown once MessageAttachment reports an attachment and a
        // dialog is showing.
        assertTrue("attachment offered", AppTestSupport.idleUntil(() -> MessageAttachment.getInstance().isExist()
                && ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing(), 20000));
        // The text message has been restored into the local repository under its packet id.
        assertNotNull(MessageRepository.getInstance().getMessageByPacketID(text.getPacketID()));
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();

        // Returns the Intent that started the download service, or null if none was started within
        // 5000 ms.
        Intent download = AppTestSupport.nextStartedService(AttachmentDownloadService.class, 5000);
        assertNotNull("download started", download);
        assertEquals(LinkFacebookActivity.class.getName(), VerificationTest.nextStarted(recovery).getComponent().getClassName());

        // The service, on Wi-Fi, fetches the picture into the place the chat shows it from.
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        // The connection is reported as connected Wi-Fi before the service runs, since the service
        // is to fetch on Wi-Fi.
        shadowOf(connectivity).setNetworkInfo(ConnectivityManager.TYPE_WIFI, ShadowNetworkInfo.newInstance(
                NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
        // Creates the service and delivers the captured Intent with flags 0 and start id 1.
        Robolectric.buildService(AttachmentDownloadService.class, download).create().startCommand(0, 1);
        // The offset 6 is the length of "token=", so the key is everything after it; for
        // ".../f?token=abc" the key is abc.
        File file = new File(MessageAttachment.getInstance().getImageFilePaths(url.substring(url.indexOf("token=") + 6)).get(0));
        assertTrue("downloaded " + file, AppTestSupport.idleUntil(file::exists, 15000));
        // The file can exist before it is fully written, so the test also waits for its length to
        // reach all 13 bytes.
        assertTrue(AppTestSupport.idleUntil(() -> file.length() == picture.length, 5000));
        assertArrayEquals(picture, Files.readAllBytes(file.toPath()));
    }

    /**
     * Checks only the latest dialog, and only while it is showing, so an earlier dialog cannot
     * satisfy the wait.
     */
    private static boolean restoreOffered(VerificationActivity verification) {
        android.app.Dialog dialog = ShadowDialog.getLatestDialog();
        android.widget.Button yes = dialog == null || !dialog.isShowing() ? null : (android.widget.Button) dialog.findViewById(R.id.toast_btn2);
        return yes != null && verification.getString(R.string.restore_yes).equals(yes.getText().toString());
    }
}
