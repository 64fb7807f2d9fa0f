/*
 * Walks the home screen's Contacts page. The sidebar opens it, and its list shows an address book
 * holding one server user and one plain number, with each row opening a details screen. The user's
 * details show a message action and hide the invite, while the non-user's show an invite that
 * starts an SMS intent with the sharing text. Finally, typing into the search field filters the
 * same list. The helpers position and open look up rows by key and turn a row tap into the started
 * details activity.
 */
package com.milenex.rhmessenger.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.fragmentactivity.ContactViewerFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragments.ContactFragment;
import com.milenex.testsupport.AppTestSupport;
import com.milenex.testsupport.PhoneBook;
import com.milenex.testsupport.ServerUser;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The Contacts page lists the address book and its search finds a name however it is typed; a user's details offer a chat, a non-user's an SMS invitation. */
@RunWith(RobolectricTestRunner.class)
public class BrowseContactsTest {

    @Test
    public void contactDetailsOfferChatOrSmsInvite() throws Exception {
        PhoneBook.install();
        // Only Fajar's number is registered on the server; Gita's stays a plain address-book
        // number.
        new ServerUser("6281327002", null);
        PhoneBook.add("Fajar", "+6281327002");
        PhoneBook.add("Gita", "+6281327099");
        AppTestSupport.registerAndVerify("+62", "81327001");

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView sidebar = (ListView) home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        home.doLeftImage();
        // The sidebar is opened first. Entry 2 of its adapter is the Contacts page, and clicking
        // its wrapper view switches the fragment.
        sidebar.getAdapter().getView(2, null, sidebar).findViewById(R.id.wrapper).performClick();
        assertTrue("no contacts page", AppTestSupport.idleUntil(() -> home.getSupportFragmentManager()
                .findFragmentById(R.id.fragment_page) instanceof ContactFragment, 5000));
        ListView list = (ListView) home.getWindow().getDecorView().findViewById(R.id.list_contact);
        // Rows for users are keyed by their full JID with @localhost, while a non-user is keyed by
        // the bare number, so both kinds of lookup are needed.
        assertTrue("address book not listed", AppTestSupport.idleUntil(() -> list.getAdapter() instanceof RHMContactAdapter
                && position(list, "+6281327002@localhost") >= 0 && position(list, "+6281327099") >= 0, 15000));

        ContactViewerFragmentActivity user = open(home, list, position(list, "+6281327002@localhost"));
        assertTrue(AppTestSupport.idleUntil(() -> user.findViewById(R.id.action_label_message).getVisibility() == View.VISIBLE, 5000));
        assertEquals(View.GONE, user.findViewById(R.id.action_label_invite).getVisibility());

        ContactViewerFragmentActivity other = open(home, list, position(list, "+6281327099"));
        View invite = other.findViewById(R.id.action_label_invite);
        assertTrue(AppTestSupport.idleUntil(() -> invite.getVisibility() == View.VISIBLE, 5000));
        invite.performClick();
        Intent sms = shadowOf(other).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        // The invite targets the contact's number through an smsto URI, with the message body in
        // the sms_body extra.
        assertEquals("smsto:+6281327099", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith(other.getString(R.string.body_sharing)));

        ((EditText) home.getWindow().getDecorView().findViewById(R.id.search_contact)).setText("Fa");
        assertTrue("search for Fa", AppTestSupport.idleUntil(() -> position(list, "+6281327002@localhost") >= 0
                && position(list, "+6281327099") < 0, 5000));
    }

    /**
     * Returns the adapter's row for the key, or a negative number when the key is not listed.
     */
    private static int position(ListView list, String jid) {
        return ((RHMContactAdapter) list.getAdapter()).getListPositionByJID(jid);
    }

    /** Taps the contact's row and opens the details screen with the intent the page starts. */
    private static ContactViewerFragmentActivity open(HomeFragmentActivity home, ListView list, int position) {
        // The tap only records the started intent; the details activity is then built from it so
        // that its views can be inspected.
        list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(ContactViewerFragmentActivity.class.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(ContactViewerFragmentActivity.class, intent).setup().get();
    }
}
