/*
 * Callback receiving a Bundle when setting a name finishes.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface SetNameListener {
    void onFinishNotification(Bundle bundle);
}
