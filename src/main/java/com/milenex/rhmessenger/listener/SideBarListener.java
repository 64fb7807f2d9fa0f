package com.milenex.rhmessenger.listener;

/**
 * Fragment listener to interact with sidebar
 *
 */

public interface SideBarListener {

    /**
     * Item clicks and notification clicks are separate callbacks, each keyed by a type string.
     */
    public void onSideBarClicked(String type);

    public void onSideBarNotificationClicked(String type);
}
