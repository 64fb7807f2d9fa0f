/*
 * Accepts files whose lower-cased name ends in jpg, png, gif or jpeg, for use with File.listFiles.
 */
package com.milenex.inphochat.utils;

import java.io.File;
import java.io.FileFilter;

public class ImageFileFilter implements FileFilter {

    private final String[] okFileExtensions =
            new String[]{"jpg", "png", "gif","jpeg"};

    public boolean accept(File file) {
        for (String extension : okFileExtensions) {
            // Lower-casing first lets "PHOTO.JPG" match as well.
            if (file.getName().toLowerCase().endsWith(extension)) {
                return true;
            }
        }
        return false;
    }

}
