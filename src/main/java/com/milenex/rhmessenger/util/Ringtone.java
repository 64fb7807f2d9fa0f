/*
 * Plays notification sounds through one eagerly created instance. Construction resolves the system
 * default notification sound once, so ContextUtils.getContext() must already return a context when
 * this class is first used. ringDefault replays that cached sound. ring builds a fresh MediaPlayer
 * for the app's raw incoming_message sound on every call.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.RingtoneManager;
import android.net.Uri;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

public class Ringtone {

	private static Ringtone instance = new Ringtone();
	private static final Logger logger = LoggerFactory
			.getLogger(Ringtone.class);
    private Uri notification;
    private android.media.Ringtone ringtone;

	public static Ringtone getInstance() {
		return instance;
	}

	public Ringtone() {
        notification = RingtoneManager
                .getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        ringtone = RingtoneManager.getRingtone(
                ContextUtils.getContext(), notification);
	}

    public void ringDefault() {
        try {
            // While the sound is still playing, the call is skipped, so rapid notifications do not
            // restart it. A null ringtone, which getRingtone returns when no sound can be
            // resolved, plays nothing.
            if (ringtone != null && !ringtone.isPlaying()) {
                ringtone.play();
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(
                    logger,
                    "Exception in ringtone default",
                    e);
        }
    }

	public void ring() {
		try {
			// The raw resource is looked up by name at run time. If it is absent, the id is 0, the
			// player calls below fail, and the exception is caught and logged.
			int resID = ContextUtils
					.getContext()
					.getResources()
					.getIdentifier(
							"incoming_message",
							"raw",
							ContextUtils.getContext().getPackageName());
			AudioManager am = ((AudioManager) ContextUtils
					.getContext()
					.getSystemService(Context.AUDIO_SERVICE));

			MediaPlayer mediaPlayer = MediaPlayer.create(
					ContextUtils.getContext(), resID);

			// setVolume takes a 0.0–1.0 scale, so the ring index is scaled by the maximum index.
			float volume = (float) am.getStreamVolume(AudioManager.STREAM_RING)
					/ am.getStreamMaxVolume(AudioManager.STREAM_RING);
			mediaPlayer.setVolume(volume, volume);
			// Releasing in the completion callback frees each per-call player once its sound ends,
			// since no reference to it is kept.
			mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer mp) {
					mp.release();
				}
			});
			mediaPlayer.start();
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(
					logger,
					"Exception in ringtone",
					e);
		}
	}

}
