/*
 * Keeps the names shown by the file browser and a cache of reduced bitmaps for the picture files
 * among them. The constructor fills data from FileManager.list, and updateDirectory refills it,
 * clears the cache and the adapter's selections, and restarts a worker thread. The worker walks a
 * copy of the names, decodes each picture, stores it in thumbnails under its name and asks the UI
 * thread to redraw, so TableRow.getView can read the cache. The worker and the UI thread share
 * thumbnails, so every access is inside synchronized (thumbnails). The worker starts only if
 * setShowThumbnails(true) came before setListAdapter or updateDirectory.
 */
package com.milenex.rhmessenger.activity;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.milenex.rhmessenger.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

/**
 * Rows of the file browser: the listing of FileManager's current directory, with thumbnails of
 * pictures made on a background thread.
 */
public class EventHandler {

    /**
     * Target edge in pixels: decodeThumbnail keeps halving the image while both sides would still
     * be at least this large after one more halving.
     */
    private static final int THUMB_SIZE = 64;

    private final FileViewerActivity activity;
    private final FileManager fileManager;
    /**
     * This same list backs TableRow through ArrayAdapter's constructor, so refilling it in place
     * and calling notifyDataSetChanged updates the view without a new adapter.
     */
    private final List<String> data = new ArrayList<String>();
    /**
     * Keyed by the bare entry name, not the full path; the worker writes it and getView reads it.
     */
    private final Map<String, Bitmap> thumbnails = new HashMap<String, Bitmap>();
    private TableRow adapter;
    private int textColor;
    private boolean showThumbnails;
    private boolean multiSelected = false;
    /**
     * Worker of the current listing; startThumbnailThread interrupts the previous one before
     * starting another.
     */
    private Thread thumbnailThread;

    public EventHandler(FileViewerActivity activity, FileManager fileManager) {
        this(activity, fileManager, null);
    }

    public EventHandler(FileViewerActivity activity, FileManager fileManager, String location) {
        this.activity = activity;
        this.fileManager = fileManager;
        // With a location, that full path is pushed onto FileManager's stack and becomes current;
        // otherwise the current directory is listed as it is.
        String path = location != null ? fileManager.getNextDir(location, true) : fileManager.getCurrentDir();
        data.addAll(fileManager.list(path));
    }

    public void setListAdapter(TableRow adapter) {
        this.adapter = adapter;
        // The worker only redraws through the adapter, so it is started once there is one.
        startThumbnailThread();
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
    }

    public void setShowThumbnails(boolean showThumbnails) {
        this.showThumbnails = showThumbnails;
    }

    public boolean isMultiSelected() {
        return multiSelected;
    }

    public String getData(int position) {
        return data.get(position);
    }

    public void updateDirectory(String path) {
        // Cleared and refilled in place, because TableRow holds this very list.
        data.clear();
        data.addAll(fileManager.list(path));
        synchronized (thumbnails) {
            thumbnails.clear();
        }
        if (adapter != null) {
            // Selections are keyed by position, and after a new listing a position names a
            // different entry, so they are dropped.
            adapter.multiPositions.clear();
            adapter.notifyDataSetChanged();
        }
        startThumbnailThread();
    }

    public void stopThumbnailThread() {
        if (thumbnailThread != null) {
            // Interrupt only sets a flag; the worker checks it between files and before storing a
            // bitmap, so a decode already running finishes first.
            thumbnailThread.interrupt();
            thumbnailThread = null;
        }
    }

    private void startThumbnailThread() {
        stopThumbnailThread();
        if (!showThumbnails) {
            return;
        }
        // Directory and names are captured here, so the worker does not read data while the UI
        // thread clears and refills it.
        final String dir = fileManager.getCurrentDir();
        final List<String> names = new ArrayList<String>(data);
        thumbnailThread = new Thread() {
            @Override
            public void run() {
                for (String name : names) {
                    if (isInterrupted()) {
                        return;
                    }
                    // Only files with a picture extension are decoded; folders and other files are
                    // skipped.
                    if (!isPicture(name)) {
                        continue;
                    }
                    Bitmap bitmap = decodeThumbnail(new File(dir, name).getAbsolutePath());
                    // A bitmap decoded after interruption is not stored.
                    if (bitmap != null && !isInterrupted()) {
                        synchronized (thumbnails) {
                            thumbnails.put(name, bitmap);
                        }
                        // notifyDataSetChanged has to run on the UI thread; one redraw is posted
                        // for each decoded picture.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (adapter != null) {
                                    adapter.notifyDataSetChanged();
                                }
                            }
                        });
                    }
                }
            }
        };
        thumbnailThread.start();
    }

    private static boolean isPicture(String name) {
        // Locale.ROOT gives the same lower-casing on every device locale, so ".JPG" and ".PNG"
        // match too.
        String lower = name.toLowerCase(Locale.ROOT);
        return lower.endsWith(".jpg") || lower.endsWith(".jpeg") || lower.endsWith(".png") || lower.endsWith(".gif");
    }

    private static Bitmap decodeThumbnail(String path) {
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This first pass only fills outWidth and outHeight and allocates no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Example: a 1000x800 picture halves to 500x400, 250x200, then 125x100 with sample 8; the
        // next halving (62x50) falls below 64, so the loop stops. If the bounds can't be read, the
        // sizes are negative, sample stays 1 and the second decode returns null.
        while (options.outWidth / (sample * 2) >= THUMB_SIZE && options.outHeight / (sample * 2) >= THUMB_SIZE) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * List adapter over the handler's listing; multi-selected paths are remembered by position.
     */
    public class TableRow extends ArrayAdapter<String> {
        /**
         * Position to path of every selected row; addMultiPosition toggles an entry.
         */
        private final Map<Integer, String> multiPositions = new HashMap<Integer, String>();

        public TableRow() {
            // Shares the outer data list, so the handler's refills show up in this adapter.
            super(activity, R.layout.ui_file_row, data);
        }

        public void addMultiPosition(int position, String path) {
            // A second call for the same position deselects it.
            if (multiPositions.containsKey(position)) {
                multiPositions.remove(position);
            } else {
                multiPositions.put(position, path);
            }
            notifyDataSetChanged();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                // A recycled row is reused as it is; every field is set again below, so nothing of
                // its previous entry remains.
                convertView = LayoutInflater.from(activity).inflate(R.layout.ui_file_row, parent, false);
            }
            String name = data.get(position);
            TextView text = (TextView) convertView.findViewById(R.id.file_row_name);
            ImageView icon = (ImageView) convertView.findViewById(R.id.file_row_icon);
            // Each bind checks the entry against the current directory and marks folders with a
            // trailing slash.
            boolean isDir = new File(fileManager.getCurrentDir(), name).isDirectory();
            text.setText(isDir ? name + "/" : name);
            text.setTextColor(textColor);
            convertView.setSelected(multiPositions.containsKey(position));
            Bitmap thumb;
            synchronized (thumbnails) {
                thumb = showThumbnails ? thumbnails.get(name) : null;
            }
            if (thumb != null) {
                icon.setImageBitmap(thumb);
                icon.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the row takes no room for a missing thumbnail.
                icon.setVisibility(View.GONE);
            }
            return convertView;
        }
    }
}
