/*
 * Listener with one no-argument callback, onPreparePlayback, for playback preparation.
 */
package com.milenex.rhmessenger.audio;

public interface PlaybackHandler {
    void onPreparePlayback();
}
