/*
 * Runs two Robolectric scenarios in which peers send messages to a newly registered user and chats
 * are then removed. The first test deletes one conversation from the Chats page and then clears
 * every chat from Settings. After each step it checks the local MessageRepository by packet id and
 * the stub server's Store archive. The second test removes the network before deleting and expects
 * the delete to be queued in TempDeletedMessageRepository together with its message type. Every
 * asynchronous outcome is awaited through idleUntil with a time limit, and its boolean result is
 * asserted.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempDeletedMessageRepository;
import com.milenex.inphochat.modeldata.TempDeletedMessages;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragments.SettingFragment;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.testsupport.AppTestSupport;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.List;
import java.util.stream.Collectors;

import stubserver.Store;
import stubserver.StubServer;

/** A chat deleted on the Chats page, then Settings' "clear chat", leave the phone and the server's archive. */
@RunWith(RobolectricTestRunner.class)
public class ChatClearTest {

    /** The app keeps one chat connection per process: the next test logs in on a new one. */
    @After
    public void dropConnection() {
        XMPPClientConnection.getInstance().setmConnection();
    }

    @Test
    public void deletedChatAndClearedConversationsLeavePhoneAndArchive() throws Exception {
        // The Store handle is kept only so archived() can read what the server holds for this
        // user.
        Store store = StubServer.start().store;
        // The returned id is the user part of the address: peers send to me + "@localhost", and
        // archived() looks up the same key.
        String me = AppTestSupport.registerAndVerify("62", "81504001");
        AppTestSupport.loginAs(me);
        ChatPeer ann = new ChatPeer("+6281504002");
        ChatPeer bob = new ChatPeer("+6281504003");
        // Each message carries its own packet id, which later lookups use. The "peer-" prefix is
        // also what archived() keeps when it lists ids.
        ann.send(me + "@localhost", "peer-a", "first");
        bob.send(me + "@localhost", "peer-b", "second");
        // Exactly 2 stored messages means both arrived and nothing else is in the repository.
        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getAll().size() == 2, 15000));

        // Chats page: Edit, tick Ann's conversation, Delete, confirm.
        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView threads = home.findViewById(R.id.swipelistview);
        // Both the adapter count and the laid-out child count must reach 2, because deleteChat
        // clicks getChildAt(row), which only exists once the rows are real views.
        assertTrue("chats not listed", idleUntil(() -> threads.getAdapter() != null && threads.getAdapter().getCount() == 2
                && threads.getChildCount() == 2, 10000));
        // Thread order is not fixed, so the row is chosen by a jid prefix match on item 0. For
        // example, if item 0 belongs to Bob, row 1 is passed.
        deleteChat(home, threads, ((ChatThreadData) threads.getAdapter().getItem(0)).getJid().startsWith(ann.jid) ? 0 : 1);
        // Deletion is checked in storage: Ann's message must disappear, while the next line
        // requires Bob's to remain.
        assertTrue("chat not deleted", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-a") == null, 10000));
        assertTrue(MessageRepository.getInstance().getMessageByPacketID("peer-b") != null);
        // Only one row may remain, and it must show its swipe-delete control, so the kept chat can
        // still be deleted by swipe.
        assertTrue("kept chat cannot be swipe-deleted", idleUntil(() -> threads.getChildCount() == 1
                && threads.getChildAt(0).findViewById(R.id.thread_delete_swipe).getVisibility() == View.VISIBLE, 5000));
        // The comparison is on the printed list, so order and format count. For example,
        // "[peer-b]" passes and "[peer-a, peer-b]" fails.
        assertTrue("deleted chat left in the archive", idleUntil(() -> archived(store, me).equals("[peer-b]"), 15000));

        // Settings: Clear chat, confirm.
        home.doLeftImage();
        ListView sidebar = home.getWindow().getDecorView().findViewById(R.id.sidebar_list);
        // The row at index 7 is built straight from the adapter and its wrapper is clicked. The
        // next line requires that this shows SettingFragment.
        sidebar.getAdapter().getView(7, null, sidebar).findViewById(R.id.wrapper).performClick();
        assertTrue(idleUntil(() -> home.getSupportFragmentManager().findFragmentById(R.id.fragment_page) instanceof SettingFragment, 5000));
        home.findViewById(R.id.setting_clear).performClick();
        // toast_btn2 is the button these tests use to confirm a dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();

        // noMessages tolerates the moment when the table is missing.
        assertTrue("messages left on the phone", idleUntil(ChatClearTest::noMessages, 10000));
        // After clearing, no peer-sent id may be left in the archive.
        assertTrue("messages left in the archive", idleUntil(() -> archived(store, me).equals("[]"), 15000));
    }

    /** A chat deleted with no network is kept for a later send with its message type (0: one-to-one). */
    @Test
    public void chatDeletedOfflineIsKeptWithItsType() throws Exception {
        // This test never reads the archive, so it keeps no Store handle.
        String me = AppTestSupport.registerAndVerify("62", "81504004");
        AppTestSupport.loginAs(me);
        ChatPeer cid = new ChatPeer("+6281504005");
        cid.send(me + "@localhost", "peer-c", "third");
        assertTrue("not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-c") != null, 15000));

        HomeFragmentActivity home = Robolectric.buildActivity(HomeFragmentActivity.class).setup().get();
        ListView threads = home.findViewById(R.id.swipelistview);
        assertTrue("chat not listed", idleUntil(() -> threads.getChildCount() == 1, 10000));
        // The network is removed only after the chat is listed, so the message itself arrived
        // online and only the delete happens offline.
        shadowOf((ConnectivityManager) home.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        deleteChat(home, threads, 0);

        // The queued delete is looked up by the packet id of the message that was in the deleted
        // chat.
        assertTrue("delete not kept for later", idleUntil(() -> TempDeletedMessageRepository.getInstance().getDeletedMessages("peer-c") != null, 10000));
        TempDeletedMessages kept = TempDeletedMessageRepository.getInstance().getDeletedMessages("peer-c");
        // Boxing the expected value makes this an Object comparison, so a null type fails the
        // assertion instead of throwing on unboxing.
        assertEquals(Integer.valueOf(0), kept.getType());
    }

    /** Chats page: Edit, tick the chat on that row, Delete, confirm. */
    private static void deleteChat(HomeFragmentActivity home, ListView threads, int row) {
        // Edit switches the list into selection mode. Idling the main looper after each click lets
        // the UI react before the next click.
        home.findViewById(R.id.action_chat_edit).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        threads.getChildAt(row).findViewById(R.id.wrapper_chat_thread).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        home.findViewById(R.id.action_chat_delete).performClick();
        // The confirmation dialog can appear after a delay, so the code waits for it before
        // clicking its confirm button.
        assertTrue("no confirmation", idleUntil(() -> ShadowDialog.getLatestDialog() != null, 5000));
        ShadowDialog.getLatestDialog().findViewById(R.id.toast_btn2).performClick();
    }

    /** Ids of the chats the server keeps for the user's archive. */
    private static String archived(Store store, String me) {
        // Reads under the store's monitor, so the archive list is not walked while code holding
        // the same lock changes it.
        synchronized (store) {
            List<Store.Archived> kept = store.archives.get(me + "@localhost");
            // Ids that do not start with "peer-" are dropped, so only messages the peers sent
            // count. The result prints like "[peer-b]", or "[]" when none are left.
            return String.valueOf(kept.stream().map(a -> a.id).filter(id -> id.startsWith("peer-")).collect(Collectors.toList()));
        }
    }

    /** The table is dropped and made again while clearing; it counts as empty once it is back with no rows. */
    private static boolean noMessages() {
        try {
            // Returning false on a RuntimeException makes idleUntil keep polling until the table
            // exists again.
            return MessageRepository.getInstance().getAll().isEmpty();
        } catch (RuntimeException whileRecreated) {
            return false;
        }
    }
}
