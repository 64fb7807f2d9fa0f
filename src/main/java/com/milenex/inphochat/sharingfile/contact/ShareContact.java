/*
 * Reads one address-book contact through the ContentResolver of the context from ContextUtils. A
 * picker result is first resolved through its URI to the contact id. Then every Data row with that
 * id is dispatched by its MIME type into a fresh Contact. Two further lookups use the same id: the
 * contact's photo URI, and the label of the phone matching a given number. Each query closes its
 * cursor in finally and logs a failure instead of throwing, so callers get null, "" or whatever
 * was read before the error.
 */
package com.milenex.inphochat.sharingfile.contact;

import android.content.ContentResolver;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.sharingfile.contact.modeldata.Address;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Email;
import com.milenex.inphochat.sharingfile.contact.modeldata.Event;
import com.milenex.inphochat.sharingfile.contact.modeldata.IM;
import com.milenex.inphochat.sharingfile.contact.modeldata.Organization;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.inphochat.sharingfile.contact.modeldata.StructureName;
import com.milenex.inphochat.utils.ContextUtils;

/**
 * Singleton that reads an address-book contact into a Contact, one data row at a time, so that it
 * can be shown and sent as a vCard.
 */
public class ShareContact {
    /**
     * Created at class load; apart from this the class holds only static helpers and constants.
     */
    private static final ShareContact instance = new ShareContact();
    private static final Logger logger = LoggerFactory.getLogger(ShareContact.class);
    /**
     * Request code of the contact picker; its result carries the picked contact's URI.
     */
    private static final int REQUEST_PICK_CONTACT = 101;

    private ShareContact() {
    }

    public static ShareContact getInstance() {
        return instance;
    }

    /**
     * Reads the contact picked for the given request; null for any other request or no data.
     */
    public Contact getContactData(int requestCode, Intent intent) {
        // Any other request code, a missing intent or an intent without data gives null before any
        // query is made.
        if (requestCode != REQUEST_PICK_CONTACT || intent == null || intent.getData() == null) {
            return null;
        }
        return getContactData(intent.getData());
    }

    /**
     * Reads the contact a contacts URI points at; null when the URI is not a contact (e.g. a vCard
     * file) or names none.
     */
    public Contact getContactData(Uri uri) {
        String contactId = null;
        Cursor cursor = null;
        try {
            // Only the _ID column is asked for and the first row's id is taken; a cursor with no
            // rows leaves contactId null.
            cursor = getResolver().query(uri, new String[]{ContactsContract.Contacts._ID}, null, null, null);
            if (cursor != null && cursor.moveToFirst()) {
                contactId = cursor.getString(0);
            }
        } catch (Exception e) {
            // A URI the provider cannot answer throws here; it is logged at info level and the
            // method returns null.
            logger.info("Not a contact uri " + uri);
        } finally {
            if (cursor != null) cursor.close();
        }
        return contactId == null ? null : getContactData(contactId);
    }

