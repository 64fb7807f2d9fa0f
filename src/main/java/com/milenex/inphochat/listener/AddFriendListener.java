/*
 * Callbacks for adding a friend: one takes a Bundle response, the other a boxed success flag that
 * may be null.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface AddFriendListener {
    void onAddFriendResponse(Bundle bundle);
    void onFinishNotification(Boolean succes);
}
