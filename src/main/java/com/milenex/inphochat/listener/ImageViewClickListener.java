/*
 * Callback invoked with a Bundle of data when an image is clicked.
 */
package com.milenex.inphochat.listener;

import android.os.Bundle;

public interface ImageViewClickListener {
    void onImageClick(Bundle data);
}
