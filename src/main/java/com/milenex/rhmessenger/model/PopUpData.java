/*
 * The constructor used decides which fields are filled. The plain form sets id, title and sub
 * content. The contact and subscriber forms copy the title from the wrapped object's name and
 * leave id at 0 and sub content null. Only checked changes after construction.
 */
package com.milenex.rhmessenger.model;

/**
 * One row of a selection list: either a plain choice (id, title, sub content), a contact or a
 * channel subscriber.
 */
public class PopUpData {
    private boolean checked;
    private int id;
    private String title;
    private String subContent;
    private ContactData contactData;
    private SubscriberData subscriberData;

    public PopUpData(boolean checked, int id, String title, String subContent) {
        this.checked = checked;
        this.id = id;
        this.title = title;
        this.subContent = subContent;
    }

    public PopUpData(boolean checked, ContactData contactData) {
        this.checked = checked;
        this.contactData = contactData;
        // The name is read once here, so a later change to the contact's name does not change this
        // row's title; a null contact leaves the title null.
        this.title = contactData != null ? contactData.getName() : null;
    }

    public PopUpData(boolean checked, SubscriberData subscriberData) {
        this.checked = checked;
        this.subscriberData = subscriberData;
        this.title = subscriberData != null ? subscriberData.getName() : null;
    }

    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public int getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getSubContent() {
        return subContent;
    }

    public ContactData getContactData() {
        return contactData;
    }

    public SubscriberData getSubscriberData() {
        return subscriberData;
    }
}
