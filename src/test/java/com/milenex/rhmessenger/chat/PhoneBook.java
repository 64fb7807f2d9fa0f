package com.milenex.rhmessenger.chat;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import org.robolectric.Robolectric;

/** The device's address book: one phone row per contact, answered for any contacts query (columns it knows, else null). */
public class PhoneBook extends ContentProvider {
    private static final java.util.List<Object[]> ROWS = new java.util.ArrayList<Object[]>();

    /** Puts a contact with one mobile number into the device's address book. */
    static void add(int contactId, String name, String number) {
        ROWS.add(new Object[]{contactId, name, number});
        Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    @Override
    public boolean onCreate() {
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
        String[] columns = projection != null ? projection : new String[]{Phone.CONTACT_ID, ContactsContract.Data._ID,
                Phone.DISPLAY_NAME, Phone.NUMBER, Phone.TYPE, ContactsContract.Data.MIMETYPE, ContactsContract.Contacts.LOOKUP_KEY};
        MatrixCursor cursor = new MatrixCursor(columns);
        for (Object[] row : ROWS) {
            if (args != null && args.length == 1 && args[0].matches("\\d+") && !args[0].equals(String.valueOf(row[0]))) {
                continue;
            }
            Object[] values = new Object[columns.length];
            for (int i = 0; i < columns.length; i++) {
                String c = columns[i];
                if (c.equals(Phone.CONTACT_ID) || c.equals(ContactsContract.Data._ID) || c.equals(ContactsContract.Contacts.LOOKUP_KEY)) {
                    values[i] = row[0];
                } else if (c.equals(Phone.DISPLAY_NAME) || c.equals(ContactsContract.Contacts.DISPLAY_NAME_PRIMARY)) {
                    values[i] = row[1];
                } else if (c.equals(Phone.NUMBER)) {
                    values[i] = row[2];
                } else if (c.equals(Phone.TYPE)) {
                    values[i] = Phone.TYPE_MOBILE;
                } else if (c.equals(ContactsContract.Data.MIMETYPE)) {
                    values[i] = Phone.CONTENT_ITEM_TYPE;
                }
            }
            cursor.addRow(values);
        }
        return cursor;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return 0;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return 0;
    }
}
