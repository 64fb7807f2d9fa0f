package com.milenex.rhmessenger.listener;

/**
 * 
 * Homogeneous chat listener for play, pause and seek to play media such as audio or video.
 *
 */

public interface RHMMediaChatInterface {

	/**
	 * Every call names its media by id. RHMMediaInterface instead reports its id through
	 * getCurrentID.
	 */
	public void completeAudio(String mediaId);
	
	public void seekAudio(String mediaId, int userdata);
	
	public void stopAudio(String mediaId);
}
