/*
 * Tracks one pending upload together with a status code and a progress value. The status moves
 * among the four constants only through failed, success, onProgress and standby. Every progress
 * update also marks the upload as in progress.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.modeldata.TempUpload;

public class UploadData {
	
	private TempUpload tempUpload;
	private int uploadStatus;
	private int uploadProgress;
	
	public final static int UPLOAD_NOTSTART = 0;
	public final static int UPLOAD_ONPROGRESS = 1;
	public final static int UPLOAD_SUCCESS = 2;
	public final static int UPLOAD_FAILED = 3;
	
	/**
	 * Status and progress are stored exactly as given, with no check that the status is one of the
	 * four constants.
	 */
	public UploadData(TempUpload tempUpload, int uploadStatus, int uploadProgress) {
		super();
		this.uploadStatus = uploadStatus;
		this.uploadProgress = uploadProgress;
		setTempUpload(tempUpload);
	}
	
	public int getUploadProgress() {
		return uploadProgress;
	}
	
	/**
	 * Any progress update, zero included, first switches the status to UPLOAD_ONPROGRESS, so
	 * success or failed must be called after the last progress update or that final state is
	 * overwritten.
	 */
	public void setUploadProgress(int uploadProgress) {
		onProgress();
		this.uploadProgress = uploadProgress;
	}
	
	public int getUploadStatus() {
		return uploadStatus;
	}
	
	public void failed() {
		this.uploadStatus = UPLOAD_FAILED;
	}
	
	public void success() {
		this.uploadStatus = UPLOAD_SUCCESS;
	}
	
	public void onProgress() {
		this.uploadStatus = UPLOAD_ONPROGRESS;
	}
	
	public void standby() {
		this.uploadStatus = UPLOAD_NOTSTART;
	}

	public TempUpload getTempUpload() {
		return tempUpload;
	}

	public void setTempUpload(TempUpload tempUpload) {
		this.tempUpload = tempUpload;
	}
}
