/*
 * Base notification thread for a channel, holding its key, name, id, a display form of the id and
 * a group time. Two setters derive values: setChannelKey stores the JID resolved from the key, and
 * setChannelID also refreshes channelIDUI.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.CustomMessageConverter;

public class NotificationThreadData {
	private String channelName, channelIDUI, channelID,channelKey, groupTime;

	public NotificationThreadData(String key, String channel, String channelID, String groupTime) {
		setChannelKey(key);
		this.channelName = channel;
		setChannelID(channelID);
		setGroupTime(groupTime);
	}

	/**
	 * Stores the JID that the client connection maps the key to, so getChannelKey may not return
	 * the value that was passed in.
	 */
	public void setChannelKey(String key){
		this.channelKey = XMPPClientConnection.getInstance().getJIDofChannelKey(key);
	}
	public String getChannelKey(){
		return this.channelKey;
	}
	public String getChannelName() {
		return channelName;
	}

	public void setChannelName(String channelName) {
		this.channelName = channelName;
	}

	public String getChannelID() {
		return channelID;
	}

	/**
	 * Set the id through this method rather than setChannelIDUI alone, so that the display form
	 * stays in step with it.
	 */
	public void setChannelID(String channelID) {
		this.channelID = channelID;
		setChannelIDUI(CustomMessageConverter.getChannelIDText(channelID));
	}

	public String getChannelIDUI() {
		return channelIDUI;
	}

	public void setChannelIDUI(String channelIDUI) {
		this.channelIDUI = channelIDUI;
	}

	public String getGroupTime() {
		return groupTime;
	}

	/**
	 * Null becomes an empty string, so getGroupTime never returns null once the constructor has
	 * run.
	 */
	public void setGroupTime(String time) {
		this.groupTime = time == null ? "" : time;
	}
}
