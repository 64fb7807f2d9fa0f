package com.milenex.inphochat.listener;

public interface NetworkChangesListener {
    /**
     * isConnected is boxed and may be null; check it before unboxing.
     */
    void onNetworkChanges(Boolean isConnected);
}
