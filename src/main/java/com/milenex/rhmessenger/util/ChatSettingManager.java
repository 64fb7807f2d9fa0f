/*
 * Holds text by id in one in-memory map reached through the shared instance. Null messages are not
 * stored, so a lookup returns null for unknown ids.
 */
package com.milenex.rhmessenger.util;

import java.util.HashMap;

public class ChatSettingManager {
	private static ChatSettingManager instance = new ChatSettingManager();

	private HashMap<String, String> hm;

	public ChatSettingManager() {
		hm = new HashMap<String, String>();
	}

	public static ChatSettingManager getInstance() {
		return instance;
	}

	public void addMessageToCache(String id, String message) {
		if (message != null) {
			hm.put(id, message);
		}
	}

	public String getTextFromKey(String id) {
		return hm.get(id);
	}

}
