package com.milenex.rhmessenger.listener;

/**
 * Common ListView icon and swipe click listener
 *
 */

public interface OnRowListClick<T> {

    /**
     * Icon, row and swipe-delete clicks are separate callbacks, each given the row's item.
     */
    public void onIconClick(T data);

    public void onRowClick(T data);

    public void onSwipeDeleteClicked(T data);
}
