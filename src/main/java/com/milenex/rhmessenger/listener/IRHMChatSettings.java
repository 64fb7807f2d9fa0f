/*
 * Callbacks for a chat settings screen: new list data, load result, and the notification toggle.
 */
package com.milenex.rhmessenger.listener;

import java.util.List;

/**
 * Chat setting interface to unblock,mute,delete modification
 *
 */

public interface IRHMChatSettings<E> {

    public void onUpdateView(List<E> data);

    public void onLoadSettingSuccess(boolean status);

    public void updateNotification(boolean enable);
	
}
