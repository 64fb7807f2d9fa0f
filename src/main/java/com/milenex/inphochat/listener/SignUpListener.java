/*
 * Callback receiving the sign-up response packed in an Android Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface SignUpListener {
    void onSignUpResponse(Bundle bundle);
}
