/*
 * Holds one shared byte buffer for audio samples: createBuffer allocates it, getBuffer returns it,
 * and stop sets it back to null.
 */
package com.milenex.rhmessenger.audio;

public class AudioRecordData {
	
	private static final AudioRecordData instace = new AudioRecordData();
	private byte[] buffer;
	
	private AudioRecordData(){}
	
	public static AudioRecordData getInstace() {
		return instace;
	}
	
	public void createBuffer(int bufferSize) {
		buffer = new byte[bufferSize];
	}
	
	public byte[] getBuffer() {
		return buffer;
	}

	public void stop() {
		buffer = null;
	}
	
}
