/*
 * Callback receiving the password reset response as an Android Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface ResetPasswordListener {
    void onResetRespond(Bundle bundle);
}
