/*
 * Creates a channel "takenkey" as a second account, then types "TakenKey" on the new-channel key
 * input screen. The test expects the app's "key already used" message in a dialog, with the screen
 * still open.
 */
package com.milenex.rhmessenger.channels;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChannelInfoFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.InputFragmentActivity;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The key typed for a new channel is taken, so the input screen shows the code's message and stays. */
@RunWith(RobolectricTestRunner.class)
public class ChannelKeyTakenTest {

    @Test
    public void aKeyAlreadyTakenIsRefused() throws Exception {
        AppTestSupport.registerAndVerify("62", "8131002");
        // Taken in lower case, while the key typed below is in mixed case.
        new ServerUser("628131003", "Other").call("create_channel_v2",
                "{\"channel\":{\"channelKey\":\"takenkey\",\"name\":\"Taken\"}}");
        ChannelInfoFragmentActivity info = Robolectric.buildActivity(ChannelInfoFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), ChannelInfoFragmentActivity.class).putExtra("message", "")).setup().get();
        info.findViewById(R.id.channel_key).performClick();
        InputFragmentActivity input = Robolectric.buildActivity(InputFragmentActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        ((EditText) input.findViewById(R.id.input_key)).setText("TakenKey");
        input.getActionBarRightText().performClick();
        // The message is read from the app's resources, so the check follows the app's wording.
        String taken = input.getString(R.string.channel_key_already_used);
        // The check is made on the server, so this polls up to 10 s for the dialog text.
        assertTrue(idleUntil(() -> AppTestSupport.dialogText().contains(taken), 10000));
        // Refused input keeps the input screen open.
        assertFalse(input.isFinishing());
    }

}
