/*
 * Drives the new-group flow on Robolectric. A registered account with one stored friend opens the
 * group screen and taps add. The picker returned by pick taps that friend and presses done. The
 * group screen is then rebuilt from the intent the picker started. The test checks that
 * BroadcastMessage counts one recipient while the action bar's right text stays disabled, since no
 * subject was ever typed.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.fragmentactivity.ContactListFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.GroupFragmentActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The limit the code checks on a group's subject: Done stays off without one. */
@RunWith(RobolectricTestRunner.class)
public class GroupSubjectLimitTest {

    @Test
    public void doneStaysOffWithoutSubject() throws Exception {
        AppTestSupport.registerAndVerify("62", "81400001");
        GroupSteps.friend("+6281400002@localhost", "Ann");
        GroupFragmentActivity screen = Robolectric.buildActivity(GroupFragmentActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), GroupFragmentActivity.class)).setup().get();
        screen.findViewById(R.id.group_add).performClick();
        // The intent is whatever the group screen started on the add click; n = 1 taps only the
        // first row, the friend stored just above.
        ContactListFragmentActivity picker = pick(shadowOf(screen).getNextStartedActivity(), 1);
        picker.findViewById(R.id.done).performClick();

        // A new screen is built from the picker's outgoing intent, so the picked contact reaches
        // the group screen only through that intent.
        screen = Robolectric.buildActivity(GroupFragmentActivity.class, shadowOf(picker).getNextStartedActivity()).setup().get();
        // One picked contact gives a count of 1, which shows the pick arrived before Done is
        // judged.
        assertEquals(1, BroadcastMessage.getInstance().getCount());
        assertFalse(screen.getActionBarRightText().isEnabled());
    }

    /** The contact picker the intent opens (as the group screen starts it), with its first n contacts tapped. */
    static ContactListFragmentActivity pick(Intent intent, int n) {
        ContactListFragmentActivity picker = Robolectric.buildActivity(ContactListFragmentActivity.class, intent).setup().get();
        ListView list = picker.findViewById(R.id.list_contact);
        // The adapter can be null until the contacts load, so both the null check and the row
        // count are polled for up to 10 s.
        assertTrue(idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() >= n, 10000));
        for (int i = 0; i < n; i++) {
            // The row view is built from the adapter, and i serves as both position and id.
            list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
        }
        // The condition never holds, so this idles for the whole 200 ms and lets work posted by
        // the clicks run before the picker is returned.
        idleUntil(() -> false, 200);
        return picker;
    }
}
