/*
 * An AsyncTask base whose publish() exposes the protected publishProgress() so that
 * MessageRecovery can report progress while it runs.
 */
package com.milenex.inphochat.recovery;

import android.os.AsyncTask;

public abstract class MessageRecoverAsync extends AsyncTask<Void, MessageRecoveryProgress, Boolean> {
    public void publish(MessageRecoveryProgress progress){
        publishProgress(progress);
    }
}
