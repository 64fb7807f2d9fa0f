package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.model.NormalMessage;

public interface IRHMStatusChanges {
	
	public void updateStatus(String id, String action,NormalMessage message);

}
