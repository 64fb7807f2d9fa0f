/*
 * Tests stickers three ways: a sticker tapped in the chat's sticker panel reaches a connected
 * ChatPeer with a body in a fixed marker format, and the same body sent back shows as a
 * sticker-only bubble; a server notice that sticker groups changed leaves the open sticker page
 * still holding stickers; and a zip with folder entries unpacks through Decompress into the app's
 * files directory. The two chat tests share openFirstStickerGroup, which loads the groups, waits
 * for exactly two, opens a chat and selects the first group's tab. The zip test needs no login or
 * server.
 */
package com.milenex.rhmessenger.chat;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.stickers.manager.StickerExecutor;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.Decompress;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.packet.Message;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import stubserver.StubServer;

/** Stickers: one picked from the sticker panel reaches the other side; one received shows as a sticker bubble. */
@RunWith(RobolectricTestRunner.class)
public class ChatStickerTest {

    @Test
    public void stickerIsSentAndReceived() throws Exception {
        String me = AppTestSupport.registerAndVerify("62", "81513001");
        AppTestSupport.loginAs(me);
        ChatPeer peer = new ChatPeer("+6281513002");
        ChattingFragmentActivity chat = openFirstStickerGroup(peer.jid);
        // A one-element array lets the idleUntil lambda keep the grid it finds, since a lambda can
        // only capture effectively final locals.
        GridView[] grid = new GridView[1];
        // The sticker fragment may hold several grids; only a shown GridView with a non-empty
        // adapter is taken, waiting up to 5 s.
        assertTrue("no stickers shown", idleUntil(() -> (grid[0] = AppTestSupport.findView(
                chat.findViewById(R.id.wrapper_stickers_fragment), GridView.class, View::isShown)) != null
                && grid[0].getAdapter() != null && grid[0].getAdapter().getCount() > 0, 5000));
        // Tapping the first sticker is all the test does to send it; no send button is clicked
        // before the peer looks for it.
        grid[0].performItemClick(grid[0].getAdapter().getView(0, null, grid[0]), 0, 0);

        // nextChat also acks the message, and returns null if nothing arrives within its 15 s.
        Message got = peer.nextChat();
        assertNotNull("sticker not delivered", got);
        // The body must be a word between colons framed by two copies of one literal marker; \Q
        // and \E quote the marker so its pipes and carets are not read as regex operators.
        // Example: marker + ":abc:" + marker matches, but ":abc:" alone does not.
        assertTrue(got.getBody(), got.getBody().matches("\\Q||^|RHM-STCKR|^||\\E:\\w+:\\Q||^|RHM-STCKR|^||\\E"));

        // Sending the received body back as the peer checks the receiving side with the same
        // format under a known packet id.
        peer.send(me + "@localhost", "peer-sticker", got.getBody());
        assertTrue(idleUntil(() -> MessageRepository.getInstance().getMessageByPacketID("peer-sticker") != null, 15000));
        ListView bubbles = chat.findViewById(R.id.chat_listview);
        // The bubble is found by packet id and must also have the ONLY_STICKERS type, so a plain
        // text bubble of the same body fails.
        assertTrue("no sticker bubble", idleUntil(() -> {
            int row = ChatScreens.bubble(bubbles, "peer-sticker");
            return row >= 0 && ((ChattingData) bubbles.getAdapter().getItem(row)).getBubbleType() == ChattingData.BubbleType.ONLY_STICKERS;
        }, 10000));
    }

