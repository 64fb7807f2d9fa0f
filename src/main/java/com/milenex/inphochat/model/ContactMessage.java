/*
 * Carries a shared contact as a chat message payload. It holds the display text, the contact's
 * name, the structured Contact object and the contact's serialized vCard text, each set through
 * the constructor or the setters without any checks.
 */
package com.milenex.inphochat.model;

import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;

public class ContactMessage {
    private String contactMessage;
    private String contactName;
    private Contact contact;
    private String vcardString;

    public ContactMessage() {
    }

    /**
     * Stores all four values as given; none of them is checked for null or for agreement with the
     * others.
     */
    public ContactMessage(String contactMessage, String contactName, Contact contact,String vcardString) {
        this.contactMessage = contactMessage;
        this.contactName = contactName;
        this.contact = contact;
        this.vcardString = vcardString;
    }

    public String getContactMessage() {
        return contactMessage;
    }

    public void setContactMessage(String contactMessage) {
        this.contactMessage = contactMessage;
    }

    public String getContactName() {
        return contactName;
    }

    public void setContactName(String contactName) {
        this.contactName = contactName;
    }

    public Contact getContact() {
        return contact;
    }

    public void setContact(Contact contact) {
        this.contact = contact;
    }


    /**
     * Raw vCard text for the contact, kept next to the parsed Contact so that either form can be
     * sent or shown.
     */
    public String getVcardString() {
        return vcardString;
    }

    public void setVcardString(String vcardString) {
        this.vcardString = vcardString;
    }
}
