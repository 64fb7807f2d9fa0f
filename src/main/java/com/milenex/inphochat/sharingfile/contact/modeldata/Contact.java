/*
 * Mutable holder filled one part at a time. Single values come through setters, where a later call
 * replaces the earlier value. Repeated entries come through add methods that append in call order.
 * Readers such as ContactsMaker and VcardBuilder walk the lists without null checks.
 */
package com.milenex.inphochat.sharingfile.contact.modeldata;

import java.util.ArrayList;
import java.util.List;

/**
 * A shared contact as read from the address book (ShareContact) or from a vCard (VcardParser).
 * The lists are never null and are returned as they are, so callers may remove entries from them.
 * photo holds the address-book picture, photoview the one from a vCard.
 */
public class Contact {
    private String displayName;
    private StructureName structureName;
    private Organization organization;
    private byte[] photo;
    private byte[] photoview;
    /**
     * Final and created with the object, so a reference from a getter stays the live list for the
     * contact's lifetime.
     */
    private final List<Phone> phone = new ArrayList<>();
    private final List<Email> email = new ArrayList<>();
    private final List<Address> addresses = new ArrayList<>();
    private final List<Event> events = new ArrayList<>();
    private final List<IM> imAddresses = new ArrayList<>();
    private final List<String> notes = new ArrayList<>();
    private final List<String> url = new ArrayList<>();

    public String getDisplayName() {
        return displayName;
    }

    /**
     * Null is allowed; ShareContact fills it only while it is still null.
     */
    public void setDisplayName(String displayName) {
        this.displayName = displayName;
    }

    public StructureName getStructureName() {
        return structureName;
    }

    public void setStructureName(StructureName structureName) {
        this.structureName = structureName;
    }

    public Organization getOrganization() {
        return organization;
    }

    public void setOrganization(Organization organization) {
        this.organization = organization;
    }

    public byte[] getPhoto() {
        return photo;
    }

    public void setPhoto(byte[] photo) {
        this.photo = photo;
    }

    /**
     * Read before getPhoto by ContactsMaker and VcardBuilder, so when both are set this one is
     * used.
     */
    public byte[] getPhotoview() {
        return photoview;
    }

    public void setPhotoview(byte[] photoview) {
        this.photoview = photoview;
    }

    public List<Phone> getPhone() {
        return phone;
    }

    public void addPhone(Phone item) {
        phone.add(item);
    }

    public List<Email> getEmail() {
        return email;
    }

    public void addEmail(Email item) {
        email.add(item);
    }

    public List<Address> getAddresses() {
        return addresses;
    }

    public void addAddress(Address item) {
        addresses.add(item);
    }

    public List<Event> getEvents() {
        return events;
    }

    public void addEvent(Event item) {
        events.add(item);
    }

    public List<IM> getImAddresses() {
        return imAddresses;
    }

    public void addImAddresses(IM item) {
        imAddresses.add(item);
    }

    /**
     * Notes have no add method; ShareContact appends to this list directly.
     */
    public List<String> getNotes() {
        return notes;
    }

    public List<String> getUrl() {
        return url;
    }

    public void addUrl(String item) {
        url.add(item);
    }
}
