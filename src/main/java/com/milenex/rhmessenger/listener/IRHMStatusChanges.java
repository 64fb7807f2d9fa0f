/*
 * Callback carrying a contact's jid, its new status and a related message.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.model.NormalMessage;

public interface IRHMStatusChanges {
	
	public void updateStatus(String jid, String status,NormalMessage message);

}
