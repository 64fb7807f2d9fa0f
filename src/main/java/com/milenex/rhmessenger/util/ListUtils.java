/*
 * Compares a list view's adapter with the given one by identity. It first unwraps the
 * HeaderViewListAdapter that ListView puts around its adapter when headers or footers are added.
 */
package com.milenex.rhmessenger.util;

import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

/**
 * Whether a list view already shows the given adapter (directly or behind headers/footers).
 */
public class ListUtils {

    public static boolean isAdapterExistForListView(BaseAdapter adapter, ListView listView) {
        if (adapter == null || listView == null) {
            return false;
        }
        ListAdapter current = listView.getAdapter();
        if (current instanceof HeaderViewListAdapter) {
            current = ((HeaderViewListAdapter) current).getWrappedAdapter();
        }
        // This is an identity check, not equals, so a second adapter holding the same data counts
        // as different.
        return current == adapter;
    }
}
