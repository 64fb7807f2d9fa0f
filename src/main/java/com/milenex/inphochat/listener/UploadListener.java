/*
 * Callback receiving upload progress carried in an ImagesModel.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.model.ImagesModel;

public interface UploadListener {
    void onUploadProgress(ImagesModel model);
}
