/*
 * Holds a contact with five role and permission flags for a group participant, each false until
 * set. Nothing links the flags, so a participant can be marked both owner and visitor. Callers
 * must keep the flags consistent themselves.
 */
package com.milenex.rhmessenger.model;

public class ParticipantData {
    private boolean isKickable = false;
    private boolean isOwner = false;
    private boolean isParticipant = false;
    private boolean isModerator = false;
    private boolean isVisitor = false;

    private ContactData contact;

	public ParticipantData(ContactData contact){
		this.contact = contact;
	}

	public void setContact(ContactData contact) {
		this.contact = contact;
	}

	public ContactData getContact() {
		return contact;
	}

    public void setOwner(boolean isOwner) {
        this.isOwner = isOwner;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public void setParticipant(boolean isParticipant) {
        this.isParticipant = isParticipant;
    }

    public boolean isParticipant() {
        return isParticipant;
    }

    public void setModerator(boolean isModerator) {
        this.isModerator = isModerator;
    }

    public boolean isModerator() {
        return isModerator;
    }

    public boolean isVisitor() {
        return isVisitor;
    }

    public void setVisitor(boolean isVisitor) {
        this.isVisitor = isVisitor;
    }

    /**
     * Kickable is set on its own and is not derived from the role flags.
     */
    public void setKickable(boolean isKickable) {
        this.isKickable = isKickable;
    }

    public boolean isKickable() {
        return isKickable;
    }
}
