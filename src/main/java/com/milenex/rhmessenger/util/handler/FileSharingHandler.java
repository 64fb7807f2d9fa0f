/*
 * A process-wide singleton that relays upload and download progress broadcasts from
 * LocalBroadcastManager to one IRHMFileSharing listener. A screen picks which streams to hear with
 * registerReceiver and sets the listener with listenFileSharing. Each incoming intent is unpacked
 * into single values or into parallel arrays (the "oneshot" form), then forwarded through
 * synchronized update methods that skip the call when no listener is alive. registerReceiver
 * begins by unregistering, and unregistering clears the listener, so listenFileSharing must be
 * called after registerReceiver or no updates are delivered.
 */
package com.milenex.rhmessenger.util.handler;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.UploadService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.listener.IRHMFileSharing;

import java.lang.ref.WeakReference;

/**
 * @purpose get reference from Uploading and Downloading thread. Register broadcast receivers
 * to gather information from service. Update UI from IRHMFileSharing
 */

public class FileSharingHandler {

    /**
     * Created eagerly, with a private constructor, so every caller shares the flags and listener
     * below.
     */
    private static final FileSharingHandler instance = new FileSharingHandler();
    private static final Logger logger = LoggerFactory.getLogger(FileSharingHandler.class);
    /**
     * These flags record which receivers this instance registered, so unregisterReceiver touches
     * only those and can safely be called again.
     */
    private boolean mDownloadRegistered;
    private boolean mUploadRegistered;
    /**
     * Held weakly so the handler does not keep a closed screen alive. It is null before
     * listenFileSharing and after unregisterReceiver, and get() may return null once the listener
     * is collected; every update checks both cases.
     */
    private WeakReference<IRHMFileSharing> fileSharingRef;

    private FileSharingHandler() {
    }

    public static FileSharingHandler getInstance() {
        return instance;
    }

    /**
     * @param fileSharing
     *
     * @purpose generate references
     */
    public void listenFileSharing(IRHMFileSharing fileSharing) {
        // Using weak reference to avoid memory leaks
        this.fileSharingRef = new WeakReference<IRHMFileSharing>(fileSharing);
    }

    /**
     * @purpose Register both Download and Upload receivers.
     */
    public void registerReceiver(boolean isDownload, boolean isUpload) {
        // Clears any earlier registration first, so repeated calls never register a receiver
        // twice. This also drops the listener, which is why listenFileSharing has to come
        // afterwards.
        unregisterReceiver();

        if (isDownload) {
            // Downloads listen only for progress, while uploads below also listen for the finish
            // action.
            IntentFilter intentToReceiveFilter = new IntentFilter();
            intentToReceiveFilter.addAction(DownloadService.PROGRESS_UPDATE_ACTION);
            // The application context from ContextUtils is used for both register and unregister,
            // so both reach the same LocalBroadcastManager whichever screen calls them.
            LocalBroadcastManager.getInstance(ContextUtils.getContext()).registerReceiver(mDownloadingProgressReceiver, intentToReceiveFilter);
            mDownloadRegistered = true;
        }

        if (isUpload) {
            IntentFilter intentToUploadFilter = new IntentFilter();
            intentToUploadFilter.addAction(UploadService.PROGRESS_UPDATE_ACTION);
            intentToUploadFilter.addAction(UploadService.PROGRESS_FINISH_ACTION);
            LocalBroadcastManager.getInstance(ContextUtils.getContext()).registerReceiver(mUploadingProgressReceiver, intentToUploadFilter);
            mUploadRegistered = true;
        }
    }

    /**
     *
     * @purpose unregister receivers
     *
     */
    public void unregisterReceiver() {
        if (mDownloadRegistered) {
            LocalBroadcastManager.getInstance(ContextUtils.getContext()).unregisterReceiver(mDownloadingProgressReceiver);
            mDownloadRegistered = false;
        }

        if (mUploadRegistered) {
            LocalBroadcastManager.getInstance(ContextUtils.getContext()).unregisterReceiver(mUploadingProgressReceiver);
            mUploadRegistered = false;
        }

        // Detaching the listener here means a stray broadcast after unregistering reaches no
        // screen.
        this.fileSharingRef = null;
    }

