package com.milenex.rhmessenger.listener;

import android.widget.AdapterView;

import java.util.List;

/**
 * RF database listing callback and swipe, icon and data manipulation
 *
 */

public interface IRHMListing<T> {

    /**
     * Implementers also supply the item click listener the list uses.
     */
    public void setListViewItem(List<T> data);

    public void onRefreshComplete(List<T> data, int offset, int total, int page);

    public AdapterView.OnItemClickListener getActionListClick();
}