    @Test
    public void openStickerPageKeepsItsStickersWhenAllGroupsAreUpdated() throws Exception {
        // The same number as above: the app keeps one chat connection for the class.
        String me = AppTestSupport.registerAndVerify("62", "81513001");
        AppTestSupport.loginAs(me);
        // No ChatPeer connects for this JID; the chat is opened only to reach the sticker panel.
        ChattingFragmentActivity chat = openFirstStickerGroup("+6281513004@localhost");
        ViewPager[] pager = new ViewPager[1];
        assertTrue("no stickers shown", idleUntil(() -> (pager[0] = AppTestSupport.findView(
                chat.findViewById(R.id.wrapper_stickers_fragment), ViewPager.class, View::isShown)) != null
                && pager[0].getAdapter() != null, 5000));
        // Kept to compare by identity: the update counts as applied once the pager has a different
        // adapter object or is no longer shown.
        PagerAdapter before = pager[0].getAdapter();

        // The server tells the app that its sticker groups changed; the open page gets the full update.
        StubServer.start().store.deliver(me + "@localhost", "<presence type=\"admin\" from=\"localhost\">"
                + "<admin xmlns=\"http://rhmessenger.com/protocol/chat\"><action entity=\"stickerGroups\" type=\"update\"/></admin></presence>");
        // Waits up to 15 s after the stub server pushes the admin presence naming stickerGroups
        // with an update action.
        assertTrue("update not applied", idleUntil(() -> pager[0].getAdapter() != before || !pager[0].isShown(), 15000));
        // The pager must then be shown and hold at least one page, so a hidden pager or an empty
        // adapter both fail here.
        assertTrue("the open group shows no stickers", pager[0].isShown() && pager[0].getAdapter().getCount() > 0);
    }

    /** A sticker pack zip with folder entries, as zip -r makes it, unpacks each file into its own folder. */
    @Test
    public void stickerPackZipUnpacksIntoItsFolders() throws Exception {
        // Entries 0 and 1 are folders, named with a trailing slash and given no bytes; entries 2
        // and 3 are the files whose contents are checked.
        String[] names = {"pack/", "pack/images/", "pack/images/a.png", "pack/meta.json"};
        byte[][] bytes = {{}, {}, {1, 2, 3}, "{}".getBytes(StandardCharsets.UTF_8)};
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        // try-with-resources closes the stream, which writes the zip's central directory, so the
        // bytes form a complete zip only after this block.
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            for (int i = 0; i < names.length; i++) {
                out.putNextEntry(new ZipEntry(names[i]));
                out.write(bytes[i]);
            }
        }
        Context context = RuntimeEnvironment.getApplication();
        // unzip4 gets "folder" and "root"; the check below reads from filesDir/root/folder/pack,
        // so entries land under root, then folder, in the app's files directory.
        Decompress.getInstance().unzip4(context, new ByteArrayInputStream(zip.toByteArray()), "folder", "root");
        File pack = new File(context.getFilesDir(), "root/folder/pack");
        // Only the two file entries are compared byte for byte.
        assertArrayEquals(bytes[2], Files.readAllBytes(new File(pack, "images/a.png").toPath()));
        assertArrayEquals(bytes[3], Files.readAllBytes(new File(pack, "meta.json").toPath()));
    }

    /** Loads the sticker groups as the verification screen does after sign-up, opens a chat and its first sticker group. */
    private static ChattingFragmentActivity openFirstStickerGroup(String peerJid) throws Exception {
        // An empty activity is built only to serve as the context for getAllStickerGroup; the
        // second argument is null.
        StickerExecutor.getAllStickerGroup(Robolectric.buildActivity(Activity.class).setup().get(), null);
        // Exactly two groups must load within 15 s; the tab count checked below depends on it.
        assertTrue("no sticker groups", idleUntil(() -> StickerManager.getInstance().getList().size() == 2, 15000));
        ChattingFragmentActivity chat = ChatScreens.open(peerJid, "Peer");
        chat.findViewById(R.id.chat_other).performClick();
        LinearLayout groups = chat.findViewById(R.id.wrapper_stickers_icon);
        // Three tabs for two groups, so index 1, not 0, is the first group's tab clicked next.
        assertTrue("no sticker tabs", idleUntil(() -> groups.getChildCount() == 3, 5000));
        groups.getChildAt(1).performClick();
        return chat;
    }
}
