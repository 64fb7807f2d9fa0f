/*
 * Holds one chat-setting entry: a text label, an int drawable value, a Drawable object and a
 * string id. All four are passed in at construction and can be changed through setters.
 */
package com.milenex.rhmessenger.model;

import android.graphics.drawable.Drawable;

public class ChatSettingData {
	private String chatText;
	private int chatDrawable;
	private Drawable drawable;
	private String id;

	/**
	 * The int and the Drawable are stored independently, and nothing here keeps them consistent
	 * with each other.
	 */
	public ChatSettingData(String chatText, int chatDrawable, Drawable drawable, String id) {
		this.chatText = chatText;
		this.chatDrawable = chatDrawable;
		this.setDrawable(drawable);
		this.setId(id);
	}

	public String getChatText() {
		return chatText;
	}

	public void setChatText(String chatText) {
		this.chatText = chatText;
	}

	public int getChatDrawable() {
		return chatDrawable;
	}

	public void setChatDrawable(int chatDrawable) {
		this.chatDrawable = chatDrawable;
	}

	public Drawable getDrawable() {
		return drawable;
	}

	public void setDrawable(Drawable drawable) {
		this.drawable = drawable;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}
}
