/*
 * Checks that a touch on IndexableListView's index bar moves the list to the first row of the
 * letter touched. LetterAdapter supplies 27 single-character sections and finds rows by their
 * first character. The test fills 104 rows, four per letter, and lays the list out in a plain
 * Activity. It then sends a down and an up at the height of the slot for 'D'.
 */
package com.milenex.rhmessenger.widget;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.SectionIndexer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

/** The index bar: touching a letter's slot scrolls the list to that letter's first row. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class IndexableListViewTest {
    private static final String SECTIONS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ#";

    static class LetterAdapter extends ArrayAdapter<String> implements SectionIndexer {
        LetterAdapter(Activity a, List<String> items) {
            super(a, android.R.layout.simple_list_item_1, items);
        }
        public Object[] getSections() {
            Object[] s = new Object[SECTIONS.length()];
            for (int i = 0; i < s.length; i++) s[i] = String.valueOf(SECTIONS.charAt(i));
            return s;
        }
        /**
         * Returns the first row whose first character is the section's letter, and 0 when none
         * does, for example for '#'.
         */
        public int getPositionForSection(int section) {
            for (int i = 0; i < getCount(); i++)
                if (getItem(i).charAt(0) == SECTIONS.charAt(section)) return i;
            return 0;
        }
        public int getSectionForPosition(int position) {
            return 0;
        }
    }

    @Test
    public void touchingALetterShowsItsFirstRow() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        List<String> items = new ArrayList<String>();
        for (char c = 'A'; c <= 'Z'; c++)
            for (int i = 0; i < 4; i++) items.add(c + "name" + i);
        IndexableListView list = new IndexableListView(activity, null);
        list.setAdapter(new LetterAdapter(activity, items));
        list.setFastScrollEnabled(true);
        // A one-element array lets the anonymous listener record the value it is given.
        final int[] last = {-1};
        list.setOnIndexClicked(new IndexScroller.OnIndexClicked() {
            public void onIndexClicked(int index) {
                last[0] = index;
            }
        });
        activity.setContentView(list);
        // Runs queued work so the list has its size before the touch coordinates are computed from
        // it.
        ShadowLooper.idleMainLooper();

        float density = activity.getResources().getDisplayMetrics().density;
        // The test models the bar as 27 equal slots in the list's height less a 4dp margin above
        // and below.
        float top = 4 * density, slot = (list.getHeight() - 8 * density) / SECTIONS.length();
        // Three and a half slots down puts y in the middle of slot 3, which is 'D'. The 'D' rows
        // start at 3 × 4 = 12, the first visible position asserted below.
        float x = list.getWidth() - 10 * density, y = top + slot * 3.5f; // 'D'
        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        ShadowLooper.idleMainLooper();

        assertEquals(12, list.getFirstVisiblePosition());
        assertEquals(MotionEvent.ACTION_UP, last[0]);
    }
}
