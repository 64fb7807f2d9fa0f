/*
 * Runs a single check that closes the authentication service connection when the screen is off, or
 * when the app is not in the foreground and the pending task queue is empty. checkBackground is
 * the entry point. It names the shared static task "BackgroundTask" and hands it to
 * BackgroundUtils, but only when ThreadDetection reports no thread with that name.
 */
package com.milenex.inphochat.activity;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.ScreenOnOffChecker;
import com.milenex.inphochat.utils.ThreadDetection;

public class Foreground{


    private final static Logger logger = LoggerFactory.getLogger(Foreground.class);

    /**
     * A single static Thread object, created once per class load and passed to the executor as the
     * check's runnable.
     */
    private final static Thread backgroundTask = new Thread(new Runnable() {

        @Override
        public void run() {


            // The lock is on the anonymous Runnable itself, so overlapping runs of this check
            // execute one at a time.
            synchronized (this) {
                boolean background = !ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext());
                boolean hasPendingTasks = !QueuePendingTask.getInstance().isEmpty();

                logger.info("\n[Background] Check Background Running : "
                        + "\n[Background] isBackground \t\t: "
                        + background + "\n[Background] Query list isEmpty  : "
                        + hasPendingTasks);


                boolean isScreenOn = ScreenOnOffChecker.getInstance().isScreenOn();

                // Close the connection when the screen is off, or when in background with no pending tasks
                if (!isScreenOn || (background && !hasPendingTasks)) {
                    RHMAuthenticationService.getInstance().forceClose();

                }
            }
        }
    });

    public static void checkBackground()
    {
        try {
            // This guard depends on the name set on the next line; changing either string breaks
            // the duplicate check.
            if (!ThreadDetection.getInstance().isThreadExist("BackgroundTask")) {
                backgroundTask.setName("BackgroundTask");
                BackgroundUtils.getInstance().execute(backgroundTask);
            }
        } catch (Exception ex)
        {
            logger.error("Exception in initilize background task", ex);
        }
    }
}
