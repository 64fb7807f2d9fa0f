/*
 * Copies matched friends into the device's contacts under the app's own account, on a background
 * thread. run detaches the contact-change observer and then calls addRegisterSyncContactBulk. That
 * method makes sure the account exists and calls getOperation once per friend. getOperation builds
 * the inserts for one raw contact (name, optional photo, phone and a custom data row) and applies
 * them at once. The observer is attached again afterwards, so these writes do not start another
 * sync.
 */
package com.milenex.sync.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerCallback;
import android.accounts.AccountManagerFuture;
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
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.mime.MimeType;
import com.milenex.sync.contact.model.AccountGeneral;
import com.milenex.sync.contact.model.ContactName;
import com.milenex.sync.contact.model.FindFriendResult;

import java.io.ByteArrayOutputStream;
import java.util.ArrayList;
import java.util.List;

public class ContactSyncTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(ContactSyncTask.class);

    private Context context;
    /**
     * Friends to write. If null or empty, run does nothing.
     */
    private List<FindFriendResult> findFriendResults;

    public ContactSyncTask(Context context, List<FindFriendResult> findFriendResults) {
        this.context = context;
        this.findFriendResults = findFriendResults;
    }

    @Override
    public void run() {

        if (findFriendResults != null && findFriendResults.size() > 0) {
            logger.info("[SyncContact] start sync contact list with size : " + findFriendResults.size());

            // Detaching first keeps ContactChangesDetector from reacting to the contacts this task
            // inserts, and register attaches it again at the end. Both calls do nothing if the
            // state already matches.
            ContactChangesManager.getInstance().unregister();

            addRegisterSyncContactBulk();

            ContactChangesManager.getInstance().register();

            logger.info("[SyncContact] finish sync contact list");

        }
    }


    /**
     * Deletes every raw contact of the app's account type in one provider call. Errors are logged,
     * not thrown.
     */
    private synchronized void removeAll() {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.delete(ContactsContract.RawContacts.CONTENT_URI, ContactsContract.RawContacts.ACCOUNT_TYPE + " = ?", new String[]{AccountGeneral.ACCOUNT_TYPE});
        } catch (Exception e) {
            logger.error("Exception ", e);
        }
    }


    /**
     * Removes stale accounts of the type and then asks AccountManager to add one; the result only
     * goes to the log. context must be an Activity because it is cast for addAccount; otherwise
     * the ClassCastException reaches the caller.
     */
    private static void addNewAccount(Context context, String accountType, String authTokenType) {


        Account[] accounts = AccountManager.get(context).getAccountsByType(accountType);
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                // Only accounts of the app's type whose name differs from ACCOUNT_NAME are
                // removed, so one already named ACCOUNT_NAME stays. addAccount is still called
                // after this loop.
                if (account != null && account.name != null && account.type != null && account.type.equalsIgnoreCase(AccountGeneral.ACCOUNT_TYPE) && !account.name.equals(AccountGeneral.ACCOUNT_NAME)) {
                    AccountManager.get(context).removeAccount(account, null, null);
                }
            }
        }

        AccountManager.get(context).addAccount(accountType, authTokenType, null, null, (Activity) context, new AccountManagerCallback<Bundle>() {
            @Override
            public void run(AccountManagerFuture<Bundle> future) {
                try {
                    Bundle bnd = future.getResult();
                    Log.i("SYNC", "Account was created with Bundle : " + bnd);
                } catch (Exception e) {
                    logger.error("Exception ", e);
                }
            }
        }, null);
    }

    /**
     * Builds and applies the insert batch for one friend and returns its operations. syncedCount
     * is used only in the log. Exceptions from applyBatch propagate to the caller.
     */
    private synchronized ArrayList<ContentProviderOperation> getOperation(int syncedCount, FindFriendResult findFriendResult) throws Exception {


        // Uses the name and number of the device contact with this ID. If there is none, it falls
        // back to the friend's own name and msisdn.
        ContactName contact = ContactUtils.getContact(context, findFriendResult.getContactID());
        if (contact == null) {
            contact = new ContactName(findFriendResult.getContactID(), findFriendResult.getName(), findFriendResult.getMsisdn());
        }

        ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

        // This raw-contact insert must stay first. Every data row below back-references index 0 to
        // get the new raw contact's ID, which works because each friend's batch is applied
        // separately.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(RawContacts.CONTENT_URI, true))
                .withValue(RawContacts.ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME)
                .withValue(RawContacts.ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE)
                .build());

        // OP contact settings
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(ContactsContract.Settings.CONTENT_URI, true))
                .withValue(ContactsContract.Settings.ACCOUNT_NAME, AccountGeneral.ACCOUNT_NAME)
                .withValue(ContactsContract.Settings.ACCOUNT_TYPE, AccountGeneral.ACCOUNT_TYPE)
                .withValue(ContactsContract.Settings.UNGROUPED_VISIBLE, 1)
                .build());

        // OP name
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(StructuredName.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
                .withValue(StructuredName.DISPLAY_NAME, contact.getDisplayName()).build());

        // A photo that fails to load or compress is logged and left out, and the contact is still
        // written.
        try {

            Bitmap bitmap = getUserBitmap(findFriendResult.getJid());
            if (bitmap != null) {
                ByteArrayOutputStream image = new ByteArrayOutputStream();
                // The thumbnail is encoded as JPEG at quality 100, and those bytes become the
                // photo row.
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, image);

                // OP photo
                ops.add(ContentProviderOperation.newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                        .withValueBackReference(Photo.RAW_CONTACT_ID, 0)
                        .withValue(Data.MIMETYPE, Photo.CONTENT_ITEM_TYPE)
                        .withValue(Photo.PHOTO, image.toByteArray())
                        .build());

            }


        } catch (Exception e) {
            logger.error("Exception ", e);
        }

        // OP phone
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                .withValueBackReference(Phone.RAW_CONTACT_ID, 0)
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(Phone.NUMBER, contact.getPhoneNumber())
                .withValue(ContactsContract.Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
                .withValue(ContactsContract.Data.DATA2, ContactsContract.CommonDataKinds.Phone.TYPE_OTHER)
                .build());


        // Adds a custom row under MimeType.MIME_TYPE for this raw contact. It holds the filtered
        // jid, msisdn, name and status in DATA1 to DATA4.
        ops.add(ContentProviderOperation
                .newInsert(addCallerIsSyncAdapterParameter(Data.CONTENT_URI, true))
                .withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
                .withValue(Data.MIMETYPE, MimeType.MIME_TYPE)
                .withValue(Data.DATA1, StringHelper.getFilteredString(findFriendResult.getJid()))
                .withValue(Data.DATA2, StringHelper.getFilteredString(findFriendResult.getMsisdn()))
                .withValue(Data.DATA3, StringHelper.getFilteredString(findFriendResult.getName()))
                .withValue(Data.DATA4, StringHelper.getFilteredString(findFriendResult.getStatus()))
                .build());


        // Applies this friend's operations as one batch; the result array has one entry per
        // operation.
        ContentProviderResult[] results = context.getContentResolver().applyBatch(ContactsContract.AUTHORITY, ops);
        logger.info("\n[Sync Contact]====================|" + syncedCount + "|=========================\n[Sync Contact]Contact Name : " + contact.getDisplayName() + "\n[Sync Contact]Phone Number : " + contact.getPhoneNumber() + "\n[Sync Contact]Operations   : " + ops.size() + "\n[Sync Contact]Result       : " + results.length + "\n[Sync Contact]=================================================");

        return ops;
    }

    /**
     * Ensures the account exists, then writes each friend in list order. An exception from
     * addNewAccount reaches the outer catch and skips all friends. One from getOperation skips
     * only that friend.
     */
    private synchronized void addRegisterSyncContactBulk() {
        if (findFriendResults != null && findFriendResults.size() > 0) {
            try {

                addNewAccount(context, AccountGeneral.ACCOUNT_TYPE, "Full access");

                ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();
                int syncedCount = 0;
                for (FindFriendResult findFriendResult : findFriendResults) {
                    try {
                        ArrayList<ContentProviderOperation> tempOps = getOperation(syncedCount, findFriendResult);
                        // syncedCount advances only after a success, so it counts earlier
                        // successes. For example, with three friends where the second throws, the
                        // log numbers them 0 and 1.
                        syncedCount++;
                        ops.addAll(tempOps);
                    } catch (Exception e) {
                        logger.error("Exception ", e);
                    }
                }


            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    /**
     * Returns the friend's small profile thumbnail, or null when jid is null or no image is found.
     */
    private Bitmap getUserBitmap(String jid) {

        if (jid == null) {
            return null;
        }

        Bitmap imageBitmap = null;

        // The memory cache is checked first, under thumbs_u_ plus the jid. Only a miss falls back
        // to the file on disk.
        String capturedKey = "thumbs_u_" + jid;
        imageBitmap = BitmapCache.getInstance().getBitmapFromMemCache(capturedKey);

        if (imageBitmap == null) {
            String filename = FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance().getUserIDfromJID(jid));

            String pathProfilePicture = FilesUtils.getPathProfilePicture();
            // Joins the picture folder, the prefix thumbs_, the derived name and .jpg. For
            // example, folder /p/ and name x give /p/thumbs_x.jpg.
            filename = String.format("%s%s%s%s", pathProfilePicture, "thumbs_", filename, ".jpg");
            imageBitmap = BitmapLoader.loadBitmapEfficient(filename, BitmapHelper.SMALL_SIZE, BitmapHelper.SMALL_SIZE);
        }

        return imageBitmap;
    }

    /**
     * When isSyncOperation is set, adds caller_is_syncadapter=true so the provider treats the
     * write as coming from the account's sync adapter. Every call here passes true.
     */
    private static Uri addCallerIsSyncAdapterParameter(Uri uri, boolean isSyncOperation) {
        if (isSyncOperation) {
            return uri.buildUpon()
                    .appendQueryParameter(ContactsContract.CALLER_IS_SYNCADAPTER, "true")
                    .build();
        }
        return uri;
    }


}
