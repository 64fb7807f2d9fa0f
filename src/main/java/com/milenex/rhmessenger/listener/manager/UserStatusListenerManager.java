/*
 * Relays status strings for one watched contact from UserStatusUtils to the current
 * UserStatusListener, which is held weakly. setCurrentImplementation registers this instance,
 * starts watching the given remoteJID when the preference check allows it, and stores the
 * listener. detach stops the watching and unregisters from UserStatusUtils.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.UserStatusListener;
import com.milenex.inphochat.utils.UserStatusUtils;

import java.lang.ref.WeakReference;

public class UserStatusListenerManager implements UserStatusListener {

    private static final UserStatusListenerManager instance = new UserStatusListenerManager();

    public WeakReference<UserStatusListener> userStatusListenerRef;

    private UserStatusListenerManager() {
        UserStatusUtils.getInstance().setUserStatusListener(this);
    }

    public static UserStatusListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(UserStatusListener userStatusListener, String remoteJID) {
        UserStatusUtils.getInstance().setUserStatusListener(this);

        // Watching starts only when PreferenceManager's getLastSeenTimeStamp returns true.
        // Otherwise the listener is still stored, but no status listening begins for remoteJID.
        if (PreferenceManager.getInstance().getLastSeenTimeStamp()) {
            UserStatusUtils.getInstance().ListenStatus(remoteJID);
        }

        this.userStatusListenerRef = new WeakReference<>(userStatusListener);
    }

    public UserStatusListener getCurrentActiveChannelListener() {
        if (this.userStatusListenerRef == null || this.userStatusListenerRef.get() == null) {
            return null;
        }

        return this.userStatusListenerRef.get();
    }

    @Override
    public void onStatusUpdate(String status) {
        UserStatusListener currentImplementation = getCurrentActiveChannelListener();
        if(currentImplementation != null) {
            currentImplementation.onStatusUpdate(status);
        }
    }

    /**
     * After detach, UserStatusUtils holds no listener, so onStatusUpdate is no longer called until
     * setCurrentImplementation registers this instance again. The weak reference is left in place.
     */
    public void detach() {
        UserStatusUtils.getInstance().stopListenStatus();
        UserStatusUtils.getInstance().setUserStatusListener(null);
    }
}
