/*
 * Exercises the phone registration form against the stub server. The first test picks a country
 * through the search screen, types a number, ticks the terms box and confirms in the dialog. It
 * then checks that the verification screen opens with the number split into code and local part,
 * and that the server made a PIN. The second test checks when Next is enabled: empty, four or
 * fewer digits, or terms unticked keep it off. It also checks that a number the server refuses
 * shows the server's message and opens nothing. Activities are built one by one, so results
 * between them are handed back by hand.
 */
package com.milenex.rhmessenger.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.provider.Settings;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.RegistrationFormActivity;
import com.milenex.rhmessenger.SearchingCountryActivity;
import com.milenex.rhmessenger.VerificationActivity;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import stubserver.StubServer;

/** Register a phone number on the registration form (country picker, terms box) against stubs/server. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationTest {

    @Before
    public void deviceId() {
        // A device has an ANDROID_ID (the app's device id); Robolectric's starts empty.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "dev0201");
    }

    @Test
    public void pickedCountryAndNumberSignUpAndOpenVerification() throws Exception {
        StubServer server = StubServer.start();
        RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class).setup().get();

        // The country picker, opened from the code button, returns Indonesia.
        form.findViewById(R.id.code).performClick();
        // The picker is started for a result, which Robolectric records in the for-result queue
        // and in the plain started queue.
        Intent pick = shadowOf(form).getNextStartedActivityForResult().intent;
        // Drops the picker's entry from the plain queue; otherwise the later nextStarted(form)
        // would return the picker, not the verification screen.
        shadowOf(form).getNextStartedActivity();
        assertEquals(SearchingCountryActivity.class.getName(), pick.getComponent().getClassName());
        SearchingCountryActivity picker = Robolectric.buildActivity(SearchingCountryActivity.class, pick).setup().get();
        ((EditText) picker.findViewById(R.id.search_country)).setText("Indonesia");
        ListView list = (ListView) picker.findViewById(R.id.list_country);
        // The filter may apply after setText, so this polls until exactly one country is left.
        assertTrue(AppTestSupport.idleUntil(() -> list.getAdapter().getCount() == 1, 5000));
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        assertTrue(picker.isFinishing());
        // Separately built activities don't pass results to each other, so the picker's result
        // intent is delivered to the form here.
        shadowOf(form).receiveResult(pick, Activity.RESULT_OK, shadowOf(picker).getResultIntent());
        assertEquals("+62", ((TextView) form.findViewById(R.id.code)).getText().toString());

        ((EditText) form.findViewById(R.id.reg_number)).setText("0811223344");
        // A number alone isn't enough: Next stays off until the terms box is ticked.
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        form.findViewById(R.id.checkBox).performClick();
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        form.findViewById(R.id.btn_next).performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        // The dialog shows the number with its leading 0 dropped after the code: "0811223344" is
        // shown as "+62 811223344".
        assertTrue(((TextView) confirm.findViewById(R.id.alert_content)).getText().toString().contains("+62 811223344"));
        confirm.findViewById(R.id.alert_approve).performClick();

        Intent verification = VerificationTest.nextStarted(form);
        assertEquals(VerificationActivity.class.getName(), verification.getComponent().getClassName());
        // The server keys its PIN by the full international number, with no space and no leading
        // 0.
        assertNotNull("the server made a PIN", server.api.pinFor("+62811223344"));
        // "real" is the local part without the 0, and "defaultcode" is the picked code.
        assertEquals("811223344", verification.getStringExtra("real"));
        assertEquals("+62", verification.getStringExtra("defaultcode"));
        assertNotNull(verification.getStringExtra("token"));
    }

    @Test
    public void shortOrMalformedNumbersAreRefused() throws Exception {
        StubServer.start();
        RegistrationFormActivity form = Robolectric.buildActivity(RegistrationFormActivity.class).setup().get();
        form.findViewById(R.id.checkBox).performClick();
        EditText number = (EditText) form.findViewById(R.id.reg_number);

        // Emptied with the clear button, or fewer than 5 digits: Next is off.
        number.setText("12345");
        // Five digits is already enough to enable Next.
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        form.findViewById(R.id.reset_number).performClick();
        assertEquals("", number.getText().toString());
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        // Deleted all at once, not with the clear button: Next is off as well.
        number.setText("0811223344");
        assertTrue(form.findViewById(R.id.btn_next).isEnabled());
        // Clearing the text directly, not through the clear button, must also disable Next.
        number.getText().clear();
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());
        number.setText("1234");
        // Four digits is one short of the minimum, so Next is off.
        assertFalse(form.findViewById(R.id.btn_next).isEnabled());

        // A number the server cannot read: its refusal is shown and no verification screen opens.
        number.setText("12-34-");
        // The dashes still leave Next enabled, so the request goes to the server after
        // confirmation.
        form.findViewById(R.id.btn_next).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.alert_approve).performClick();
        // errorText stays null until a dialog with message content is showing; the server round
        // trip may take up to 15 s.
        assertTrue(AppTestSupport.idleUntil(() -> VerificationTest.errorText() != null, 15000));
        assertEquals("The mobile number is not valid.", VerificationTest.errorText());
        // No screen was started at all after the refusal.
        assertEquals(null, shadowOf(form).getNextStartedActivity());
    }
}
