/*
 * Three AsyncTasks rebuild the metadata of a shared document, audio or video file from its local
 * path and hand the new object back to a chat listener. Each one reads the file again through
 * FileSharingUtils on a worker thread. It carries over the remote link, and for video the
 * thumbnail, stamps the file type and zeroes both progress fields. onPostExecute passes the result
 * on only when it is non-null with a path and the weakly held listener is still alive. A null
 * input path, a null result from FileSharingUtils or any exception leaves the listener uncalled.
 */
package com.milenex.rhmessenger.task;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.AudioData;
import com.milenex.inphochat.model.DocumentData;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.listener.IRHMChatAudio;
import com.milenex.rhmessenger.listener.IRHMChatFileTransfer;
import com.milenex.rhmessenger.listener.IRHMChatVideo;

import java.lang.ref.WeakReference;

public class FileSharingTask {
/**
 * One logger shared by all three nested tasks.
 */
private static final Logger logger = LoggerFactory.getLogger(FileSharingTask.class);
	
	/**
	 * Rebuilds a DocumentData from its path and reports it through onFileTransferUpdateFinish.
	 */
	public static class UpdateDocumentTask extends AsyncTask<Void, Void, DocumentData> {
		
		private final WeakReference<IRHMChatFileTransfer> chatFileTransferRef;
		private final DocumentData documentData;
		
		public UpdateDocumentTask(IRHMChatFileTransfer irhmChatFileTransfer, DocumentData documentData) {
			this.chatFileTransferRef = new WeakReference<IRHMChatFileTransfer>(irhmChatFileTransfer);
			this.documentData = documentData;
		}
		
		@Override
		protected DocumentData doInBackground(Void... params) {
			try {
				if (documentData != null && documentData.getDocumentPath() != null) {
					// A new object is built from the file on disk; the input object is only read,
					// never modified.
					DocumentData documentUpdateData = FileSharingUtils.populateDocumentData(documentData.getDocumentPath(), false);
					if (documentUpdateData != null) {
						documentUpdateData.setImageType(FilesUtils.FileType.document.name());
						// The link always comes from the input object, even when it is null,
						// overwriting whatever populateDocumentData set.
						documentUpdateData.setImageLink(documentData.getImageLink());
						documentUpdateData.setImageProgress(0);
						documentUpdateData.setImageProgressStatus(0);	// always reset when uploaded
						return documentUpdateData;
					}
				}
			} catch (final Exception e) {
				logger.error("Exception ", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(DocumentData result) {
			super.onPostExecute(result);
			// The path is checked again because the listener needs it to locate the file.
			if (result != null && result.getDocumentPath() != null) {
				if (chatFileTransferRef != null && chatFileTransferRef.get() != null) {
					chatFileTransferRef.get().onFileTransferUpdateFinish(result);
				}
			}
		}
	}
	
	/**
	 * Works like the document task, but for audio: populateAudioData takes only the path and the
	 * result goes to onAudioUpdateFinish.
	 */
	public static class UpdateAudioTask extends AsyncTask<Void, Void, AudioData> {
		
		private final WeakReference<IRHMChatAudio> chatAudioRef;
		private final AudioData audioData;
		
		public UpdateAudioTask(IRHMChatAudio chatAudio, AudioData audioData) {
			this.chatAudioRef = new WeakReference<IRHMChatAudio>(chatAudio);
			this.audioData = audioData;
		}
		
		@Override
		protected AudioData doInBackground(Void... params) {
			try {
				if (audioData != null && audioData.getAudioPath() != null) {
					// A null return here ends the task with null, so the listener is not called.
					AudioData audioUpdateData = FileSharingUtils.populateAudioData(audioData.getAudioPath());
					if (audioUpdateData != null) {
						audioUpdateData.setImageType(FilesUtils.FileType.audio.name());
						// The link is copied unconditionally, so a null link in the input clears
						// it on the result.
						audioUpdateData.setImageLink(audioData.getImageLink());
						audioUpdateData.setImageProgress(0);
						audioUpdateData.setImageProgressStatus(0);	// always reset when uploaded
						return audioUpdateData;
					}
				}
			} catch (final Exception e) {
				logger.error("Exception ", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(AudioData result) {
			super.onPostExecute(result);
			// Both a null result and a result without a path skip the callback.
			if (result != null && result.getAudioPath() != null) {
				if (chatAudioRef != null && chatAudioRef.get() != null) {
					chatAudioRef.get().onAudioUpdateFinish(result);
				}
			}
		}
	}
	
	/**
	 * Like the other two tasks, but the thumbnail and link are copied only when the input has
	 * them, so values from populateVideoData survive otherwise.
	 */
	public static class UpdateVideoTask extends AsyncTask<Void, Void, VideoData> {
		
		private final WeakReference<IRHMChatVideo> chatVideoRef;
		private VideoData videoData;
		
		public UpdateVideoTask(IRHMChatVideo chatVideo, VideoData videoData) {
			this.chatVideoRef = new WeakReference<IRHMChatVideo>(chatVideo);
			this.videoData = videoData;
		}
		
		@Override
		protected VideoData doInBackground(Void... params) {
			try {
				if (videoData != null && videoData.getVideoPath() != null) {
					VideoData videoUpdateData = FileSharingUtils.populateVideoData(videoData.getVideoPath(), false);
					if (videoUpdateData != null) {
						// A thumbnail from the input takes priority over one populateVideoData may
						// have produced.
						if (videoData.getThumbnail() != null) {
							videoUpdateData.setThumbnail(videoData.getThumbnail());
						}
						videoUpdateData.setImageType(FilesUtils.FileType.video.name());
						if (videoData.getImageLink() != null) {
							videoUpdateData.setImageLink(videoData.getImageLink());
						}
						// Progress is reset even if the input was mid-upload, so the listener
						// receives a finished-looking item.
						videoUpdateData.setImageProgress(0);
						videoUpdateData.setImageProgressStatus(0);	// always reset when uploaded
						return videoUpdateData;
					}
				}
			} catch (final Exception e) {
				logger.error("Exception ", e);
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(VideoData result) {
			super.onPostExecute(result);
			// onVideoUpdateFinish is reached only with a result that has a video path and a live
			// listener.
			if (result != null && result.getVideoPath() != null) {
				if (chatVideoRef != null && chatVideoRef.get() != null) {
					chatVideoRef.get().onVideoUpdateFinish(result);
				}
			}
		}
	}
}
