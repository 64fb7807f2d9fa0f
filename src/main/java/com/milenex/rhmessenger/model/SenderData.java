/*
 * Identifies a message sender by JID and name, with a role of NONE or ADMIN and an int resource
 * id. The no-argument constructor leaves the strings and role null and resID at 0, to be filled in
 * through the setters.
 */
package com.milenex.rhmessenger.model;

public class SenderData {

	public enum SenderRole {
		NONE, ADMIN
	}

	private String senderJID, senderName;
	private int resID;
	private SenderRole senderRole;

	public SenderData() {

	}

	public SenderData(String jID, String senderName, SenderRole senderRole, int resID) {
		this.senderJID = jID;
		this.senderName = senderName;
		this.senderRole = senderRole;
		this.resID = resID;
	}

	public void setResID(int resID) {
		this.resID = resID;
	}

	public int getResID() {
		return resID;
	}

	public String getSenderJID() {
		return senderJID;
	}

	public void setSenderJID(String senderJID) {
		this.senderJID = senderJID;
	}

	public String getSenderName() {
		return senderName;
	}

	public void setSenderName(String senderName) {
		this.senderName = senderName;
	}

	public SenderRole getSenderRole() {
		return senderRole;
	}

	public void setSenderRole(SenderRole senderRole) {
		this.senderRole = senderRole;
	}
}
