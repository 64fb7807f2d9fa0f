package com.milenex.rhmessenger.listener;

/**
 * Files an listener interface for downloading and uploading to the chatadapter
 *
 */

public interface IRHMFileSharing {
	
	/**
	 * Parameter order differs between the callbacks. Here hasFailed comes before message, while
	 * upload puts percentage and message before hasFailed.
	 */
	public void  updateDownloadProgress (String downloadId, int userdata, String downloads,boolean hasFailed,String message);

	public void updateUploadProgress (String requestId, int userdata, String uploads,int percentage,String message,boolean hasFailed);

	public void updateUploadFinish(String messageId,String uuid,String downloadLink, boolean hasFailed, String message, String path);

	
}
