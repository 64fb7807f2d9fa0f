/*
 * Keeps a phone contact as an ORMLite row keyed by phone number, so the table holds at most one
 * row per number, and a contact with two numbers becomes two rows sharing contactID. Both
 * constructors set image to an empty string, so it stays non-null unless setImage is passed null.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

/**
 * Info about a user's contact
 */
public class Contact {
    /**
     * canBeNull=false only shapes the column here, since an int field can never be null. It is not
     * a key, so several rows may share the same value.
     */
    @DatabaseField(canBeNull = false, columnName = "contact_id")
    private int contactID;

    @DatabaseField(canBeNull = false)
    private String name;

    @DatabaseField(canBeNull = false, columnName = "is_register")
    private boolean isRegister;

    @DatabaseField(columnName = "phone_number_formatted")
    private String phoneNumberFormatted;

    @DatabaseField
    private String image;

    /**
     * Stored as a raw int with no range check.
     */
    @DatabaseField(columnName = "phone_type")
    private int phoneType;

    /**
     * Primary key set by the caller; ORMLite does not generate it, so it must be non-null and
     * distinct before a row is created.
     */
    @DatabaseField(id = true, columnName = "phone_number")
    private String phoneNumber;

    public Contact(int contactID, String contactName, boolean isRegister, String phoneNumberFormatted, int phoneType, String phoneNumber) {
        this.contactID = contactID;
        this.name = contactName;
        this.isRegister = isRegister;
        this.phoneNumberFormatted = phoneNumberFormatted;
        this.image = "";
        this.phoneType = phoneType;
        this.phoneNumber = phoneNumber;
    }

    /**
     * No-arg constructor that ORMLite uses when reading rows. It leaves every field except image
     * at its Java default, so phoneNumber starts null.
     */
    public Contact() {
        this.image = "";
    }

    public int getPhoneType() {
        return phoneType;
    }

    public void setPhoneType(int phoneType) {
        this.phoneType = phoneType;
    }

    public int getContactID() {
        return contactID;
    }

    public void setContactID(int contactID) {
        this.contactID = contactID;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public boolean isRegister() {
        return isRegister;
    }

    public void setRegister(boolean isRegister) {
        this.isRegister = isRegister;
    }

    public String getImage() {
        return image;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public String getPhoneNumberFormatted() {
        return phoneNumberFormatted;
    }

    public void setPhoneNumberFormatted(String phoneNumberFormatted) {
        this.phoneNumberFormatted = phoneNumberFormatted;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
