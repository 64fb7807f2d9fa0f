/*
 * Drives a chat's own settings end to end in Robolectric: a signed-in user opens a chat, goes
 * through its side panel into the settings screen bound to that chat, changes the font size and
 * crops a gallery picture into a wallpaper, and both are read back from PersonalSettingUtils under
 * the peer's JID. The same settings activity, started with an empty "message" extra, is then used
 * for the app-wide theme and last-seen switch, checked in PreferenceManager and in the screen's
 * own widgets. Robolectric does not launch started activities, so each one is caught through its
 * shadow, built by hand from the captured intent, and its result fed back with receiveResult.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.milenex.inphochat.cropper.CropImage;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.PersonalSettingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SettingApplicationFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** A chat's own font size and wallpaper from its settings panel; the app-wide theme and last-seen switch from Settings' chat entry. */
@RunWith(RobolectricTestRunner.class)
public class ChatSettingsTest {

    @Test
    public void chatFontWallpaperAndAppThemeLastSeenAreKept() throws Exception {
        // Registers and signs in before any screen opens, so the chat and the settings it stores
        // belong to this account.
        String me = AppTestSupport.registerAndVerify("62", "81508001");
        AppTestSupport.loginAs(me);
        // Only a JID string: no ChatPeer connects here, since nothing is sent; ChatScreens.open
        // adds the peer as a friend before starting the chat.
        String peer = "+6281508002@localhost";
        ChattingFragmentActivity chat = ChatScreens.open(peer, "Peer");

        // The chat's right button opens its settings panel; "Settings" there opens the screen for this chat.
        chat.findViewById(R.id.btn_sidebar_right_image).performClick();
        GridView panel = chat.findViewById(R.id.view_chat_info_setting);
        // Waits up to 5000 ms until the panel's adapter exists and has a cell; tapping sooner
        // would find no entry and ChatScreens.tap would throw.
        assertTrue(idleUntil(() -> panel.getAdapter() != null && panel.getAdapter().getCount() > 0, 5000));
        ChatScreens.tap(panel, chat.getString(R.string.action_settings));
        // getNextStartedActivityForResult takes the intent off the shadow's queue; its request
        // code and the peer JID in the "message" extra are what bind the settings screen to this
        // chat.
        ShadowActivity.IntentForResult open = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(22, open.requestCode);
        assertEquals(peer, open.intent.getStringExtra("message"));
        // Built from the captured intent so the settings screen gets exactly the extras the chat
        // sent.
        SettingApplicationFragmentActivity chatSettings = Robolectric.buildActivity(SettingApplicationFragmentActivity.class, open.intent).setup().get();
        chatSettings.findViewById(R.id.setting_font_size).performClick();
        // The size dialog's list is tapped by row text; the value is then read from
        // PersonalSettingUtils keyed by the peer JID, so it is stored for this chat only.
        ChatScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.list_toast_content), "Large");
        assertEquals("Large", PersonalSettingUtils.getInstance().getPersonalSetting(peer).getFontSize());
        // Wallpaper: pick a picture from the gallery, crop it, keep it for this chat.
        chatSettings.findViewById(R.id.setting_chat_wallpaper).performClick();
        // The wallpaper dialog's choose_wallpaper button starts the gallery pick for a result,
        // captured on the next line.
        ShadowDialog.getLatestDialog().findViewById(R.id.choose_wallpaper).performClick();
        ShadowActivity.IntentForResult pick = shadowOf(chatSettings).getNextStartedActivityForResult();
        // A real JPEG is written into the app's external files directory so the file URI handed
        // back points at readable image data for the crop step.
        File sky = new File(RuntimeEnvironment.getApplication().getExternalFilesDir(null), "sky.jpg");
        AppTestSupport.writeJpeg(sky);
        shadowOf(chatSettings).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(sky)));
        // Handing back the gallery result makes the settings screen start CropImage for a result;
        // that intent's "image-path" extra is what the stored wallpaper must equal.
        ShadowActivity.IntentForResult crop = shadowOf(chatSettings).getNextStartedActivityForResult();
        assertEquals(CropImage.class.getName(), crop.intent.getComponent().getClassName());
        CropImage cropper = Robolectric.buildActivity(CropImage.class, crop.intent).setup().get();
        // The crop screen's buttons are reached by position: the content root's first child, then
        // its child at index 1, whose child at index 1 is clicked; the cropper's result intent is
        // then passed back to settings.
        ViewGroup cropButtons = (ViewGroup) ((ViewGroup) ((ViewGroup) cropper.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(1);
        cropButtons.getChildAt(1).performClick();
        shadowOf(chatSettings).receiveResult(crop.intent, Activity.RESULT_OK, shadowOf(cropper).getResultIntent());
        // The wallpaper kept for the peer is the same path string the cropper was given.
        assertEquals(crop.intent.getStringExtra("image-path"), PersonalSettingUtils.getInstance().getPersonalSetting(peer).getWallpaper());

        // From Settings (no chat): the theme applies to the whole app and the last-seen switch is stored.
        SettingApplicationFragmentActivity app = Robolectric.buildActivity(SettingApplicationFragmentActivity.class,
                new Intent().putExtra("message", "")).setup().get();
        // The theme is checked twice, in PreferenceManager and in the theme_label text, so both
        // the store and the visible label must change after the dialog tap.
        app.findViewById(R.id.setting_theme).performClick();
        ChatScreens.tap(ShadowDialog.getLatestDialog().findViewById(R.id.list_toast_content), "White");
        assertEquals("White", PreferenceManager.getInstance().getThemeApplication());
        assertEquals("White", ((TextView) app.findViewById(R.id.theme_label)).getText().toString());
        // The switch is read before the tap and expected flipped after it, so the check holds
        // whichever value it starts with; both the preference and the ToggleButton must show the
        // new value.
        boolean lastSeen = PreferenceManager.getInstance().getLastSeenTimeStamp();
        app.findViewById(R.id.relative_last_seen_timeStamp).performClick();
        assertEquals(!lastSeen, PreferenceManager.getInstance().getLastSeenTimeStamp());
        assertEquals(!lastSeen, ((ToggleButton) app.findViewById(R.id.setting_last_seen_timeStamp)).isChecked());
    }
}
