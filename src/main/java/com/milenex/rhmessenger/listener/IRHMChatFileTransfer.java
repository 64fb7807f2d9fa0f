/*
 * Callbacks for a document item once a transfer or an update finishes.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.model.DocumentData;

public interface IRHMChatFileTransfer {
	
	public void onFileTransferDownloadUploadFinish(DocumentData data);
	
	public void onFileTransferUpdateFinish(DocumentData data);
}
