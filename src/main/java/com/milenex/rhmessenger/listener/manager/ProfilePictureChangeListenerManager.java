/*
 * Relays profile-picture change events from VcardXMPPManager to the ProfilePictureChangeListener
 * supplied most recently. The single instance registers itself with VcardXMPPManager when the
 * class is initialized, and again on each setCurrentImplementation call. The app's listener is
 * held through a WeakReference, so this relay never keeps it alive. Both callbacks look up the
 * listener first and do nothing if it is absent or collected.
 */
package com.milenex.rhmessenger.listener.manager;

import android.graphics.Bitmap;

import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;

import java.lang.ref.WeakReference;

public class ProfilePictureChangeListenerManager implements ProfilePictureChangeListener {
    private static final ProfilePictureChangeListenerManager instance = new ProfilePictureChangeListenerManager();
    public WeakReference<ProfilePictureChangeListener> ppChangeListenerRef;
    private ProfilePictureChangeListenerManager() {
        VcardXMPPManager.getInstance().setProfilePictureChangeListener(this);
    }

    public static ProfilePictureChangeListenerManager getInstance() {
        return instance;
    }

    public void setCurrentImplementation(ProfilePictureChangeListener profilePictureChangeListener) {
        // Re-registering makes this relay the manager's listener again before the new target is
        // stored.
        VcardXMPPManager.getInstance().setProfilePictureChangeListener(this);
        this.ppChangeListenerRef = new WeakReference<>(profilePictureChangeListener);
    }

    public ProfilePictureChangeListener getCurrentActivePPChangeListener() {
        if (this.ppChangeListenerRef == null || this.ppChangeListenerRef.get() == null) {
            return null;
        }
        return this.ppChangeListenerRef.get();
    }

    @Override
    public void onProfileChange(String jid) {
        ProfilePictureChangeListener currentImplementation = getCurrentActivePPChangeListener();
        if(currentImplementation != null) {
            currentImplementation.onProfileChange(jid);
        }
    }

    @Override
    public void onProfileChangedSuccess(boolean isError, String path, Bitmap newImage, String name) {
        ProfilePictureChangeListener currentImplementation = getCurrentActivePPChangeListener();
        if(currentImplementation != null) {
            currentImplementation.onProfileChangedSuccess(isError, path, newImage, name);
        }
    }
}
