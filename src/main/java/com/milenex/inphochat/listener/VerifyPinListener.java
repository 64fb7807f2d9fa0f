/*
 * Callback receiving the PIN verification response as an Android Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface VerifyPinListener {
    void onVerifyResponse(Bundle bundle);
}
