/*
 * Callback receiving download progress packed in an Android Bundle.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface DownloadListener {
    void onDownloadProgress(Bundle bundle);
}
