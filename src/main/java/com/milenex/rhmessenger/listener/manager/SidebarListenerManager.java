/*
 * Passes sidebar click events to the SideBarListener most recently handed to
 * setCurrentImplementation, holding it only through a WeakReference. Unlike the other managers
 * here, its constructor registers with no event source, so events reach it only from code that
 * calls this instance directly. When no listener is set, or the listener has been collected, both
 * kinds of click are dropped.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.rhmessenger.listener.SideBarListener;

import java.lang.ref.WeakReference;

public class SidebarListenerManager implements SideBarListener {

    private static final SidebarListenerManager instance = new SidebarListenerManager();

    public WeakReference<SideBarListener> onSidebarListener;

    private SidebarListenerManager() {

    }

    public static SidebarListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(SideBarListener sideBarListener) {
        // Each call replaces the reference, so only one listener receives clicks at a time.
        // Passing null leaves a reference whose get returns null, which turns later clicks into
        // no-ops.
        this.onSidebarListener = new WeakReference<>(sideBarListener);
    }

    public SideBarListener getCurrentActiveSidebarListener() {
        if (this.onSidebarListener == null || this.onSidebarListener.get() == null) {
            return null;
        }

        return this.onSidebarListener.get();
    }

    @Override
    public void onSideBarNotificationClicked(final String target) {
        SideBarListener currentImplementation = getCurrentActiveSidebarListener();
        if (currentImplementation != null) {
            currentImplementation.onSideBarNotificationClicked(target);
        }
    }

    @Override
    public void onSideBarClicked(String target) {
        SideBarListener currentImplementation = getCurrentActiveSidebarListener();
        if (currentImplementation != null) {
            currentImplementation.onSideBarClicked(target);
        }
    }
}
