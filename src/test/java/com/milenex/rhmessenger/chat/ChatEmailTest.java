/*
 * Follows Settings' e-mail chat from start to finish. A peer message is stored, the sidebar row at
 * index 7 opens SettingFragment, and the e-mail setting starts ImportContactFragmentActivity. That
 * activity is then built from the captured intent. Picking its single conversation and choosing
 * toast_btn1 in the dialog must start a chooser wrapping an ACTION_SEND_MULTIPLE intent with one
 * stream URI, which points to a transcript file containing the message text.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImportContactFragmentActivity;
import com.milenex.rhmessenger.fragments.SettingFragment;
import com.milenex.testsupport.AppTestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

/** Settings' e-mail chat: the picked conversation goes to the mail app as a transcript file. */
@RunWith(RobolectricTestRunner.class)
public class ChatEmailTest {

    @Test
    public void chatHistoryIsHandedToTheMailApp() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81507001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281507002");
        peer.send(me + "@localhost", "peer-mail", "see you at noon");
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-mail") != null, 15000));

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        home.doLeftImage();
        ListView sidebar = home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        // As in the clear test, the row at index 7 is built from the adapter and clicked, and the
        // next line requires SettingFragment.
        sidebar.getAdapter().getView(7, null, sidebar).findViewById(R.id.wrapper).performClick();
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_page) instanceof SettingFragment, 5000));
        home.findViewById(R.id.setting_email).performClick();
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ImportContactFragmentActivity.class.getName(), next.getComponent().getClassName());

        // The started intent is replayed into a real activity so the conversation list can be
        // used.
        ImportContactFragmentActivity pickThread = Robolectric.buildActivity(ImportContactFragmentActivity.class, next).setup().get();
        ListView threads = pickThread.findViewById(R.id.swipelistview);
        // Exactly one conversation is expected, namely the peer's.
        assertTrue("no conversation listed", idleUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 1, 10000));
        threads.performItemClick(threads.getAdapter().getView(0, null, threads), 0, 0);
        // In this dialog toast_btn1 is the button that goes on to mail.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn1).performClick();

        // The one-element array lets the lambda store the intent it finds, because
        // getNextStartedActivity removes it and lambdas can only capture effectively final locals.
        Intent[] chooser = new Intent[1];
        assertTrue("no mail intent", idleUntil(() -> (chooser[0] = shadowOf(pickThread).getNextStartedActivity()) != null, 10000));
        // The started intent is a chooser, and the mail intent sits inside its EXTRA_INTENT.
        Intent mail = chooser[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        ArrayList<Uri> files = mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(1, files.size());
        // The stream URI's path is read as a local file and decoded as UTF-8 to search for the
        // message text.
        String transcript = new String(Files.readAllBytes(new File(files.get(0).getPath()).toPath()), StandardCharsets.UTF_8);
        assertTrue(transcript, transcript.contains("see you at noon"));
    }
}
