package com.milenex.inphochat.listener;

public interface ContactChangeListener {

    /**
     * aBoolean and id are boxed, so either may be null.
     */
    void onContactChangeStatus(Boolean aBoolean);

    void onContactUpdate(Integer id);
}
