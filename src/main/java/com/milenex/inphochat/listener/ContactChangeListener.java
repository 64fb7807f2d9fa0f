package com.milenex.inphochat.listener;

public interface ContactChangeListener {

    /**
     * isProcessing and id are boxed, so either may be null.
     */
    void onContactChangeStatus(Boolean isProcessing);

    void onContactUpdate(Integer id);
}
