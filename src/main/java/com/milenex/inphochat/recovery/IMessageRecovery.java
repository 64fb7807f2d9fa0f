/*
 * A callback contract for reporting recovery start, tagged progress, errors and stop.
 */
package com.milenex.inphochat.recovery;

public interface IMessageRecovery {
    void onRecoverStart();
    void onRecoverProcessing(int progress, String tag);
    void onRecoverError(String errorTag, String errorMessage);
    void onRecoverStop();
}
