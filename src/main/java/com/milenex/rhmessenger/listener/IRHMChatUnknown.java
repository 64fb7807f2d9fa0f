package com.milenex.rhmessenger.listener;

/**
 * A single flag drives the unknown-number state, with no other data.
 */
public interface IRHMChatUnknown {

	/***
	 * 
	 * @param unknown, true unknown, false recognized      
	 */
	public void updateUnknownNumber(boolean unknown);
	
}
