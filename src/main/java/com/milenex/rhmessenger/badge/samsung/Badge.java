package com.milenex.rhmessenger.badge.samsung;

import android.content.ContentProviderClient;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.util.Log;

/**
 * One record of the Samsung launcher's badge provider (content://com.sec.badge/apps): the
 * package and activity class an icon belongs to and the count shown on it.
 */
public class Badge implements BadgeColumns {

    private static final String TAG = "Badge";

    private static final Uri CONTENT_URI = Uri.parse("content://com.sec.badge/apps");

    private static final String[] PROJECTION = {ID, PACKAGE, CLASS, BADGE_COUNT};

    public long mId = -1;
    public String mPackage;
    public String mClass;
    public int mBadgeCount;

    /**
     * True when this device has the Samsung badge provider.
     */
    public static boolean isBadgingSupported(Context context) {
        ContentProviderClient client = null;
        try {
            client = context.getContentResolver().acquireContentProviderClient(CONTENT_URI);
            return client != null;
        } catch (Exception e) {
            return false;
        } finally {
            if (client != null) {
                client.release();
            }
        }
    }

    /**
     * The record of this app's package, or null when there is none.
     */
    public static Badge getBadge(Context context) {
        Cursor cursor = null;
        try {
            cursor = context.getContentResolver().query(CONTENT_URI, PROJECTION, PACKAGE + "=?",
                    new String[]{context.getPackageName()}, null);
            if (cursor != null && cursor.moveToFirst()) {
                Badge badge = new Badge();
                badge.mId = cursor.getLong(cursor.getColumnIndex(ID));
                badge.mPackage = cursor.getString(cursor.getColumnIndex(PACKAGE));
                badge.mClass = cursor.getString(cursor.getColumnIndex(CLASS));
                badge.mBadgeCount = cursor.getInt(cursor.getColumnIndex(BADGE_COUNT));
                return badge;
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to read badge", e);
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return null;
    }

    /**
     * Deletes every record the provider lets this app delete.
     */
    public static boolean deleteAllBadges(Context context) {
        try {
            context.getContentResolver().delete(CONTENT_URI, null, null);
            return true;
        } catch (Exception e) {
            Log.d(TAG, "Failed to delete badges", e);
            return false;
        }
    }

    /**
     * Inserts this badge as a new record.
     */
    public void save(Context context) {
        try {
            Uri uri = context.getContentResolver().insert(CONTENT_URI, toContentValues());
            if (uri != null) {
                mId = ContentUris.parseId(uri);
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to save badge", e);
        }
    }

    /**
     * Writes this badge over its record (the one read by getBadge).
     */
    public void update(Context context) {
        try {
            ContentResolver resolver = context.getContentResolver();
            resolver.update(CONTENT_URI, toContentValues(), ID + "=?", new String[]{String.valueOf(mId)});
        } catch (Exception e) {
            Log.d(TAG, "Failed to update badge", e);
        }
    }

    private ContentValues toContentValues() {
        ContentValues values = new ContentValues();
        values.put(PACKAGE, mPackage);
        values.put(CLASS, mClass);
        values.put(BADGE_COUNT, mBadgeCount);
        return values;
    }
}
