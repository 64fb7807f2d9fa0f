package com.milenex.inphochat.data;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;

import java.util.ArrayList;
import java.util.List;

public class NotificationCache {
	private static final NotificationCache instance = new NotificationCache();

	public static NotificationCache getInstance() {
		return instance;
	}

	public List<MessageGlobalModel> notificationList = new ArrayList<MessageGlobalModel>();
	//inisialisasi object Tipe Object
	private Object lockList = new Object();

	/**
	 * Returns the shared list itself. lockList is held only while fetching the reference, not
	 * during the caller's later reads.
	 */
	public List<MessageGlobalModel> getNotificationList() {
		synchronized (lockList) {
			return notificationList;
		}
	}

	public void add(MessageGlobalModel message) {
		synchronized (lockList) {
			this.notificationList.add(message);
		}
	}

	public void remove(MessageGlobalModel message) {
		synchronized (lockList) {
			// Removes only the first element equal to message, if there is one.
			this.notificationList.remove(message);
		}
	}
	
	public void clear(){
		synchronized (lockList) {
			this.notificationList.clear();
		}
	}
}
