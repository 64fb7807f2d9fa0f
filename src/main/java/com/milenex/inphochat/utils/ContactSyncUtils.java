/*
 * Mirrors chat friends into the device address book under the app's own sync account.
 * addNewAccount removes other accounts of the app's account type whose name differs from the fixed
 * account name, then asks AccountManager to add the account from an Activity. syncContact either
 * refreshes the photo of a contact that already carries the app's custom data row, or inserts a
 * new raw contact with name, photo, phone and app data rows in one batch and records the jid in
 * ContactSyncManager. Photos come from getUserBitmap, which tries the memory cache and then a
 * thumbnail file on disk.
 */
package com.milenex.inphochat.utils;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentProviderOperation;
import android.content.ContentProviderResult;
import android.content.ContentResolver;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.Photo;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.provider.ContactsContract.Settings;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.ContactSynced;
import com.milenex.mime.MimeType;
import com.milenex.sync.contact.ContactSyncManager;
import com.milenex.sync.contact.model.AccountGeneral;
import com.milenex.sync.contact.model.ContactName;
import com.milenex.sync.contact.model.FindFriendResult;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.util.ArrayList;

public class ContactSyncUtils {
    private static final Logger logger = LoggerFactory
            .getLogger(ContactSyncUtils.class);
    /**
     * Does nothing when the context is not an Activity, because addAccount is handed that Activity
     * to show the account screens. Any exception is logged and not rethrown.
     */
    public static void addNewAccount(Context context){

        try {
            if (context instanceof Activity) {
                Account[] accounts = AccountManager.get(context).getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
                if(accounts != null && accounts.length >0){
                    for(Account account : accounts){
                        if(account!= null && account.name!= null){
                            if(account.type != null && account.type.equalsIgnoreCase(AccountGeneral.ACCOUNT_TYPE)){
                                // Only accounts of this type with a different name are removed;
                                // one already named ACCOUNT_NAME is kept, and addAccount below
                                // still runs. Removal passes no callback, so the method does not
                                // wait for it.
                                if(!account.name.equals(AccountGeneral.ACCOUNT_NAME)){
                                    AccountManager.get(context).removeAccount(account, null, null);
                                }
                            }
                        }
                    }
                }
                // "Full access" is passed as the auth token type; the callback body is empty and
                // the handler is null, so the outcome is not used here.
                AccountManager.get(context).addAccount(AccountGeneral.ACCOUNT_TYPE, "Full access", null,null, (Activity)context, new AccountManagerCallback<Bundle>() {
                    @Override
                    public void run(AccountManagerFuture<Bundle> future) {
                    }
                }  , null);
            }
        }catch(Exception e) {
            logger.error("Exception ", e);
        }
    }

