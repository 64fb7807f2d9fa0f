/*
 * Callback receiving a promotion response packed in an Android Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface PromotionListener {
    void onPromotionResponse(Bundle bundle);
}
