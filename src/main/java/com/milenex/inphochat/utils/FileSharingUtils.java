/*
 * Builds VideoData, AudioData and DocumentData records for local files. The path-based methods
 * first set the name, path, file URI and default values. The video and audio variants then read
 * the duration with MediaMetadataRetriever and format it through getVideoDuration. Any exception
 * is logged; the method then returns whatever was built, or null if it failed before the record
 * was created. The Uri-based overloads resolve a content Uri to a file path through the MediaStore
 * DATA column, delegate to the path versions, and then put the original Uri back on the result.
 */
package com.milenex.inphochat.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;
import android.provider.MediaStore;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.VideoData;

import java.io.File;

public class FileSharingUtils {
	private static final Logger logger = LoggerFactory.getLogger(FileSharingUtils.class);
	/**
	 * Length shown when the duration cannot be read.
	 */
	private static final String TAG_ZERO = "00:00";

	/**
	 * On a metadata failure, the returned record keeps the defaults of "00:00" and no thumbnail.
	 */
	public static VideoData populateVideoData(String fullPath, boolean getThumbNail) {
		VideoData videoData = null;
		try {
			String fileName = getFileNameFromPath(fullPath);
			Uri fileUri = getUriFromRealPath(fullPath);

			videoData = new VideoData();
			videoData.setVideoUri(fileUri);
			videoData.setVideoName(fileName);
			videoData.setVideoPath(fullPath);
			// Default
			videoData.setVideoLength(TAG_ZERO);
			videoData.setVideoThumbs(null);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {

			// The retriever is released in the finally block even when reading fails.
			retriever.setDataSource(fullPath);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long timeInmillisec = 0;
			long hours = 0;
			long minutes = 0;
			long seconds = 0;
			Bitmap thumb = null;

			if (time != null) {
				// Duration metadata is in milliseconds. For example, 3725000 ms is 3725 s, which
				// gives 1 hour, (3725-3600)/60 = 2 minutes and 3725-3720 = 5 seconds, formatted as
				// "1:02:05".
				timeInmillisec = Long.parseLong(time);
				long duration = timeInmillisec / 1000;
				hours = duration / 3600;
				minutes = (duration - hours * 3600) / 60;
				seconds = duration - (hours * 3600 + minutes * 60);
				// The frame time is given in microseconds, so this asks for the sync frame closest
				// to one second in. A thumbnail is attempted only when a duration was found.
				if (getThumbNail) {
					// Get bitmap for thumbnail
					thumb = retriever.getFrameAtTime(1000000, MediaMetadataRetriever.OPTION_CLOSEST_SYNC);
				}
			}

			videoData.setVideoLength(getVideoDuration(hours, minutes, seconds));
			videoData.setVideoThumbs(thumb);
			} finally {
				retriever.release();
			}

		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return videoData;
	}

	/**
	 * Splits milliseconds the same way as the populate methods. For example, 65000 gives "01:05".
	 */
	public static String getTimeFromLongMilliSeconds(long timeInmillisec) {
		long duration = timeInmillisec / 1000;
		long hours = duration / 3600;
		long minutes = (duration - hours * 3600) / 60;
		long seconds = duration - (hours * 3600 + minutes * 60);

		return getVideoDuration(hours, minutes, seconds);
	}

	/**
	 * Sets only name, path, URI, extension, size and type without reading media metadata, so
	 * getThumbNail has no effect here.
	 */
	public static DocumentData populateDocumentData(String fullPath, boolean getThumbNail) {
		DocumentData documentData = null;
		try {
			File file = new File(fullPath);
			String fileName = getFileNameFromPath1(fullPath);
			Uri fileUri = getUriFromRealPath(fullPath);

			documentData = new DocumentData();
			documentData.setDocumentUri(fileUri);
			documentData.setDocumentName(fileName);
			documentData.setDocumentPath(fullPath);
			// The extension is the text after the last dot. A name with no dot yields the whole
			// name, since lastIndexOf returns -1.
			documentData.setExtension(fileName.substring(fileName.lastIndexOf(".") + 1));
			documentData.setDocumentSize(FilesUtils.getSize(file.length()));
			documentData.setDocumentType(documentData.getDocumentType(documentData.getExtension()));

		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return documentData;
	}

	/**
	 * A null or unreadable resolved path makes the inner call return null, so callers must handle
	 * a null result.
	 */
	public static VideoData populateVideoData(Context c, Uri uri, boolean getThumbNail) {
		try {
			String fullPath = getRealPathFromURI(c, uri);
			VideoData videoData = populateVideoData(fullPath, getThumbNail);
			if (videoData != null) {
				videoData.setVideoUri(uri);
			}
			return videoData;
		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return null;
	}

	private static String getFileNameFromPath(String path) {
		// Returns the text after the last backslash, or the whole path when it contains none.
		return path.substring(path.lastIndexOf("\\") + 1);
	}

	private static String getFileNameFromPath1(String path) {
		return path.substring(path.lastIndexOf("/") + 1);
	}

	/**
	 * totalLength holds the raw milliseconds and stays 0 when no duration is found, matching the
	 * "00:00" label.
	 */
	public static AudioData populateAudioData(String fullPath) {

		AudioData audioData = null;

		try {
			String fileName = getFileNameFromPath(fullPath);
			Uri fileUri = getUriFromRealPath(fullPath);

			audioData = new AudioData();
			audioData.setAudioUri(fileUri);
			audioData.setAudioPath(fullPath);
			audioData.setAudioName(fileName);
			// Default
			audioData.setCurrentLength(0);
			audioData.setTotalLength(0);
			audioData.setAudioLength(TAG_ZERO);

			MediaMetadataRetriever retriever = new MediaMetadataRetriever();
			try {

			retriever.setDataSource(fullPath);
			String time = retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION);
			long timeInmillisec = 0;
			long hours = 0;
			long minutes = 0;
			long seconds = 0;

			if (time != null) {
				timeInmillisec = Long.parseLong(time);

				long duration = timeInmillisec / 1000;
				hours = duration / 3600;
				minutes = (duration - hours * 3600) / 60;
				seconds = duration - (hours * 3600 + minutes * 60);
			}

			audioData.setAudioLength(getVideoDuration(hours, minutes, seconds));
			audioData.setTotalLength(timeInmillisec);
			} finally {
				retriever.release();
			}
		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return audioData;
	}

	public static AudioData populateAudioData(Context c, Uri uri) {
		try {
			String fullPath = getRealPathFromURI(c, uri);
			AudioData audioData = populateAudioData(fullPath);
			if (audioData != null) {
				audioData.setAudioUri(uri);
			}
			return audioData;
		} catch (Exception e) {
			logger.error("MediaMetadataRetriever got exception", e);
		}
		return null;
	}

	@SuppressLint("DefaultLocale")
	public static String getVideoDuration(long hours, long minutes, long seconds) {

		if (hours > 0) {
			return String.format("%d:%02d:%02d", (int) hours, (int) minutes, (int) seconds);
		} else {
			return String.format("%02d:%02d", (int) minutes, (int) seconds);
		}

	}

	public static Uri getUriFromRealPath(String realPath) {
		File file = new File(realPath);
		return Uri.fromFile(file);
	}

	/**
	 * Reads the first row's DATA column. A null cursor or an empty result makes this throw, and
	 * the cursor is closed in every case where one was returned.
	 */
	public static String getRealPathFromURI(Context context, Uri contentUri) {
		Cursor cursor = null;
		try {
			String[] proj = { MediaStore.Images.Media.DATA };
			cursor = context.getContentResolver().query(contentUri, proj, null, null, null);
			int column_index = cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA);
			cursor.moveToFirst();
			return cursor.getString(column_index);
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
	}
}
