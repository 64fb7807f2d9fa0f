/*
 * A lazily created singleton that owns one AudioPlaybackManager at a time and reports its events
 * to AudioListenerManager, keyed by the player's file path. initiateAudio must run before
 * playAudio: it reports a stop for the previous file, disposes the old player, builds a new one
 * and creates a fresh Handler. While audio plays, seekUpdation reposts itself every 1000 ms to
 * report the position. Pause, destroy, completion and playback errors all end that loop through
 * removeCallBack.
 */
package com.milenex.rhmessenger.data;

import android.os.Handler;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.listener.manager.AudioListenerManager;
import com.milenex.rhmessenger.media.AudioPlaybackManager;

public class AudioManager {

	private static AudioManager instance;

	private static final Logger logger = LoggerFactory.getLogger(AudioManager.class);

	private AudioPlaybackManager audioPlaybackManager;

	private Handler seekHandler;

	public interface AudioCompleteCallback {
		public void onComplete();
	}
	/**
	 * Passed to every new AudioPlaybackManager; when onComplete fires it reports completion for
	 * the current path, then stops the position loop.
	 */
	AudioCompleteCallback callback = new AudioCompleteCallback() {

		@Override
		public void onComplete() {
			completeAudio();
			removeCallBack();
		}
	};

	Runnable run = new Runnable() {
		@Override
		public void run() {
			seekUpdation();
		}
	};

	public static AudioManager getInstance() {
		if (instance == null)
			instance = new AudioManager();
		return instance;
	}

	private AudioManager() {
	}


	public AudioManager initiateAudio(String filePath) {
		stopPreviousAudio();
		if (audioPlaybackManager != null) {
			audioPlaybackManager.dispose();
		}
		audioPlaybackManager = new AudioPlaybackManager(callback);
		audioPlaybackManager.setupPlayback(filePath);
		// Cancels anything still queued on the old Handler before the field is replaced; otherwise
		// a pending update would call seekUpdation and start a second loop against the new player.
		removeCallBack();
		// A no-argument Handler binds to the calling thread's Looper, so this method has to be
		// called from a thread that has one, normally the main thread.
		seekHandler = new Handler();
		return instance;
	}

	public boolean isCurrentPlaying(String filePath) {
		return (filePath != null && audioPlaybackManager != null && audioPlaybackManager.isPlaying() &&
				audioPlaybackManager.getFilePath() != null &&
				audioPlaybackManager.getFilePath().equalsIgnoreCase(filePath));
	}

	private void completeAudio() {
		if (audioPlaybackManager != null) {
			AudioListenerManager.getInstance().completeAudio(audioPlaybackManager.getFilePath());
		}
	}

	private void stopPreviousAudio() {
		if (audioPlaybackManager != null) {
			AudioListenerManager.getInstance().stopAudio(audioPlaybackManager.getFilePath());
		}
	}

	private void updateAudio(int milliseconds) {
		if (audioPlaybackManager != null) {
			AudioListenerManager.getInstance().seekAudio(audioPlaybackManager.getFilePath(), milliseconds);
		}
	}

	/**
	 * currentLength is the position to resume from, passed to seekTo; after start the first
	 * position report goes out at once and the next one 1000 ms later.
	 */
	public void playAudio(int currentLength) {
		try {
			if (audioPlaybackManager != null) {
				audioPlaybackManager.seekTo(currentLength);
			}
			audioPlaybackManager.start();
			seekUpdation();
		} catch (Exception e) {
			logger.error("Exception ",e);
			removeCallBack();
		}
	}

	public void pause() {
		if (audioPlaybackManager != null) {
			audioPlaybackManager.pause();
		}
		removeCallBack();
	}

	public void destroy() {
		if (audioPlaybackManager != null) {
			audioPlaybackManager.dispose();
		}
		removeCallBack();
	}

	/**
	 * Passing null removes every pending callback and message on this Handler, which stops the
	 * self-reposting position loop.
	 */
	public void removeCallBack() {
		if(seekHandler!=null) {
			seekHandler.removeCallbacksAndMessages(null);
		}
	}

	/**
	 * Reports the current position, then schedules itself again through run, so listeners get
	 * about 0, 1000, 2000 ms and so on until removeCallBack is called.
	 */
	public void seekUpdation() {
		if (audioPlaybackManager != null) {
			int currentMillisenconds = audioPlaybackManager.getCurrentPosition();
			updateAudio(currentMillisenconds);
			seekHandler.postDelayed(run, 1000);
		}
	}

}
