/*
 * Callback that passes a Channel model and its ChannelData together once a subscription changes.
 */
package com.milenex.rhmessenger.listener;

import com.milenex.inphochat.modeldata.Channel;
import com.milenex.rhmessenger.model.ChannelData;

/**
 * Adapter callback for subscriber profile page
 * 
 *
 */

public interface IRHMChannelSubscriptionUpdate {
	
        public void onChannelSubscriptionUpdate(Channel modelChannel, ChannelData channel);
}
