/*
 * Callbacks for group changes: detail updates and state arrive as strings, updated or created
 * group images arrive as an ImagesModel with a boxed success flag, and join notifications arrive
 * as a Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

import com.milenex.inphochat.model.ImagesModel;

public interface GroupDetailsChangesListener {
    void onGroupUpdateDetails(String message, Boolean success);
    void onUpdateGroupCallback(ImagesModel model, Boolean success);

    void onGroupStateUpdate(String state);
    void onCreatedGroupCallBack(ImagesModel model, Boolean success);

    void onJoinGroupNotification(Bundle message);
}
