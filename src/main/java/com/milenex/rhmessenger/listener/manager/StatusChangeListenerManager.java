/*
 * Forwards the result of a status change from ListFriendManager to the latest
 * ChangesStatusListener. The instance registers itself with ListFriendManager when the class is
 * initialized, and again on each setCurrentImplementation call. It keeps the target only weakly,
 * so the callback reaches the listener only while something else still holds it.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.listener.ChangesStatusListener;

import java.lang.ref.WeakReference;

public class StatusChangeListenerManager implements ChangesStatusListener {

    private static final StatusChangeListenerManager instance = new StatusChangeListenerManager();

    /**
     * Holds the ChangesStatusListener target. Because the field is public, other code can reassign
     * it directly, bypassing the re-registration done in setCurrentImplementation.
     */
    public WeakReference<ChangesStatusListener> channelListenerRef;

    private StatusChangeListenerManager() {
        ListFriendManager.getInstance().setChangesStatusListener(this);
    }

    public static StatusChangeListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(ChangesStatusListener changesStatusListener) {
        ListFriendManager.getInstance().setChangesStatusListener(this);
        this.channelListenerRef = new WeakReference<>(changesStatusListener);
    }

    public ChangesStatusListener getCurrentActiveChangeStatusListener() {
        if (this.channelListenerRef == null || this.channelListenerRef.get() == null) {
            return null;
        }

        return this.channelListenerRef.get();
    }

    @Override
    public void onSetStatusCallback(Boolean isSuccess, String status) {
        ChangesStatusListener currentImplementation = getCurrentActiveChangeStatusListener();
        if(currentImplementation != null) {
            currentImplementation.onSetStatusCallback(isSuccess, status);
        }
    }
}
