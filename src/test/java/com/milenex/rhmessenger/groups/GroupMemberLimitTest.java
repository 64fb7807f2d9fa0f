/*
 * Befriends 31 contacts, then picks all of them in a group contact picker. The picker must show
 * its error dialog and keep only 30.
 */
package com.milenex.rhmessenger.groups;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.fragmentactivity.ContactListFragmentActivity;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The limit the code checks on a group's members: the contact picker of a group refuses a 31st. */
@RunWith(RobolectricTestRunner.class)
public class GroupMemberLimitTest {

    @Test
    public void thirtyFirstMemberIsRefused() throws Exception {
        // Registers without logging in.
        AppTestSupport.registerAndVerify("62", "81500001");
        // `i` runs from 10 to 40, giving 31 friends from `+6281500010` to `+6281500040`; two-digit
        // values keep the numbers the same length.
        for (int i = 10; i < 41; i++) {
            GroupSteps.friend("+62815000" + i + "@localhost", "Friend " + i);
        }
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ContactListFragmentActivity.class);
        // The picker is opened in `"multiple"` mode with type 17, as the limit check expects.
        intent.putExtra("message", "multiple").putExtra("type", 17);
        // Asks the shared `pick` helper to select 31 rows.
        ContactListFragmentActivity picker = GroupSubjectLimitTest.pick(intent, 31);
        assertTrue(ShadowDialog.getLatestDialog() instanceof ErrorMessage && ShadowDialog.getLatestDialog().isShowing());
        picker.findViewById(R.id.done).performClick();
        // After Done, the held selection stays at 30.
        assertEquals(30, BroadcastMessage.getInstance().getCount());
    }
}
