/*
 * Turns a Contact into a prefilled new-contact form of the Android contacts app, and builds two
 * simpler intents that carry only a phone number. createContact puts the name, company and job
 * title in plain extras. Every other entry goes in as a ContentValues row in the Insert.DATA list,
 * each row marked with its MIME type. row converts the model's text type codes into the integer
 * columns the provider expects. Apart from its single instance the class keeps no fields, so its
 * calls need no particular order.
 */
package com.milenex.inphochat.sharingfile.contact;

import android.content.ContentValues;
import android.content.Intent;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.milenex.inphochat.sharingfile.contact.modeldata.Address;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Email;
import com.milenex.inphochat.sharingfile.contact.modeldata.Event;
import com.milenex.inphochat.sharingfile.contact.modeldata.IM;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.rhmessenger.ViewContactActivity;

import java.util.ArrayList;

/**
 * Singleton that builds the address-book intents: saving a received contact, and adding a chat
 * partner's number to a new or an existing contact. The contacts app does the saving.
 */
public class ContactsMaker {
    /**
     * Created when the class loads; as there are no other fields, every caller shares a stateless
     * object.
     */
    private static final ContactsMaker instance = new ContactsMaker();

    private ContactsMaker() {
    }

    public static ContactsMaker getInstance() {
        return instance;
    }

    /**
     * Opens the contacts app's new-contact form filled with every entry of the contact.
     */
    public void createContact(Contact contact, ViewContactActivity activity) {
        // A null contact opens nothing and throws nothing.
        if (contact == null) {
            return;
        }
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.NAME, contact.getDisplayName());
        // Company and title are sent only when an organization is present; either may still be
        // null inside it.
        if (contact.getOrganization() != null) {
            intent.putExtra(ContactsContract.Intents.Insert.COMPANY, contact.getOrganization().getOrganization());
            intent.putExtra(ContactsContract.Intents.Insert.JOB_TITLE, contact.getOrganization().getTitle());
        }

        // Rows for phones, e-mails, addresses, events, IM handles, websites, notes and the photo
        // go into this one list in that order.
        ArrayList<ContentValues> data = new ArrayList<>();
        // The loops need no null checks because Contact creates each list with the object and
        // never replaces it.
        for (Phone phone : contact.getPhone()) {
            data.add(row(CommonDataKinds.Phone.CONTENT_ITEM_TYPE, CommonDataKinds.Phone.NUMBER, phone.getNumber(),
                    CommonDataKinds.Phone.TYPE, phone.getType()));
        }
        for (Email email : contact.getEmail()) {
            data.add(row(CommonDataKinds.Email.CONTENT_ITEM_TYPE, CommonDataKinds.Email.ADDRESS, email.getAddress(),
                    CommonDataKinds.Email.TYPE, email.getType()));
        }
        for (Address address : contact.getAddresses()) {
            // Street and type go through row; the other address parts are put afterwards, and a
            // null part is stored as a null value.
            ContentValues values = row(CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE,
                    CommonDataKinds.StructuredPostal.STREET, address.getStreet(),
                    CommonDataKinds.StructuredPostal.TYPE, address.getType());
            values.put(CommonDataKinds.StructuredPostal.POBOX, address.getPoBox());
            values.put(CommonDataKinds.StructuredPostal.CITY, address.getCity());
            values.put(CommonDataKinds.StructuredPostal.REGION, address.getRegion());
            values.put(CommonDataKinds.StructuredPostal.POSTCODE, address.getPostalCode());
            values.put(CommonDataKinds.StructuredPostal.COUNTRY, address.getCountry());
            data.add(values);
        }
        for (Event event : contact.getEvents()) {
            data.add(row(CommonDataKinds.Event.CONTENT_ITEM_TYPE, CommonDataKinds.Event.START_DATE, event.getDate(),
                    CommonDataKinds.Event.TYPE, event.getType()));
        }
        for (IM im : contact.getImAddresses()) {
            // The model's IM type is the protocol code, so it fills PROTOCOL, not TYPE: an IM with
            // type "3" gets protocol 3.
            data.add(row(CommonDataKinds.Im.CONTENT_ITEM_TYPE, CommonDataKinds.Im.DATA, im.getName(),
                    CommonDataKinds.Im.PROTOCOL, im.getType()));
        }
        for (String url : contact.getUrl()) {
            // Every website is marked homepage; the int constant is turned into text only so that
            // row can parse it back into the same number.
            data.add(row(CommonDataKinds.Website.CONTENT_ITEM_TYPE, CommonDataKinds.Website.URL, url,
                    CommonDataKinds.Website.TYPE, String.valueOf(CommonDataKinds.Website.TYPE_HOMEPAGE)));
        }
        for (String note : contact.getNotes()) {
            // Notes carry no type, so their row is built here instead of through row.
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Note.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Note.NOTE, note);
            data.add(values);
        }
        // The picture from a received vCard is preferred over the address-book one, matching
        // VcardBuilder.
        byte[] photo = contact.getPhotoview() != null ? contact.getPhotoview() : contact.getPhoto();
        if (photo != null) {
            ContentValues values = new ContentValues();
            values.put(ContactsContract.Data.MIMETYPE, CommonDataKinds.Photo.CONTENT_ITEM_TYPE);
            values.put(CommonDataKinds.Photo.PHOTO, photo);
            data.add(values);
        }
        intent.putParcelableArrayListExtra(ContactsContract.Intents.Insert.DATA, data);
        // The form is opened without asking for a result, so this code is not told whether the
        // user saved.
        activity.startActivity(intent);
    }

    /**
     * New-contact form with the given number filled in.
     */
    public Intent createNewContact(String phoneNumber) {
        // Returned rather than started, so the caller decides how to launch it.
        Intent intent = new Intent(ContactsContract.Intents.Insert.ACTION);
        intent.setType(ContactsContract.RawContacts.CONTENT_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        return intent;
    }

    /**
     * Contact chooser that adds the given number to the contact the user picks.
     */
    public Intent modifyingExistingAccount(String phoneNumber) {
        // INSERT_OR_EDIT lets the user pick an existing contact or create one; the number is
        // prefilled either way.
        Intent intent = new Intent(Intent.ACTION_INSERT_OR_EDIT);
        intent.setType(ContactsContract.Contacts.CONTENT_ITEM_TYPE);
        intent.putExtra(ContactsContract.Intents.Insert.PHONE, phoneNumber);
        return intent;
    }

    /**
     * One data row: its kind, a value and a type code kept as text by the contact model.
     */
    private static ContentValues row(String mimeType, String valueColumn, String value, String typeColumn, String type) {
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.MIMETYPE, mimeType);
        values.put(valueColumn, value);
        // A null type leaves the type column unset; a numeric one is stored as an int, so "2"
        // becomes 2, while text such as "Work" fails to parse and is dropped by the catch.
        if (type != null) {
            try {
                values.put(typeColumn, Integer.parseInt(type));
            } catch (NumberFormatException e) {
                // an unknown code leaves the type to the contacts app
            }
        }
        return values;
    }
}
