/*
 * Wraps at most one MediaPlayer. setupPlayback releases any earlier player and prepares a new one
 * synchronously; start, pause and seekTo then act on it, and each does nothing if no player was
 * prepared. dispose releases the player and its resources.
 */
package com.milenex.rhmessenger.media;

import android.media.MediaPlayer;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.data.AudioManager;

/**
 * Plays one audio file; the callback hears when it has played to the end.
 */
public class AudioPlaybackManager {

    private static final Logger logger = LoggerFactory.getLogger(AudioPlaybackManager.class);

    private final AudioManager.AudioCompleteCallback callback;
    private MediaPlayer mediaPlayer;
    private String filePath;

    public AudioPlaybackManager(AudioManager.AudioCompleteCallback callback) {
        this.callback = callback;
    }

    /**
     * Prepares the player for the file; a file that cannot be opened leaves no player.
     */
    public void setupPlayback(String filePath) {
        // The path is recorded even if preparing fails, so getFilePath gives the file last
        // requested, not necessarily one that loaded.
        this.filePath = filePath;
        // The old player is released first, so a failed setup leaves no player rather than the
        // previous file's.
        dispose();
        MediaPlayer player = null;
        try {
            player = new MediaPlayer();
            player.setDataSource(filePath);
            // prepare runs synchronously, so this method returns only once the file is ready to
            // play or has failed.
            player.prepare();
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    if (callback != null) {
                        callback.onComplete();
                    }
                }
            });
            // Assigned only after every step has succeeded, so mediaPlayer never holds a
            // half-set-up player.
            mediaPlayer = player;
        } catch (Exception e) {
            if (player != null) {
                // Releases the partly set-up player, which would otherwise be lost when the method
                // returns.
                player.release();
            }
            logger.error("Cannot play " + filePath, e);
        }
    }

    public String getFilePath() {
        return filePath;
    }

    public boolean isPlaying() {
        return mediaPlayer != null && mediaPlayer.isPlaying();
    }

    public int getCurrentPosition() {
        // Reports 0 when there is no player, the same value as a file at its start.
        return mediaPlayer != null ? mediaPlayer.getCurrentPosition() : 0;
    }

    public void start() {
        if (mediaPlayer != null) {
            mediaPlayer.start();
        }
    }

    public void pause() {
        // pause is called only while playing, so in any other state this method does nothing.
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void seekTo(int milliseconds) {
        if (mediaPlayer != null) {
            mediaPlayer.seekTo(milliseconds);
        }
    }

    public void dispose() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
