/*
 * Playback control contract for a media item that is identified by getCurrentID.
 */
package com.milenex.rhmessenger.listener;

public interface RHMMediaInterface {

	public void completed();
	
	public void pause();
	
	public void resume();
	
	public void seek(int position);
	
	public void stop();
	
	public String getCurrentID();
}
