/*
 * Checks external storage state and builds the fixed path for a recorded audio file.
 */
package com.milenex.rhmessenger.util;

import android.os.Environment;

import com.milenex.inphochat.utils.FilesUtils;

public class StorageUtils {
	private static final String AUDIO_FILE_NAME = "audiorecordtest.wav";

	public static boolean checkExternalStorageAvailable() {
		String state = Environment.getExternalStorageState();

		// Only the read-write mounted state counts; a read-only mount returns false.
		if (Environment.MEDIA_MOUNTED.equals(state)) {
			// We can read and write the media
			return true;

		}
		else {
			return false;
		}
	}

	public static String getFileNameAudio() {

		String storagePath = FilesUtils.getPathSentAudio();

		// Every call returns the same name under the sent-audio directory, in the form
		// dir/audiorecordtest.wav.
		return String
				.format("%s/%s", storagePath, AUDIO_FILE_NAME);
	}
}
