/*
 * Holds an image cache key together with the image's full path. The fields are public, so direct
 * access and the accessors read and write the same values.
 */
package com.milenex.rhmessenger.model;

public class ImageData {
	public String key, imageFullPath;

	public ImageData() {
	}

	public ImageData(String key, String imageFullPath) {
		this.key = key;
		this.imageFullPath = imageFullPath;
	}

	public String getKey() {
		return key;
	}

	public void setKey(String key) {
		this.key = key;
	}

	public String getImageFullPath() {
		return imageFullPath;
	}

	public void setImageFullPath(String imageFullPath) {
		this.imageFullPath = imageFullPath;
	}
}
