package com.milenex.rhmessenger.listener;

/**
 * change option menu common
 * 
 *
 */

public interface IRHMChatBlock {
	
	/***
	 * 
	 * @param block, true block / false unblock
	 * 
	 */
	public void updateBlock(boolean block);
	
}
