/*
 * Callbacks for FFT frames and for recording success or failure.
 */
package com.milenex.rhmessenger.audio;

public interface AudioRecordingHandler {
    void onFftDataCapture(byte[] bytes);
    void onRecordSaveError();
    void onRecordingError();
    void onRecordSuccess();
}
