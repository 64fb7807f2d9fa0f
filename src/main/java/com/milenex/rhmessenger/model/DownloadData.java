/*
 * Tracks one file download: file name, owning JID, a progress value and a status code taken from
 * the four constants below. failed, success, onProgress and standby each set the status directly,
 * and every setDownloadProgress call also moves the status to DOWNLOAD_ONPROGRESS.
 */
package com.milenex.rhmessenger.model;

public class DownloadData {
	private int downloadProgress;
	private String downloadFilename;
	private int downloadStatus;
	private String downloadJid;

	public static final int DOWNLOAD_NOTSTART = 0;
	public static final int DOWNLOAD_ONPROGRESS = 1;
	public static final int DOWNLOAD_SUCCESS= 2;
	public static final int DOWNLOAD_FAILED = 3;

	public DownloadData(String downloadFilename, int downloadStatus, int downloadProgress, String downloadJid) {
		this.downloadStatus = downloadStatus;
		this.downloadProgress = downloadProgress;
		this.downloadFilename = downloadFilename;
		setDownloadJid(downloadJid);
	}

	public int getDownloadProgress() {
		return downloadProgress;
	}

	/**
	 * Status is switched to in-progress before the value is stored. A success or failure must
	 * therefore be recorded after the last progress update, or that update overwrites it.
	 */
	public void setDownloadProgress(int downloadProgress) {
		onProgress();
		this.downloadProgress = downloadProgress;
	}

	public int getDownloadStatus() {
		return downloadStatus;
	}

	public void failed(){
		downloadStatus = DOWNLOAD_FAILED;
	}

	public void success(){
		downloadStatus = DOWNLOAD_SUCCESS;
	}

	public void onProgress(){
		downloadStatus = DOWNLOAD_ONPROGRESS;
	}

	public void standby(){
		downloadStatus = DOWNLOAD_NOTSTART;
	}

	public String getDownloadFilename() {
		return downloadFilename;
	}

	public void setDownloadFilename(String downloadFilename) {
		this.downloadFilename = downloadFilename;
	}

	public String getDownloadJid() {
		return downloadJid;
	}

	public void setDownloadJid(String downloadJid) {
		this.downloadJid = downloadJid;
	}
}
