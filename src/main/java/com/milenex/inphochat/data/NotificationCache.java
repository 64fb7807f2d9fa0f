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
	 * Returns a snapshot copy of the shared list, taken while lockList is held, so the caller's
	 * later reads do not race with changes to the shared list.
	 */
	public List<MessageGlobalModel> getNotificationList() {
		synchronized (lockList) {
			return new ArrayList<MessageGlobalModel>(notificationList);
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
