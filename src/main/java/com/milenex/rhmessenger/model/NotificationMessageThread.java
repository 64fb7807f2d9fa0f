/*
 * Notification thread that groups chat thread entries for one channel with an unread count, on top
 * of the base channel key, name, id and time. The list is held by reference.
 */
package com.milenex.rhmessenger.model;

import java.util.List;

public class NotificationMessageThread extends NotificationThreadData {
	private List<ChatThreadData> listMessages;
	private long unread;

	public NotificationMessageThread(String key, String channel, String channelID, String time, List<ChatThreadData> listMessages,
			long unread) {
		super(key, channel, channelID, time);
		this.listMessages = listMessages;
		this.unread = unread;
	}

	public List<ChatThreadData> getListMessages() {
		return listMessages;
	}

	public void setListMessages(List<ChatThreadData> listMessages) {
		this.listMessages = listMessages;
	}

	public long getUnread() {
		return unread;
	}

	public void setUnread(long unread) {
		this.unread = unread;
	}

}
