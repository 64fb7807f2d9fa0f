/*
 * Reads the device contacts provider and builds intents for calling or texting a chat user.
 * getContact reads a name and number for a contact ID; the two getContactSyncDetail overloads read
 * back the app's custom data row (jid, msisdn, name, status in DATA1 to DATA4) that
 * ContactSyncUtils writes. The instance methods use an XMPPClientConnection captured once when the
 * singleton is created to turn a jid into the user ID used as the number.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.Data;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.mime.MimeType;
import com.milenex.sync.contact.model.ContactName;
import com.milenex.sync.contact.model.FindFriendResult;

import java.text.MessageFormat;

public class ContactUtils {

    private final XMPPClientConnection clientConnection;

    /**
     * Created eagerly at class load, so XMPPClientConnection.getInstance() runs then.
     */
    private static final ContactUtils instance = new ContactUtils();

    private ContactUtils() {
        clientConnection = XMPPClientConnection.getInstance();
    }

    public static ContactUtils getInstance() {
        return instance;
    }

    /**
     * ACTION_CALL dials at once rather than opening the dialer, which on Android requires the
     * CALL_PHONE permission.
     */
    public Intent callUser(String jid) {
        Intent phoneCallIntent = new Intent(Intent.ACTION_CALL);
        phoneCallIntent.setData(Uri.parse(MessageFormat.format("tel:{0}",
                clientConnection.getUserIDfromJID(jid))));
        return phoneCallIntent;
    }

    /**
     * The share text and the download link are joined with no separator. The smsto address is the
     * user part of the jid.
     */
    public Intent SmsUser(Context context, String jid) {
        Intent smsIntent = new Intent(Intent.ACTION_VIEW);
        // The sms_body extra pre-fills the message in whichever app handles the smsto view intent.
        smsIntent.putExtra("sms_body", MessageFormat.format("{0}{1}", context.getString(R.string.body_sharing), FacebookConnectUtils.getInstance().getLinkDownload(context)));
        smsIntent.setData(Uri.parse(MessageFormat.format("smsto:{0}",
                clientConnection.getUserIDfromJID(jid))));

        return smsIntent;
    }

    public static ContactName getContact(Context context, String contactID) {

        Cursor cursor = null;

        if (android.provider.ContactsContract.Data.CONTENT_URI != null) {
            String where = MessageFormat.format("{0} = ?",
                    android.provider.ContactsContract.CommonDataKinds.Phone.CONTACT_ID);
            String[] whereParameters = new String[]{contactID};
            cursor = context.getContentResolver().query(android.provider.ContactsContract.CommonDataKinds.Phone.CONTENT_URI,
                    new String[]{android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME,
                    android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER}, where, whereParameters, null);
        }

        int nameColumn = cursor.getColumnIndexOrThrow(android.provider.ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME);
        int numberColumn = cursor.getColumnIndexOrThrow(android.provider.ContactsContract.CommonDataKinds.Phone.NUMBER);

        ContactName contact = null;
        String name = "";
        String phone = "";
        // Each matching phone row replaces the previous result, so with several numbers the last
        // row read wins; null when no row matches.
        while (cursor != null && cursor.moveToNext()) {
            name = cursor.getString(nameColumn);
            phone = cursor.getString(numberColumn);
            contact = new ContactName(contactID, name, phone);
        }

        if (cursor != null) {
            cursor.close();
        }
        return contact;
    }

    /**
     * Reads whatever rows the URI points to; null when the URI is null or no row is returned, and
     * the last row wins when there are several.
     */
    public static FindFriendResult getContactSyncDetail(Context context, Uri uri) {

        FindFriendResult friendResult = null;
        if (uri != null) {
            Cursor cursor = context.getContentResolver().query(uri,
                    new String[]{
                            Data._ID,
                            Data.DATA1,
                            Data.DATA2,
                            Data.DATA3,
                            Data.DATA4
                    }, null, null, null);

            String contactID = "";
            String jid = "";
            String name = "";
            String msisdn = "";
            String status = "";

            while (cursor != null && cursor.moveToNext()) {
                // Here the contactID field of the result gets the data row's _ID, not a contact
                // ID. Indexes follow the projection: _ID, then DATA1 jid, DATA2 msisdn, DATA3
                // name, DATA4 status.
                contactID = cursor.getString(0);
                jid = cursor.getString(1);
                msisdn = cursor.getString(2);
                name = cursor.getString(3);
                status = cursor.getString(4);
                friendResult = new FindFriendResult(contactID, msisdn, name, jid, status);

            }

            if (cursor != null) {
                cursor.close();
            }
        }
        return friendResult;
    }

    /**
     * Unlike the URI overload, this one filters by the app's MIME type and contact ID, and the
     * result carries the contactID passed in.
     */
    public static FindFriendResult getContactSyncDetail(Context context, String contactID) {

        Cursor cursor = null;

        if (Data.CONTENT_URI != null) {
            // Builds "mimetype = ? AND contact_id= ?"; the parameter array below must keep the
            // same order, MIME type first.
            String where = MessageFormat.format("{0} = ? AND {1}= ?",
                    Data.MIMETYPE,
                    Data.CONTACT_ID);
            String[] whereParameters = new String[]{
                    MimeType.MIME_TYPE,
                    contactID
            };
            cursor = context.getContentResolver().query(Data.CONTENT_URI,
                    new String[]{
                            Data.DATA1,
                            Data.DATA2,
                            Data.DATA3,
                            Data.DATA4
                    }, where, whereParameters, null);
        }
        String jid = "";
        String msisdn = "";
        String name = "";
        String status = "";
        FindFriendResult result = null;
        while (cursor != null && cursor.moveToNext()) {
            jid = cursor.getString(0);
            msisdn = cursor.getString(1);
            name = cursor.getString(2);
            status = cursor.getString(3);
            result = new FindFriendResult(contactID, msisdn, name, jid, status);
        }

        if (cursor != null) {
            cursor.close();
        }
        return result;
    }
}
