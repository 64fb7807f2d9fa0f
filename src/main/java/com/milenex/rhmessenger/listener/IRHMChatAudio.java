/*
 * Callbacks for an audio item once a transfer or an update finishes.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.model.AudioData;

public interface IRHMChatAudio {
	
	public void onAudioDownloadUploadFinish(AudioData data);
	
	public void onAudioUpdateFinish(AudioData data);
}
