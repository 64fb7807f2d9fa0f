package com.milenex.rhmessenger.listener;

import com.milenex.rhmessenger.model.ChattingData;

/**
 *
 * Basic callback adapter to app
 */

public interface OnMessagePost {

    /**
     * The callback carries the ChattingData of the message that was updated.
     */
    public void onMessageUpdate(ChattingData data);
}
