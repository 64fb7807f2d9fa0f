package com.milenex.inphochat.listener;

public interface NetworkChangesListener {
    /**
     * aBoolean is boxed and may be null; check it before unboxing.
     */
    void onNetworkChanges(Boolean aBoolean);
}
