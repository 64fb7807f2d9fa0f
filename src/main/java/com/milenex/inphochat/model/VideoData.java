/*
 * Holds a shared video's local name, URI, path, display name, length and thumbnails on top of the
 * file-sharing state kept by FileSharingData. update() refreshes an existing instance in place
 * from another one rather than replacing the object.
 */
package com.milenex.inphochat.model;

import android.graphics.Bitmap;
import android.net.Uri;

public class VideoData extends FileSharingData {

	private String videoLocalName;
	private Uri videoUri;
	private Bitmap videoThumbs;
	private String videoPath;
	private String thumbnail;
	private String videoName;
	private String videoLength;

	public VideoData() {
	}

	/**
	 * Overwrites each video field, nulls included, plus the inherited download, existence, image
	 * and progress fields with the other object's values; a null argument leaves this object
	 * untouched. The thumbnail Bitmap is assigned by reference, so both objects then share one
	 * bitmap.
	 */
	public void update(VideoData data) {
		if (data != null) {
			setVideoLocalName(data.getVideoLocalName());
			setVideoName(data.getVideoName());
			setVideoLength(data.getVideoLength());
			setVideoPath(data.getVideoPath());
			setVideoUri(data.getVideoUri());
			setVideoThumbs(data.getVideoThumbs());
			setThumbnail(data.getThumbnail());
			setDownload(data.isDownload());
			setFileExist(data.isFileExist());
			setImageType(data.getImageType());
			setImageLink(data.getImageLink());
			setImageProgress(data.getImageProgress());
			setImageProgressStatus(data.getImageProgressStatus());
		}
	}

	public Uri getVideoUri() {
		return videoUri;
	}

	public void setVideoUri(Uri videoUri) {
		this.videoUri = videoUri;
	}

	public String getVideoName() {
		return videoName;
	}

	public String getVideoLength() {
		return videoLength;
	}

	public void setVideoLength(String videoLength) {
		this.videoLength = videoLength;
	}

	public void setVideoName(String videoName) {
		this.videoName = videoName;
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setVideoPath(String videoPath) {
		this.videoPath = videoPath;
	}

	public Bitmap getVideoThumbs() {
		return videoThumbs;
	}

	public void setVideoThumbs(Bitmap videoThumbs) {
		this.videoThumbs = videoThumbs;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}

	public String getVideoLocalName() {
		return videoLocalName;
	}

	public void setVideoLocalName(String videoLocalName) {
		this.videoLocalName = videoLocalName;
	}
}