    /**
     * Static synchronized, so only one thread at a time builds and applies a batch. A found app
     * data row means only the photo is updated; otherwise a new raw contact is inserted unless
     * ContactSyncManager already knows the jid. Errors from applyBatch reach the caller, while
     * errors building a photo operation are logged and the rest of the batch still runs.
     */
    @SuppressLint("InlinedApi")
    public static synchronized void syncContact(Context context, int index, FindFriendResult user) throws  Exception {
        String jid = user.getJid();
        String name = user.getName();
        // Matches rows with the app's MIME type and this contact ID, so a non-null result means
        // the contact already has the app's data row.
        FindFriendResult syncedDetail = ContactUtils.getContactSyncDetail(context,user.getContactID());
        ContentResolver resolver = context.getContentResolver();
        if(syncedDetail != null){

            final ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

            /*
             * update the photo of the already synced contact
             */
            try {
                Bitmap bitmap = getUserBitmap(user.getJid());
                if (bitmap != null) {
                    ByteArrayOutputStream image = new ByteArrayOutputStream();
                    // JPEG at quality 100 gives the byte array stored in the Photo.PHOTO column.
                    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, image);
                    // Targets the existing Photo row of the aggregated contact found above; if
                    // that contact has no photo row the update matches no rows and no photo is
                    // added.
                    ops.add(ContentProviderOperation.newUpdate(Data.CONTENT_URI)
                                    .withSelection(Data.CONTACT_ID + " = ? AND " + Data.MIMETYPE
                                            + " = ?",
                                    new String[]{syncedDetail.getContactID(), Photo.CONTENT_ITEM_TYPE})
                                    .withValue(Photo.PHOTO,
                                            image.toByteArray()).build());
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            
            // With no bitmap the list is empty and the batch changes nothing.
            resolver.applyBatch(ContactsContract.AUTHORITY, ops);

        }else {
            // A jid already recorded means an earlier call inserted this contact, so nothing is
            // inserted again even though no app data row was found.
            ContactSynced synced = ContactSyncManager.getInstance().getContactSynced(user.getJid()); // check exist contact
            if (synced == null) {
                ContactName contact = ContactUtils.getContact(context, user.getContactID());
                // Falls back to the search result's name and msisdn when the device has no phone
                // row for that contact ID.
                if (contact == null) {
                    contact = new ContactName(user.getContactID(), user.getName(), user.getMsisdn());
                }

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                // Operation 0 creates the raw contact; every later insert uses
                // withValueBackReference(..., 0) to take its new ID, so this must stay first in
                // the list.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                        .withValue(RawContacts.ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME)
                        .withValue(RawContacts.ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE)
                        .build());
                // The Settings row makes contacts of this account that belong to no group visible.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Settings.CONTENT_URI, true))
                        .withValue(Settings.ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME)
                        .withValue(Settings.ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE)
                        .withValue(Settings.UNGROUPED_VISIBLE, 1)
                        .build());
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                        .withValueBackReference(Data.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                        .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName())
                        .build());

                    /*
                     * Add bitmap to contact
                     */
                try {
                    Bitmap bitmap = getUserBitmap(user.getJid());
                    if (bitmap != null) {
                        ByteArrayOutputStream image = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.JPEG, 100, image);

                        // Only added when a thumbnail was found, so a contact can be created
                        // without a photo.
                        ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                                .withValueBackReference(Photo.RAW_CONTACT_ID, 0)
                                .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                                .withValue(Photo.PHOTO, image.toByteArray())
                                .build());
                    }
                } catch (Exception e) {
                    logger.error("Exception ", e);
                }


                // The number is stored with type TYPE_OTHER.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                        .withValueBackReference(ContactsContract.Data.RAW_CONTACT_ID, 0)
                        .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.NUMBER, contact.getPhoneNumber())
                        .withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                        .withValue(Phone.TYPE, Phone.TYPE_OTHER)
                        .build());

                // Custom row under MimeType.MIME_TYPE: DATA1 jid, DATA2 msisdn, DATA3 name, DATA4
                // status, which ContactUtils.getContactSyncDetail reads back in that order. DATA5
                // is the app name and a label string joined by a space.
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                        .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, MimeType.MIME_TYPE)
                        .withValue(Data.DATA1,StringHelper.getFilteredString(user.getJid()))
                        .withValue(Data.DATA2,StringHelper.getFilteredString(user.getMsisdn()))
                        .withValue(Data.DATA3,StringHelper.getFilteredString(user.getName()))
                        .withValue(Data.DATA4,StringHelper.getFilteredString(user.getStatus()))
                        .withValue(Data.DATA5,context.getString(R.string.app_name)+" "+
                                context.getString(R.string.account_data2))
                        .build());

                ContentProviderResult[] results =   resolver.applyBatch(ContactsContract.AUTHORITY, ops);

                // applyBatch returns one result per operation, so a completed batch here has at
                // least four; the jid is then recorded and later calls for it take the skip path.
                if (results.length > 0) {
                    ContactSyncManager.getInstance().addContactSynced(jid , name);
                }
            }

        }
    }

    /*
     * Get avatar from Cached
     */
    private static Bitmap getUserBitmap(String jid) {
        // A null jid yields no bitmap.
        if (jid == null) {
            return null;
        }
        //small image
        final String key = "thumbs_u_" + jid;
        // Memory cache key is "thumbs_u_" plus the jid.
        Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(key);
        if (bitmap == null) {

            final String filename = FilesUtils.getFilenameProfilePicture(
                    XMPPClientConnection.getInstance().getUserIDfromJID(jid));
            final String path = FilesUtils.getPathProfilePicture();
            // For example a profile directory path, then "thumbs_", then the file name built from
            // the jid's user ID, then ".jpg". The bitmap loaded from disk is scaled to SMALL_SIZE
            // bounds and is not put into the memory cache.
            final String filePath = String.format("%s%s%s%s", path,
                    "thumbs_", filename,
                    ".jpg");
            final File file = new File(filePath);
            if (!file.exists()) {
                bitmap = null;
            } else {
                bitmap = BitmapLoader
                        .loadBitmapEfficient(
                                filePath,
                                BitmapHelper.SMALL_SIZE,
                                BitmapHelper.SMALL_SIZE);
            }

        }
        return bitmap;
    }

    /**
     * Every call in this class passes true, appending caller_is_syncadapter=true so the contacts
     * provider treats the write as coming from the account's sync adapter rather than a user edit.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {

        if (isSyncOperation) {
            // Build a new URI with parameter "caller_is_syncadapter"
            // setToTrue.
            return uri.buildUpon().appendQueryParameter("caller_is_syncadapter", "true").build();
        }
        return uri;
    }
}
