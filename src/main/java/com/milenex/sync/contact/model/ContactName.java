/*
 * Holds one phone-book entry as three strings, fixed at construction and only read back through
 * getters. No checks are made, so any field may be null.
 */
package com.milenex.sync.contact.model;

/**
 * A phone-book contact: its contact id, display name and phone number.
 */
public class ContactName {

    private String contactID;
    private String displayName;
    private String phoneNumber;

    /**
     * Values are stored as given, with no trimming, validation or null checks.
     */
    public ContactName(String contactID, String displayName, String phoneNumber) {
        this.contactID = contactID;
        this.displayName = displayName;
        this.phoneNumber = phoneNumber;
    }

    public String getContactID() {
        return contactID;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }
}
