package com.milenex.rhmessenger.listener;

/**
 * Chat action bar status for the text type live
 *
 */

public interface IRHMChatTypeState {
	
	/**
	 * change the status while updating model
	 * @param typing, true typing / false remove typing
	 */
	public void updateTypingState(boolean typing);
	
}
