/*
 * Keeps a stack of entered directories whose top is the current one, and lists a directory's entry
 * names in the chosen order. The stack starts with the external storage root; getNextDir pushes,
 * while getPreviousDir pops or, with a single entry left, replaces it with its parent so the user
 * can go above the start folder. list splits the entries into folders and plain files, sorts each
 * group with the comparator sortType picks, and returns the folder names first.
 */
package com.milenex.rhmessenger.activity;

import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

/**
 * Current directory of the file browser and the listing of it. Sort types: 1 by name, 2 by
 * extension, 3 by size, 4 by date; folders come before files.
 */
public class FileManager {

    /**
     * Case-insensitive name order; the other comparators fall back to it on ties, so equal keys
     * still give a fixed order.
     */
    public static final Comparator<File> alph = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            return a.getName().toLowerCase(Locale.ROOT).compareTo(b.getName().toLowerCase(Locale.ROOT));
        }
    };

    /**
     * A name without a dot has the empty extension, which sorts before every other extension.
     */
    public final Comparator<File> type = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            int result = extension(a).compareTo(extension(b));
            return result != 0 ? result : alph.compare(a, b);
        }
    };

    /**
     * Smallest first.
     */
    public final Comparator<File> size = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            int result = Long.compare(a.length(), b.length());
            return result != 0 ? result : alph.compare(a, b);
        }
    };

    public final Comparator<File> date = new Comparator<File>() {
        @Override
        public int compare(File a, File b) {
            // Arguments are swapped, so the newest entry comes first.
            int result = Long.compare(b.lastModified(), a.lastModified());
            return result != 0 ? result : alph.compare(a, b);
        }
    };

    /**
     * Holds at least one entry: the constructor adds one and getPreviousDir removes only while
     * more than one remains, which getCurrentDir relies on.
     */
    private final List<String> pathStack = new ArrayList<String>();
    private boolean showHiddenFiles = false;
    /**
     * Any value other than 2, 3 or 4 falls back to name order in list.
     */
    private int sortType = 1;

    public FileManager() {
        pathStack.add(Environment.getExternalStorageDirectory().getAbsolutePath());
    }

    public void setShowHiddenFiles(boolean showHiddenFiles) {
        this.showHiddenFiles = showHiddenFiles;
    }

    public void setSortType(int sortType) {
        this.sortType = sortType;
    }

    public String getCurrentDir() {
        return pathStack.get(pathStack.size() - 1);
    }

    /**
     * Goes up one level and returns the new current directory.
     */
    public String getPreviousDir() {
        if (pathStack.size() > 1) {
            pathStack.remove(pathStack.size() - 1);
        } else {
            // At the filesystem root getParentFile is null and the current directory stays as it
            // is.
            File parent = new File(getCurrentDir()).getParentFile();
            if (parent != null) {
                pathStack.set(0, parent.getAbsolutePath());
            }
        }
        return getCurrentDir();
    }

    /**
     * Enters a folder: a name inside the current directory, or a full path when isFullPath is
     * set. Returns the new current directory.
     */
    public String getNextDir(String path, boolean isFullPath) {
        // A name is resolved against the current directory; a full path is pushed as given,
        // without checking that it exists.
        String next = isFullPath ? path : new File(getCurrentDir(), path).getAbsolutePath();
        // Entering the current directory again pushes nothing, so one step back still leaves it.
        if (!next.equals(getCurrentDir())) {
            pathStack.add(next);
        }
        return getCurrentDir();
    }

    /**
     * Names of the entries of a directory, folders first, each group in the chosen order.
     */
    List<String> list(String path) {
        // listFiles gives null for a missing or unreadable path, and the result is then an empty
        // list.
        File[] files = new File(path).listFiles();
        List<File> dirs = new ArrayList<File>();
        List<File> plain = new ArrayList<File>();
        if (files != null) {
            for (File file : files) {
                // Names starting with a dot count as hidden.
                if (!showHiddenFiles && file.getName().startsWith(".")) {
                    continue;
                }
                (file.isDirectory() ? dirs : plain).add(file);
            }
        }
        Comparator<File> comparator = sortType == 2 ? type : sortType == 3 ? size : sortType == 4 ? date : alph;
        File[] sortedDirs = dirs.toArray(new File[0]);
        File[] sortedFiles = plain.toArray(new File[0]);
        // Under size sort the folders are put in name order; the other sort types use the same
        // comparator for both groups.
        Arrays.sort(sortedDirs, sortType == 3 ? alph : comparator);
        Arrays.sort(sortedFiles, comparator);
        List<String> names = new ArrayList<String>();
        for (File dir : sortedDirs) {
            names.add(dir.getName());
        }
        for (File file : sortedFiles) {
            names.add(file.getName());
        }
        return names;
    }

    private static String extension(File file) {
        String name = file.getName();
        int dot = name.lastIndexOf('.');
        // Text after the last dot, lower-cased: "a.tar.GZ" gives "gz", while "Makefile" and a name
        // ending in a dot give "".
        return dot < 0 ? "" : name.substring(dot + 1).toLowerCase(Locale.ROOT);
    }
}
