/*
 * Holds one public, non-final static MIME type string for content items, shared by callers.
 */
package com.milenex.mime;

public class MimeType {
    public static String MIME_TYPE = "vnd.android.cursor.item/vnd.milenex.rhmessenger.profile";
}
