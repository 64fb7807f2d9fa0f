/*
 * Shadows MediaScannerConnection and fakes the media store so that a path put in, or scanned, gets
 * a content URI whose query returns that path in _data. add and scanFile append to one static list
 * of paths, and the nested Store provider answers queries from that list. The numeric last segment
 * of a URI is the path's 1-based position in the list, whatever base URI it was built on.
 */
package com.milenex.testsupport;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.provider.MediaStore;

import org.robolectric.Robolectric;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/**
 * The device's media store (what the gallery answers a pick from) and, as a shadow, its media scanner:
 * a file put in or scanned gets a content URI whose _data is its path.
 */
@Implements(MediaScannerConnection.class)
public class MediaFiles {
    /**
     * Shared by every base URI: the path at index i is served as id i + 1, so image and audio ids
     * never collide.
     */
    private static final List<String> PATHS = new ArrayList<String>();

    /** Puts the file into the media store; returns its content URI under base (e.g. MediaStore.Images.Media.EXTERNAL_CONTENT_URI). */
    public static Uri add(Uri base, String path) {
        // Registered on each call so that a query through the current application's resolver
        // reaches Store.
        Robolectric.setupContentProvider(Store.class, MediaStore.AUTHORITY);
        PATHS.add(path);
        // The id is the list size after the add, so the first path gets 1. For example, a second
        // add under the images base gives .../images/media/2.
        return base.buildUpon().appendPath(String.valueOf(PATHS.size())).build();
    }

    @Implementation
    protected static void scanFile(Context context, String[] paths, String[] mimeTypes,
                                   MediaScannerConnection.OnScanCompletedListener callback) {
        for (String path : paths) {
            // Scanned files are always filed under the audio base, and the callback gets that URI.
            Uri uri = add(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, path);
            if (callback != null) {
                callback.onScanCompleted(path, uri);
            }
        }
    }

    public static class Store extends ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.MediaColumns.DATA});
            // A last segment that is not a number throws NumberFormatException here.
            int id = Integer.parseInt(uri.getLastPathSegment());
            // An id outside 1..size gives an empty cursor. The base, projection and selection are
            // ignored, so any URI ending in the same number returns the same path.
            if (id >= 1 && id <= PATHS.size()) {
                cursor.addRow(new Object[]{PATHS.get(id - 1)});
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
}
