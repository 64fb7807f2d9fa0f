/*
 * Tracks the delivery state of a chat message. update stores the raw error, sent and read flags
 * and derives a single ChatState from them, so status always reflects the latest update call.
 */
package com.milenex.rhmessenger.model;

public class ChatStateData {
	private ChatState status;
	private boolean isError, isSent, isRead, isBroadcast;
	private String time;
	
	public boolean isBroadcast() {
		return isBroadcast;
	}

	public void setBroadcast(boolean isBroadcast) {
		this.isBroadcast = isBroadcast;
	}

	// by default
	public ChatStateData() {
		super();
		// Starting from all-false flags gives NOT_SENT, so status is never null after
		// construction.
		this.update(false, false, false);
	}

	public ChatStateData(boolean isBroadcast, String time, boolean isError, boolean isSent, boolean isRead) {
		super();
		this.isBroadcast = isBroadcast;
		this.time = time;
		this.update(isError, isSent, isRead);
	}

	public String getTime() {
		return time;
	}

	public void setTime(String time) {
		this.time = time;
	}

	public void update(boolean isError, boolean isSent, boolean isRead) {
		this.isError = isError;
		this.isSent = isSent;
		this.isRead = isRead;
		// Error takes priority over everything, and read counts only when sent. So update(false,
		// false, true) yields NOT_SENT and update(false, true, true) yields READ.
		if(this.isError) 
			this.status = ChatState.FAILED;
		else {
			if(isSent) {
				this.status = ChatState.SENT;
				if (isRead)
					this.status = ChatState.READ;
			}
			else
				this.status = ChatState.NOT_SENT;
		}
	}

	public ChatState getStatus() {
		return status;
	}

	public boolean isError() {
		return isError;
	}

	public boolean isSent() {
		return isSent;
	}

	public boolean isRead() {
		return isRead;
	}

	public enum ChatState {
		NOT_SENT, SENT, READ, FAILED
	}

}
