/*
 * Describes one requester in an approval notification: display name, JID, and the high and low
 * resolution image paths and cache keys looked up from that JID at construction.
 */
package com.milenex.rhmessenger.model;

import com.milenex.rhmessenger.util.ChatThreadUtils;

public class NotificationApprovalData {
	private String imageFullPath, imageFullPathLow, keyLow, keyHigh, userName, userJID;

	public NotificationApprovalData(String sender, String from) {
		this.userName = sender;
		this.userJID = from;
		setImageByJID(from);
	}

	public String getUserJID() {
		return userJID;
	}

	public String getUserName() {
		return userName;
	}

	/**
	 * Both paths and the low key come from ChatThreadUtils for the given JID, while the high key
	 * is the JID itself. This runs only from the constructor, so later setter calls can make the
	 * keys and paths diverge from userJID.
	 */
	private void setImageByJID(String currentJID) {
		setImageFullPath(ChatThreadUtils.getUserImagePath(currentJID));
		setImageFullPathLow(ChatThreadUtils.getUserImagePathLow(currentJID));
		setKeyHigh(currentJID);
		setKeyLow(ChatThreadUtils.getUserKeyLow(currentJID));
	}

	public String getImageFullPath() {
		return imageFullPath;
	}

	public void setImageFullPath(String imageFullPath) {
		this.imageFullPath = imageFullPath;
	}

	public String getImageFullPathLow() {
		return imageFullPathLow;
	}

	public void setImageFullPathLow(String imageFullPathLow) {
		this.imageFullPathLow = imageFullPathLow;
	}

	public String getKeyLow() {
		return keyLow;
	}

	public void setKeyLow(String keyLow) {
		this.keyLow = keyLow;
	}

	public String getKeyHigh() {
		return keyHigh;
	}

	public void setKeyHigh(String keyHigh) {
		this.keyHigh = keyHigh;
	}
}
