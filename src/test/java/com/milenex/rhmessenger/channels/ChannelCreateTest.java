/*
 * Creates a channel through the ChannelInfo screen and then edits it, checking the stub server's
 * store after each step. input() drives each text row: it opens the row's input screen, types,
 * presses Done and hands the result back. The category row goes through the selection list, and
 * pickPicture goes through gallery and crop for the photo and the cover. Saving creates the
 * channel; the two uploads run when UploadService is run, and the uploaded files are fetched back
 * to check they are JPEG. The edit reopens the screen in info mode by channel id and saves a new
 * name.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.InputFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SelectionListFragmentActivity;
import com.milenex.rhmessenger.widget.RHMChannelSettingRowView;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.InputStream;
import java.net.URL;

import stubserver.Store;
import stubserver.StubServer;

/** Create my channel on ChannelInfo (key checked by the server, name, description, a category), then edit it. */
@RunWith(RobolectricTestRunner.class)
public class ChannelCreateTest {

    @Test
    public void createThenEditMyChannel() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "8131001");
        Store store = StubServer.start().store;
        ActivityController<ChannelInfoFragmentActivity> screen = Robolectric.buildActivity(ChannelInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelInfoFragmentActivity.class).putExtra("message", "")).setup();
        ChannelInfoFragmentActivity info = screen.get();
        // Typed as "CityNews"; the store is later searched by the lower-case key "citynews".
        input(screen, R.id.channel_key, R.id.input_key, "CityNews");
        input(screen, R.id.channel_name, R.id.input_text, "City News");
        input(screen, R.id.channel_desc, R.id.input_long, "What happens in the city");

        info.findViewById(R.id.channel_category).performClick();
        // Pausing before the child screen and resuming after its result follows the lifecycle a
        // device would go through.
        screen.pause();
        Intent toCategories = shadowOf(info).getNextStartedActivity();
        SelectionListFragmentActivity categories = Robolectric.buildActivity(SelectionListFragmentActivity.class, toCategories).setup().get();
        ListView list = (ListView) categories.findViewById(R.id.list_normal);
        // Categories come from the server, so this polls until the list has rows.
        assertTrue("no categories", idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0, 10000));
        list.getAdapter().getView(0, null, list).findViewById(R.id.wrapper_content).performClick();
        categories.findViewById(R.id.done).performClick();
        // The result carries no intent; whether the choice stuck is checked later through the
        // stored channel's single category.
        shadowOf(info).receiveResult(toCategories, Activity.RESULT_OK, null);
        screen.resume();

        // Photo and cover: each one's Gallery choice, the device's gallery answers with a picture, the app's crop screen saves it.
        AppTestSupport.pickPicture(screen, info.findViewById(R.id.rhmImagePhoto));
        AppTestSupport.pickPicture(screen, info.findViewById(R.id.channel_cover));

        info.getActionBarRightText().performClick();
        // Run twice, to match the two pictures picked.
        AppTestSupport.runService(UploadService.class);
        AppTestSupport.runService(UploadService.class);
        // On timeout, the failure message includes any dialog text the screen showed.
        assertTrue("not created: " + AppTestSupport.dialogText(), idleUntil(() -> store.channelByKey("citynews") != null && info.isFinishing(), 15000));
        Store.Channel channel = store.channelByKey("citynews");
        assertEquals("City News", channel.name);
        assertEquals("What happens in the city", channel.desc);
        assertEquals("owner", channel.roleOf(me + "@localhost"));
        assertEquals(1, channel.categories.size());
        for (String url : new String[]{channel.imageUrl, channel.coverImageUrl}) {
            try (InputStream in = new URL(url).openStream()) {
                byte[] data = in.readAllBytes();
                // A JPEG begins with bytes 0xFF 0xD8; masking with 0xff turns Java's signed bytes
                // into 0–255 so the comparison can match.
                assertTrue("picture not uploaded: " + url, data.length > 2 && (data[0] & 0xff) == 0xff && (data[1] & 0xff) == 0xd8);
            }
        }

        // Edit: the owner opens it in info mode, renames it and saves.
        ActivityController<ChannelInfoFragmentActivity> editScreen = Robolectric.buildActivity(ChannelInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelInfoFragmentActivity.class)
                        .putExtra("channelID", Integer.toString(channel.id)).putExtra("isInfo", true)).setup();
        ChannelInfoFragmentActivity edit = editScreen.get();
        // Waits until the existing name has loaded into its row before changing it.
        assertTrue(idleUntil(() -> "City News".equals(((RHMChannelSettingRowView)
                edit.findViewById(R.id.channel_name)).getValue()), 10000));
        input(editScreen, R.id.channel_name, R.id.input_text, "City News Daily");
        edit.getActionBarRightText().performClick();
        // Polls the Store.Channel object fetched earlier, so its name must change in place.
        assertTrue("not saved: " + AppTestSupport.dialogText(), idleUntil(() -> "City News Daily".equals(channel.name) && edit.isFinishing(), 15000));
    }

    /** Presses a row of ChannelInfo, types into the input screen it opens, presses Done and hands the result back. */
    static void input(ActivityController<? extends Activity> screen, int row, int field, String text) {
        Activity info = screen.get();
        info.findViewById(row).performClick();
        // The child screen is built while the owner is paused, as for categories.
        screen.pause();
        Intent toInput = shadowOf(info).getNextStartedActivity();
        assertNotNull("row opened nothing", toInput);
        InputFragmentActivity input = Robolectric.buildActivity(InputFragmentActivity.class, toInput).setup().get();
        ((EditText) input.findViewById(field)).setText(text);
        input.getActionBarRightText().performClick();
        // Done may wait on the server (the key row is checked there), so this polls up to 10 s for
        // the input screen to finish.
        assertTrue("input not accepted: " + AppTestSupport.dialogText(), idleUntil(input::isFinishing, 10000));
        // Copies the child's result code and intent back to the owner screen.
        shadowOf(info).receiveResult(toInput, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
        screen.resume();
    }
}
