/*
 * Finds and interrupts live threads by name, matching names case-insensitively against a snapshot
 * of all threads from Thread.getAllStackTraces. Stopping is handed to a helper thread named
 * "stopThreadByID" plus the target name. A second stop request for the same target is skipped
 * while such a helper is still alive. deleteThreadBroadcast looks up a pending upload by path and
 * user and stops the thread named after its upload ID.
 */
package com.milenex.inphochat.utils;

import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.modeldata.TempUpload;

import java.text.MessageFormat;
import java.util.Set;

public class ThreadDetection {

    private static final Logger logger = LoggerFactory.getLogger(ThreadDetection.class);
    private static final ThreadDetection instance = new ThreadDetection();

    private ThreadDetection() {}

    public static ThreadDetection getInstance() {
        return instance;
    }

    public boolean isThreadExist(String threadName) {
        boolean result = false;

        // The key set is copied to an array so the loop works on a fixed snapshot; threads started
        // afterwards are not seen.
        Set <Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] items = threadSet.toArray(new Thread[threadSet.size()]);
        for (int i = 0; i < items.length; i++) {
            Thread t = items[i];
            if (t.getName().equalsIgnoreCase(threadName)) {
                result = true;
                break;
            }

        }
        return result;
    }

    public void stopThreadByID(final String threadName) {

        Log.d("Stopping thread", threadName);
        if (!isThreadExist(MessageFormat.format("stopThreadByID{0}", threadName))) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    interrupt(threadName);
                }
            };

            Thread thread = new Thread(runnable);
            thread.setName(MessageFormat.format("stopThreadByID{0}", threadName));
            thread.start();
        }
    }

    /**
     * Unlike isThreadExist, this does not stop at the first match, so every thread with that name
     * is interrupted. Interrupting only sets the flag, and the target must check it to end.
     */
    public synchronized void interrupt(String threadID) {
        Set <Thread> threadSet = Thread.getAllStackTraces().keySet();
        Thread[] items = threadSet.toArray(new Thread[threadSet.size()]);
        for (Thread thread : items) {
            if (thread.getName().equalsIgnoreCase(threadID)) {
                thread.interrupt();
            }
        }
    }

    public void deleteThreadBroadcast(String singleroutePath, String userJID) throws InphoChatException {
        try {
            TempUpload tempUpload = TempUploadRepository.getInstance().getTempUploadFromPath(singleroutePath, userJID);
            if (tempUpload != null) {
                stopThreadByID(tempUpload.getTempUploadID());
            }
        } catch (Exception ex) {
            throw new InphoChatException("Exception when deleting thread from temp upload", ex);
        }
    }
}
