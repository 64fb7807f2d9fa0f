/*
 * Records the error, delivered and sent flags of a broadcast message for one contact. The
 * constructor and setMessageReport both set the flags through the individual setters.
 */
package com.milenex.rhmessenger.model;

public class BroadcastDetailData {
	
	private ContactData contact;
	private boolean error, deliver, sent;
	

	public BroadcastDetailData(ContactData contact, boolean error, boolean deliver, boolean sent) {
		setContact(contact);
		setError(error);
		setDeliver(deliver);
		setSent(sent);
	}

	/**
	 * Replaces all three status flags in one call and keeps the contact. A new report overwrites
	 * the earlier one completely rather than merging with it.
	 */
	public void setMessageReport(boolean error, boolean deliver, boolean sent){
		setError(error);
		setDeliver(deliver);
		setSent(sent);
	}
	
	public boolean isError() {
		return error;
	}

	public void setError(boolean error) {
		this.error = error;
	}

	public ContactData getContact() {
		return contact;
	}

	public void setContact(ContactData contact) {
		this.contact = contact;
	}

	public boolean isDeliver() {
		return deliver;
	}

	public void setDeliver(boolean deliver) {
		this.deliver = deliver;
	}

	public boolean isSent() {
		return sent;
	}

	public void setSent(boolean sent) {
		this.sent = sent;
	}

}
