/*
 * Relays audio seek, complete and stop events to whichever RHMMediaChatInterface was registered
 * last, holding it only through a weak reference so a registered screen can still be
 * garbage-collected. The singleton implements the same interface, so callers can hold it and call
 * it directly; when no target is set or it has been collected, each call is dropped silently.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.rhmessenger.listener.RHMMediaChatInterface;

import java.lang.ref.WeakReference;

public class AudioListenerManager implements RHMMediaChatInterface {

	private final static AudioListenerManager instance = new AudioListenerManager();
	public WeakReference<RHMMediaChatInterface> mediaChatListener;

	private AudioListenerManager() {
	}

	public static AudioListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(RHMMediaChatInterface mediaChatListener) {
		// Each call replaces the previous target; passing null leaves a reference whose get()
		// returns null, which stops forwarding.
		this.mediaChatListener = new WeakReference<RHMMediaChatInterface>(mediaChatListener);
	}

	public RHMMediaChatInterface getCurrentActiveMediaChatListener() {
		// Returns null both before any registration and after the target has been
		// garbage-collected.
		if (mediaChatListener != null && mediaChatListener.get() != null)
			return mediaChatListener.get();
		return null;
	}

	@Override
	public void seekAudio(String mediaId, int milliseconds) {
		RHMMediaChatInterface temp = getCurrentActiveMediaChatListener();
		if (temp != null)
			temp.seekAudio(mediaId, milliseconds);
	}

	@Override
	public void completeAudio(String mediaId) {
		RHMMediaChatInterface temp = getCurrentActiveMediaChatListener();
		if (temp != null)
			temp.completeAudio(mediaId);
	}

	@Override
	public void stopAudio(String mediaId) {
		RHMMediaChatInterface temp = getCurrentActiveMediaChatListener();
		if (temp != null)
			temp.stopAudio(mediaId);
	}
}
