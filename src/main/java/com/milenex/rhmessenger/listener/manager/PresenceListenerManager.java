/*
 * Forwards presence events from the chat client's PresenceHandler to whichever PresenceListener
 * the app supplied most recently. A single, eagerly created instance registers itself with the
 * handler when the class is initialized. Each screen then hands in its own listener through
 * setCurrentImplementation. That listener is held only through a WeakReference, so every callback
 * first resolves it and drops the event when nothing was set or the listener has been garbage
 * collected.
 */
package com.milenex.rhmessenger.listener.manager;

import android.os.Bundle;

import com.milenex.inphochat.client.handler.presence.PresenceHandler;
import com.milenex.inphochat.listener.PresenceListener;

import java.lang.ref.WeakReference;

public class PresenceListenerManager implements PresenceListener {

    private static final PresenceListenerManager instance = new PresenceListenerManager();
    /**
     * This field is public and mutable, so outside code can also replace or clear it. Each set
     * wraps the listener in a new WeakReference that replaces the old one, so only the latest
     * listener receives events.
     */
    public WeakReference<PresenceListener> presenceListenerRef;

    private PresenceListenerManager() {
        PresenceHandler.getInstance().setPresenceListener(this);
    }

    public static PresenceListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(PresenceListener presenceListener) {
        // Registers this manager again, so the handler points here even if its listener was
        // swapped after construction. The caller's listener is never given to the handler
        // directly.
        PresenceHandler.getInstance().setPresenceListener(this);
        this.presenceListenerRef = new WeakReference<>(presenceListener);
    }

    public PresenceListener getCurrentActivePresenceListener() {
        // Returns null in two cases: when nothing was ever set, and when the referent has been
        // collected.
        if (this.presenceListenerRef == null || this.presenceListenerRef.get() == null) {
            return null;
        }

        return this.presenceListenerRef.get();
    }

    @Override
    public void onStatusUpdateChanged(Bundle statusUpdateObject) {
        PresenceListener currentImplementation = getCurrentActivePresenceListener();
        if(currentImplementation != null) {
            currentImplementation.onStatusUpdateChanged(statusUpdateObject);
        }
    }

    @Override
    public void onUserAcceptFriendRequest(Bundle friendRequestObject) {
        PresenceListener currentImplementation = getCurrentActivePresenceListener();
        if (currentImplementation != null) {
            currentImplementation.onUserAcceptFriendRequest(friendRequestObject);
        }
    }

    @Override
    public void onRequestConfirm(Bundle requestConfirmObject) {
        PresenceListener currentImplementation = getCurrentActivePresenceListener();
        if (currentImplementation != null) {
            currentImplementation.onRequestConfirm(requestConfirmObject);
        }
    }

    @Override
    public void onUserGroupChangeNotification(Bundle groupChangeObject) {
        PresenceListener currentImplementation = getCurrentActivePresenceListener();
        if (currentImplementation != null) {
            currentImplementation.onUserGroupChangeNotification(groupChangeObject);
        }
    }

    @Override
    public void onGroupKickNotification(String roomJID, String roomName) {
        // Follows the same resolve-then-forward pattern as the other callbacks. roomJID and
        // roomName pass through unchanged.
        PresenceListener currentImplementation = getCurrentActivePresenceListener();
        if (currentImplementation != null) {
            currentImplementation.onGroupKickNotification(roomJID, roomName);
        }
    }
}
