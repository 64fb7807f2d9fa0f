/*
 * Callbacks for a video item once a transfer or an update finishes.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.model.VideoData;

public interface IRHMChatVideo {

	public void onVideoDownloadUploadFinish(VideoData data);

	public void onVideoUpdateFinish(VideoData data);

}