    /**
     * Every data row of the contact is read; an unknown id gives an empty contact.
     */
    public Contact getContactData(String contactId) {
        Contact contact = new Contact();
        Cursor cursor = null;
        try {
            // A null projection returns all columns, which addData needs because each MIME type
            // keeps its values in different columns; the id is bound as a selection argument.
            cursor = getResolver().query(ContactsContract.Data.CONTENT_URI, null,
                    ContactsContract.Data.CONTACT_ID + " = ?", new String[]{contactId}, null);
            // A null cursor or a cursor with no rows ends the loop at once.
            while (cursor != null && cursor.moveToNext()) {
                addData(contact, cursor);
            }
        } catch (Exception e) {
            // Rows added before the failure stay in the returned contact.
            logger.error("Exception in reading contact " + contactId, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return contact;
    }

    private void addData(Contact contact, Cursor c) {
        String mime = get(c, ContactsContract.Data.MIMETYPE);
        // The display name comes from the first row that has one; later rows do not overwrite it.
        if (contact.getDisplayName() == null) {
            contact.setDisplayName(get(c, ContactsContract.Data.DISPLAY_NAME));
        }
        // Name, organization and photo are single values, so a later row of the same kind replaces
        // an earlier one; the other kinds are appended to their lists.
        if (CommonDataKinds.StructuredName.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.setStructureName(new StructureName(get(c, CommonDataKinds.StructuredName.GIVEN_NAME),
                    get(c, CommonDataKinds.StructuredName.FAMILY_NAME), get(c, CommonDataKinds.StructuredName.PREFIX),
                    get(c, CommonDataKinds.StructuredName.SUFFIX)));
        } else if (CommonDataKinds.Phone.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.addPhone(new Phone(get(c, CommonDataKinds.Phone.NUMBER), get(c, CommonDataKinds.Phone.TYPE)));
        } else if (CommonDataKinds.Email.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.addEmail(new Email(get(c, CommonDataKinds.Email.ADDRESS), get(c, CommonDataKinds.Email.TYPE)));
        } else if (CommonDataKinds.Organization.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.setOrganization(new Organization(get(c, CommonDataKinds.Organization.COMPANY),
                    get(c, CommonDataKinds.Organization.TITLE)));
        } else if (CommonDataKinds.StructuredPostal.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.addAddress(new Address(get(c, CommonDataKinds.StructuredPostal.POBOX),
                    get(c, CommonDataKinds.StructuredPostal.STREET), get(c, CommonDataKinds.StructuredPostal.CITY),
                    get(c, CommonDataKinds.StructuredPostal.REGION), get(c, CommonDataKinds.StructuredPostal.POSTCODE),
                    get(c, CommonDataKinds.StructuredPostal.COUNTRY), get(c, CommonDataKinds.StructuredPostal.TYPE)));
        } else if (CommonDataKinds.Event.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.addEvent(new Event(get(c, CommonDataKinds.Event.START_DATE), get(c, CommonDataKinds.Event.TYPE)));
        } else if (CommonDataKinds.Im.CONTENT_ITEM_TYPE.equals(mime)) {
            contact.addImAddresses(new IM(get(c, CommonDataKinds.Im.DATA), get(c, CommonDataKinds.Im.PROTOCOL)));
        } else if (CommonDataKinds.Note.CONTENT_ITEM_TYPE.equals(mime)) {
            String note = get(c, CommonDataKinds.Note.NOTE);
            // Contact has no add method for notes, so the note goes straight into the list it
            // returns; null notes are skipped, as are null URLs below.
            if (note != null) contact.getNotes().add(note);
        } else if (CommonDataKinds.Website.CONTENT_ITEM_TYPE.equals(mime)) {
            String url = get(c, CommonDataKinds.Website.URL);
            if (url != null) contact.addUrl(url);
        } else if (CommonDataKinds.Photo.CONTENT_ITEM_TYPE.equals(mime)) {
            // The photo is a blob, so it is read with getBlob rather than through get, which
            // returns text.
            int index = c.getColumnIndex(CommonDataKinds.Photo.PHOTO);
            if (index >= 0 && !c.isNull(index)) contact.setPhoto(c.getBlob(index));
        }
    }

    /**
     * URI of the contact's picture, or null when it has none.
     */
    public Uri getPhotoURi(String contactId) {
        Cursor cursor = null;
        try {
            Uri contactUri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_URI, contactId);
            cursor = getResolver().query(contactUri, new String[]{ContactsContract.Contacts.PHOTO_URI}, null, null, null);
            // PHOTO_URI is null for a contact without a picture, which makes the method return
            // null.
            if (cursor != null && cursor.moveToFirst() && cursor.getString(0) != null) {
                return Uri.parse(cursor.getString(0));
            }
        } catch (Exception e) {
            logger.error("Exception in reading photo of contact " + contactId, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return null;
    }

    /**
     * Type label ("Mobile", "Work", ...) of the contact's phone whose digits match phoneNumber; ""
     * when none matches.
     */
    public String getTypePhone(String contactId, String phoneNumber) {
        // Only digits are compared: "+1 (555) 010-2000" becomes "15550102000".
        String wanted = digits(phoneNumber);
        Cursor cursor = null;
        try {
            cursor = getResolver().query(CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{CommonDataKinds.Phone.NUMBER, CommonDataKinds.Phone.TYPE, CommonDataKinds.Phone.LABEL},
                    CommonDataKinds.Phone.CONTACT_ID + " = ?", new String[]{contactId}, null);
            while (cursor != null && cursor.moveToNext()) {
                String number = digits(cursor.getString(0));
                // A match needs one digit string to end with the other, so a number stored without
                // its country code still matches: "5550102000" and "15550102000" pass. Empty
                // strings are excluded because every string ends with "".
                if (number.length() > 0 && wanted.length() > 0 && (number.endsWith(wanted) || wanted.endsWith(number))) {
                    // The label comes from the type code, or from the custom label text for a
                    // custom type; the first matching row wins.
                    return CommonDataKinds.Phone.getTypeLabel(ContextUtils.getContext().getResources(),
                            cursor.getInt(1), cursor.getString(2)).toString();
                }
            }
        } catch (Exception e) {
            logger.error("Exception in reading phone type of contact " + contactId, e);
        } finally {
            if (cursor != null) cursor.close();
        }
        return "";
    }

    private static String digits(String number) {
        return number == null ? "" : number.replaceAll("[^0-9]", "");
    }

    private static String get(Cursor c, String column) {
        int index = c.getColumnIndex(column);
        // getColumnIndex gives -1 for an absent column; that is turned into null instead of
        // letting getString fail.
        return index < 0 ? null : c.getString(index);
    }

    private static ContentResolver getResolver() {
        // Every query goes through the context from ContextUtils, so no caller has to pass a
        // Context.
        return ContextUtils.getContext().getContentResolver();
    }
}
