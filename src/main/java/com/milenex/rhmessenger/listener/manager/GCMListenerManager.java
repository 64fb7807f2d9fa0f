/*
 * Passes push messages and PIN bundles delivered by GCMCaller on to a weakly held GCMListener. The
 * singleton registers itself as GCMCaller's listener when first used and again on every
 * setCurrentImplementation. Each callback looks up the live target and drops the event when there
 * is none.
 */
package com.milenex.rhmessenger.listener.manager;

import android.os.Bundle;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.gcm.GCMCaller;
import com.milenex.inphochat.listener.GCMListener;

import java.lang.ref.WeakReference;

public class GCMListenerManager implements GCMListener {

	private final static GCMListenerManager instance = new GCMListenerManager();
	public WeakReference<GCMListener> gcmRef;

	private GCMListenerManager() {
		GCMCaller.getInstance().setGcmListener(this);
	}

	public static GCMListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(GCMListener gcmListener) {
		GCMCaller.getInstance().setGcmListener(this);
		// Held weakly, so this static singleton does not keep a registered screen alive.
		gcmRef = new WeakReference<GCMListener>(gcmListener);
	}

	public GCMListener getCurrentActiveGCMListener() {
		if (gcmRef != null && gcmRef.get() != null)
			return gcmRef.get();
		return null;
	}

	@Override
	public void onGCMMessageReceived(MessageGlobalModel messageGlobalModel) {
		GCMListener temp = getCurrentActiveGCMListener();
		if (temp != null)
			temp.onGCMMessageReceived(messageGlobalModel);
	}

	@Override
	public void onPINReceived(Bundle params) {
		GCMListener temp = getCurrentActiveGCMListener();
		if (temp != null)
			temp.onPINReceived(params);
	}

}
