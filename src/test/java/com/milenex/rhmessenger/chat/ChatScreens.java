package com.milenex.rhmessenger.chat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.activity.FileViewerActivity;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.testsupport.AppTestSupport;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

/** The chat screen as the contact picker opens it, and its attach panel. */
class ChatScreens {

    static ChattingFragmentActivity open(String jid, String name) {
        return start(jid, name).get();
    }

    /** The same, with its controller, to bring the chat back to the front after another screen. */
    static ActivityController<ChattingFragmentActivity> start(String jid, String name) {
        CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(jid, name);
        Intent intent = new Intent().putExtra("jid", jid).putExtra("type", "chat").putExtra("name", name);
        return Robolectric.buildActivity(ChattingFragmentActivity.class, intent).setup();
    }

    /** The position of the bubble of the message with this packet id, or -1 (bubbles stamped in one second may sort either way). */
    static int bubble(ListView bubbles, String packetID) {
        for (int i = 0; i < bubbles.getAdapter().getCount(); i++) {
            ChattingData item = (ChattingData) bubbles.getAdapter().getItem(i);
            if (item != null && packetID.equals(item.getPacketID())) {
                return i;
            }
        }
        return -1;
    }

    /** Opens the attach panel and taps the cell with the given label; returns the intent started for a result. */
    static Intent tapFeature(ChattingFragmentActivity chat, int label) {
        chat.findViewById(R.id.chat_expand).performClick();
        shadowOf(android.os.Looper.getMainLooper()).idle();
        GridView grid = chat.findViewById(R.id.view_feature);
        assertNotNull("no attach panel", grid);
        String text = chat.getString(label);
        for (int i = 0; i < grid.getAdapter().getCount(); i++) {
            View cell = grid.getAdapter().getView(i, null, grid);
            if (text.equalsIgnoreCase(((TextView) cell.findViewById(R.id.feature_text)).getText().toString())) {
                grid.performItemClick(cell, i, i);
                return shadowOf(chat).peekNextStartedActivityForResult() == null ? null
                        : shadowOf(chat).peekNextStartedActivityForResult().intent;
            }
        }
        throw new AssertionError("no attach cell " + text);
    }

    /** Document cell, then the app's file browser (opened at the storage root): taps the file and hands its result to the chat. */
    static void pickDocument(ChattingFragmentActivity chat, String name) {
        tapFeature(chat, R.string.choose_document);
        ShadowActivity.IntentForResult browse = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(FileViewerActivity.class.getName(), browse.intent.getComponent().getClassName());
        assertEquals(115, browse.requestCode);
        FileViewerActivity viewer = Robolectric.buildActivity(FileViewerActivity.class, browse.intent).setup().get();
        ListView list = viewer.getListView();
        int row = -1;
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (name.equals(list.getAdapter().getItem(i))) {
                row = i;
            }
        }
        assertTrue("file not listed", row >= 0);
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        assertTrue(viewer.isFinishing());
        shadowOf(chat).receiveResult(browse.intent, Activity.RESULT_OK, shadowOf(viewer).getResultIntent());
    }

    /** Taps the row or cell of an adapter view whose text is label. */
    static void tap(View list, String label) {
        android.widget.AdapterView<?> view = (android.widget.AdapterView<?>) list;
        for (int i = 0; i < view.getAdapter().getCount(); i++) {
            View row = view.getAdapter().getView(i, null, view);
            if (AppTestSupport.findView(row, TextView.class, t -> label.equalsIgnoreCase(t.getText().toString())) != null) {
                view.performItemClick(row, i, i);
                return;
            }
        }
        throw new AssertionError("no entry " + label);
    }
}