    /**
     * @param id
     * @param progress
     * @param jid
     * @param typeM
     * @param msgID
     * @param isBroadcast
     * @purpose Update info from Uploading thread
     */
    private synchronized void onUploadProgressUpdateOneShot(String[] id, int[] progress, int[] typeM, String[] jid, String[] msgID, boolean[] isBroadcast) {
        // The arrays are parallel, so element i of each describes one transfer, and id.length
        // drives the loop. If any array is null or shorter, the exception is caught and logged
        // here, and earlier entries stay delivered. For example, with 3 ids and 2 progress values,
        // two updates go out and the third index throws.
        try {
            for (int i = 0; i < id.length; i++) {
                onUploadProgressUpdate(id[i], progress[i], typeM[i], jid[i], msgID[i], isBroadcast[i]);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in updating bulk view", e);
        }
    }

    /**
     * @param id
     * @param progress
     * @param jid
     * @param typeM
     * @param msgID
     * @param isBroadcast
     * @purpose Update info from Uploading thread
     */
    private synchronized void onUploadProgressUpdate(String id, int progress, int typeM, String jid, String msgID, boolean isBroadcast) {
        // Calls are skipped when there is no listener or it has been collected. A listener
        // exception is logged and not rethrown, so the receiver keeps working.
        if (fileSharingRef != null && fileSharingRef.get() != null) {
            try {
                fileSharingRef.get().updateUploadProgress(id, progress, jid, typeM, msgID, isBroadcast);
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception in updating single view", e);
            }
        }
    }

    /**
     * @param id
     * @param jid
     * @param groupJid
     * @param isBroadcast
     * @param resultUrl
     * @param typeMessage
     * @purpose Update info from Uploading thread
     */
    private synchronized void onFinishUpdate(String id, String jid, String groupJid, boolean isBroadcast, String resultUrl, String typeMessage) {
        if (fileSharingRef != null && fileSharingRef.get() != null) {
            try {
                // Forwards a completed upload, passing the result URL and the tag sent by the
                // service as typeMessage.
                fileSharingRef.get().updateUploadFinish(id, jid, groupJid, isBroadcast, resultUrl, typeMessage);
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception in updating single view", e);
            }
        }
    }

    /**
     * @param id
     * @param progress
     * @param jid
     * @param typeM
     * @param msgID
     * @purpose Update info from Downloading thread
     */
    private synchronized void onDownloadProgressUpdateOneShot(String[] id, int[] progress, boolean[] typeM, String[] jid, String[] msgID) {
        // Same parallel-array rule as the upload batch, but here the status values are booleans
        // rather than ints.
        try {
            for (int i = 0; i < id.length; i++) {
                onDownloadProgressUpdate(id[i], progress[i], typeM[i], jid[i], msgID[i]);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in updating bulk view", e);
        }
    }

    /**
     * @param id
     * @param progress
     * @param jid
     * @param typeM
     * @param msgID
     * @purpose Update info from Downloading thread
     */
    private synchronized void onDownloadProgressUpdate(String id, int progress, boolean typeM, String jid, String msgID) {
        if (fileSharingRef != null && fileSharingRef.get() != null) {
            try {
                // Download status arrives as a boolean, unlike the int status used for uploads.
                fileSharingRef.get().updateDownloadProgress(id, progress, jid, typeM, msgID);
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception in updating single view", e);
            }
        }
    }

    /**
     * @purpose Will receive data from Uploading Service including Multicasting.
     */
    private final BroadcastReceiver mUploadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Extra keys map as follows: "status" gives typeM, "from" gives the jid, and
            // "groupJID" gives the value forwarded as msgID.
            if (intent.getAction().equals(UploadService.PROGRESS_UPDATE_ACTION)) {
                // The "oneshot" flag chooses between array and scalar extras, so the sender must
                // use matching extra types or the getters return null.
                boolean isOneShot = intent.getBooleanExtra("oneshot", false);
                if (isOneShot) {
                    String[] id = intent.getStringArrayExtra("id");
                    int[] progress = intent.getIntArrayExtra("progress");
                    int[] typeM = intent.getIntArrayExtra("status");
                    String[] jid = intent.getStringArrayExtra("from");
                    String[] msgID = intent.getStringArrayExtra("groupJID");
                    boolean[] isBroadcast = intent.getBooleanArrayExtra("broadcast");
                    onUploadProgressUpdateOneShot(id, progress, typeM, jid, msgID, isBroadcast);
                } else {
                    String id = intent.getStringExtra("id");
                    // A missing progress defaults to -1 and a missing status to 0, and both are
                    // forwarded unchanged.
                    int progress = intent.getIntExtra("progress", -1);
                    int typeM = intent.getIntExtra("status", 0);
                    String jid = intent.getStringExtra("from");
                    String msgID = intent.getStringExtra("groupJID");
                    boolean isBroadcast = intent.getBooleanExtra("broadcast", false);
                    onUploadProgressUpdate(id, progress, typeM, jid, msgID, isBroadcast);
                }
            } else if (intent.getAction().equals(UploadService.PROGRESS_FINISH_ACTION)) {
                String id = intent.getStringExtra("id");
                String jid = intent.getStringExtra("from");
                String groupJid = intent.getStringExtra("groupJID");
                boolean isBroadcast = intent.getBooleanExtra("broadcast", false);
                // Finish intents without isFinished set to true are ignored. For forwarded ones,
                // "groupJID" here is passed as groupJid, not as a message id.
                boolean finished = intent.getBooleanExtra("isFinished", false);
                String resultUrl = intent.getStringExtra("resultURL");
                String tagUpload = intent.getStringExtra("tagUpload");
                if (finished)
                    onFinishUpdate(id, jid, groupJid, isBroadcast, resultUrl, tagUpload);
            }
        }
    };

    /**
     * @purpose Will receive data from Downloading Service including Multicasting.
     */
    private final BroadcastReceiver mDownloadingProgressReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(DownloadService.PROGRESS_UPDATE_ACTION)) {
                // Same oneshot split as for uploads. Intents with any other action are ignored.
                boolean isOneShot = intent.getBooleanExtra("oneshot", false);
                if (isOneShot) {
                    String[] id = intent.getStringArrayExtra("id");
                    int[] progress = intent.getIntArrayExtra("progress");
                    boolean[] typeM = intent.getBooleanArrayExtra("status");
                    String[] jid = intent.getStringArrayExtra("from");
                    String[] msgID = intent.getStringArrayExtra("groupJID");
                    onDownloadProgressUpdateOneShot(id, progress, typeM, jid, msgID);
                } else {
                    String id = intent.getStringExtra("id");
                    int progress = intent.getIntExtra("progress", -1);
                    boolean typeM = intent.getBooleanExtra("status", false);
                    String jid = intent.getStringExtra("from");
                    String msgID = intent.getStringExtra("groupJID");
                    onDownloadProgressUpdate(id, progress, typeM, jid, msgID);
                }
            }
        }
    };
}
