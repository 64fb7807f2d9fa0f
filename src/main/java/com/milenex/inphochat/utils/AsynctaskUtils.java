/*
 * Helpers that run an AsyncTask on the platform thread pool and check whether a weakly held task
 * is still active.
 */
package com.milenex.inphochat.utils;

import android.annotation.TargetApi;
import android.os.AsyncTask;
import android.os.Build;

import java.lang.ref.WeakReference;

public class AsynctaskUtils {

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static <T> void executeAsyncTaskParallel(AsyncTask<T, ?, ?> task, T... params) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            task.execute(params);
        } else {
            try {
                task.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    public static <T extends AsyncTask<?, ?, ?>> boolean isAsyncTaskPendingOrRunning(WeakReference<T> object) {
        // False when the reference or its target is gone; otherwise true for PENDING or RUNNING
        // status.
        return object != null && object.get() != null && !object.get().getStatus().equals(AsyncTask.Status.FINISHED);
    }

}
