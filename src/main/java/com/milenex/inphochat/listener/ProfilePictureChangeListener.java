/*
 * Callbacks for profile pictures: one names the JID whose picture changed, the other reports
 * success with the bitmap and file path.
 */
package com.milenex.inphochat.listener;

import android.graphics.Bitmap;

public interface ProfilePictureChangeListener {
    void onProfileChange(String jidofProfileChange);

    void onProfileChangedSuccess(boolean success,String currentJid,Bitmap profileImage,String profileImagePath);
}
