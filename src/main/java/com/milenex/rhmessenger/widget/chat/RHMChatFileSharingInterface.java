package com.milenex.rhmessenger.widget.chat;

/**
 * This is base interface for the files sending
 */
public interface RHMChatFileSharingInterface extends RHMChatDefaultInterface {
    /**
     * Upload progress is reported as an int percentage, with separate calls for failure and
     * finish.
     */
    void updateUploadPercentage(int percentage);
    void updateUploadFailed();
    void updateUploadFinish();
}
