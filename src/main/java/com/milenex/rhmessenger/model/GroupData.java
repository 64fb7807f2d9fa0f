/*
 * Pairs a contact with a group membership flag and a role string. The constructor goes through the
 * setters, which only assign.
 */
package com.milenex.rhmessenger.model;

public class GroupData {
	private ContactData contact;
	private boolean isParticipant;
	/**
	 * Role is free text, and nothing here checks it against a fixed set of values.
	 */
	private String role;

	public GroupData(ContactData contact, boolean isParticipant, String role){
		setContact(contact);
		setParticipant(isParticipant);
		setRole(role);
	}

	public ContactData getContact() {
		return contact;
	}

	public void setContact(ContactData contact) {
		this.contact = contact;
	}

	public boolean isParticipant() {
		return isParticipant;
	}

	public void setParticipant(boolean isParticipant) {
		this.isParticipant = isParticipant;
	}

	public String getRole() {
		return role;
	}

	public void setRole(String role) {
		this.role = role;
	}
}
