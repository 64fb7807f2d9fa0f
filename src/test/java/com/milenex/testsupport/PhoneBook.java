/*
 * Keeps a small contacts provider in an in-memory SQLite database, with raw_contacts and data
 * tables and a contacts view derived from data. add writes through the content resolver, so each
 * row passes through insert. insert gives every data row contact_id equal to its raw_contact_id
 * and copies the raw contact's display name onto all of its rows. Queries by contact id read the
 * view, and data/phones queries are narrowed to phone rows. URIs outside these tables are accepted
 * and ignored.
 */
package com.milenex.testsupport;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * The device's contacts provider in short (raw contacts and their data rows; each raw contact is its own contact),
 * so the app reads a phone book, picks a contact and writes its synced contacts as it would on a phone.
 */
public class PhoneBook extends ContentProvider {
    /**
     * Created with a null path in onCreate, so it lives in memory only for this provider instance.
     */
    private SQLiteDatabase db;

    /**
     * The returned instance is the registered one, so tests can inspect its tables through rows.
     */
    public static PhoneBook install() {
        return Robolectric.setupContentProvider(PhoneBook.class, ContactsContract.AUTHORITY);
    }

    /** A user adds a contact with one mobile number to the address book; returns its contact id. */
    public static long add(String name, String number) {
        android.content.ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // The empty values still make a row, because insert passes "_id" as the null-column hack.
        // The new raw id also becomes the contact id.
        long raw = ContentUris.parseId(resolver.insert(ContactsContract.RawContacts.CONTENT_URI, new ContentValues()));
        ContentValues values = new ContentValues();
        values.put(ContactsContract.Data.RAW_CONTACT_ID, raw);
        values.put(ContactsContract.Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE);
        values.put(StructuredName.DISPLAY_NAME, name);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        // The same values are reused. Phone.NUMBER and StructuredName.DISPLAY_NAME are both the
        // data1 column, so the number replaces the name there. insert works on a copy, so the
        // first insert cannot have altered these values.
        values.put(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE);
        values.put(Phone.NUMBER, number);
        values.put(Phone.TYPE, Phone.TYPE_MOBILE);
        resolver.insert(ContactsContract.Data.CONTENT_URI, values);
        return raw;
    }

    /** Rows of a table (raw_contacts or data) that match the selection. */
    public Cursor rows(String table, String selection, String... args) {
        return db.query(table, null, selection, args, null, null, null);
    }

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE raw_contacts (_id INTEGER PRIMARY KEY, account_name TEXT, account_type TEXT)");
        db.execSQL("CREATE TABLE data (_id INTEGER PRIMARY KEY, raw_contact_id INTEGER, contact_id INTEGER, mimetype TEXT,"
                + " display_name TEXT, data1 TEXT, data2 TEXT, data3 TEXT, data4 TEXT, data5 TEXT, data6 TEXT, data15 BLOB)");
        // Every row of a raw contact carries the same display_name (see insert), so DISTINCT
        // yields one row per contact. photo_uri is always NULL.
        db.execSQL("CREATE VIEW contacts AS SELECT DISTINCT contact_id AS _id, display_name, NULL AS photo_uri FROM data");
        return true;
    }

    /**
     * Only the first path segment counts. For example, data/phones maps to "data", while
     * contacts/5 or an empty path maps to null.
     */
    private static String table(Uri uri) {
        String first = uri.getPathSegments().isEmpty() ? "" : uri.getPathSegments().get(0);
        return first.equals("raw_contacts") ? "raw_contacts" : first.equals("data") ? "data" : null;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        // For example, contacts/3 selects from the view where _id is 3. Other contacts URIs fall
        // through to an empty cursor.
        if (uri.getPathSegments().size() == 2 && uri.getPathSegments().get(0).equals("contacts")) {
            return db.query("contacts", projection, "_id = ?", new String[]{uri.getLastPathSegment()}, null, null, sortOrder);
        }
        String table = table(uri);
        if (table == null) {
            // Unknown tables answer an empty cursor with the requested columns, or with just _id
            // when none are requested.
            return new android.database.MatrixCursor(projection == null ? new String[]{"_id"} : projection);
        }
        if (uri.getPathSegments().size() > 1 && uri.getPathSegments().get(1).equals("phones")) {
            // The caller's selection is wrapped in parentheses, so an OR inside it cannot widen
            // the query past phone rows.
            selection = "mimetype = '" + Phone.CONTENT_ITEM_TYPE + "'" + (selection == null ? "" : " AND (" + selection + ")");
        }
        return db.query(table, projection, selection, args, null, null, sortOrder);
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = table(uri);
        if (table == null) {
            // The URI comes back without an appended id.
            return uri; // settings and the like: nothing kept
        }
        long id;
        if (table.equals("data")) {
            // The copy leaves the caller's values unchanged.
            values = new ContentValues(values);
            // A missing raw_contact_id makes the unboxing throw NullPointerException.
            long raw = values.getAsLong(ContactsContract.Data.RAW_CONTACT_ID);
            values.put(ContactsContract.Data.CONTACT_ID, raw);
            if (StructuredName.CONTENT_ITEM_TYPE.equals(values.getAsString(ContactsContract.Data.MIMETYPE))) {
                values.put(ContactsContract.Data.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
                ContentValues name = new ContentValues();
                name.put(ContactsContract.Data.DISPLAY_NAME, values.getAsString(StructuredName.DISPLAY_NAME));
                // Also back-fills the name onto rows of this raw contact that were inserted before
                // the name row.
                db.update("data", name, "raw_contact_id = ?", new String[]{String.valueOf(raw)});
            } else {
                // For rows other than the name, the name is copied from any earlier row that
                // already has one. Without such a row, display_name stays null.
                try (Cursor c = db.rawQuery("SELECT display_name FROM data WHERE raw_contact_id = ? AND display_name IS NOT NULL",
                        new String[]{String.valueOf(raw)})) {
                    if (c.moveToFirst()) {
                        values.put(ContactsContract.Data.DISPLAY_NAME, c.getString(0));
                    }
                }
            }
        }
        // SQLite's insert returns -1 on failure, and that value is then appended to the URI.
        id = db.insert(table, "_id", values);
        // Sent on every kept insert, raw contacts included, so observers of the contact list
        // re-query.
        getContext().getContentResolver().notifyChange(ContactsContract.Contacts.CONTENT_URI, null);
        return ContentUris.withAppendedId(uri, id);
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        String table = table(uri);
        // The selection is passed straight through. Updates do not re-derive contact_id or
        // display_name.
        return table == null ? 0 : db.update(table, values, selection, args);
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        String table = table(uri);
        // For unknown tables, nothing is deleted and 0 is returned.
        return table == null ? 0 : db.delete(table, selection, args);
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
