package com.milenex.rhmessenger.listener;

import com.milenex.rhmessenger.model.ChannelUserData;

/**
 * Adapter callback for subscriber profile page
 * 
 *
 */

public interface IRHMChannelUserBlock {
	
        /**
         * The result flag comes with the channel user the block applied to.
         */
        public void onChannelUserBlockFinish(boolean result, ChannelUserData data);
}
