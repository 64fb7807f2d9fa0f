/*
 * Posts each ChattingData to this handler's looper thread, where onMessageUpdate receives it;
 * subclasses or OnMessagePost supply that callback.
 */
package com.milenex.rhmessenger.util.handler;

import android.os.Handler;

import com.milenex.rhmessenger.listener.OnMessagePost;
import com.milenex.rhmessenger.model.ChattingData;

public abstract class ChannelMessageHandler extends Handler implements OnMessagePost {

    public void post(final ChattingData chattingData) {
        post(new Runnable() {
            @Override
            public void run() {
                onMessageUpdate(chattingData);
            }
        });
    }

}
