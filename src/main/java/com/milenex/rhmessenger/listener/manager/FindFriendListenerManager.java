/*
 * Relays add-friend responses and finish notifications from FindFriends to a weakly held
 * AddFriendListener. FindFriends holds a single AddFriendListener, and
 * ListenerManager.applyRootListener installs itself in that same slot. Whichever of the two
 * registered last therefore receives the callbacks, and calling setCurrentImplementation makes
 * this relay the receiver again.
 */
package com.milenex.rhmessenger.listener.manager;

import android.os.Bundle;

import com.milenex.inphochat.listener.AddFriendListener;
import com.milenex.inphochat.serverservices.FindFriends;

import java.lang.ref.WeakReference;

public class FindFriendListenerManager implements AddFriendListener {

	private final static FindFriendListenerManager instance = new FindFriendListenerManager();
	public WeakReference<AddFriendListener> addFriendListenerRef;

	private FindFriendListenerManager() {
		FindFriends.getInstance().setAddFriendListener(this);
	}

	public static FindFriendListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(AddFriendListener addFriendListener) {
		FindFriends.getInstance().setAddFriendListener(this);
		addFriendListenerRef = new WeakReference<AddFriendListener>(addFriendListener);
	}

	/**
	 * Returns the registered add-friend target, or null when none was set or it has been
	 * garbage-collected; both callbacks below use it.
	 */
	public AddFriendListener getCurrentActiveEmoticonListener() {
		if (addFriendListenerRef != null && addFriendListenerRef.get() != null)
			return addFriendListenerRef.get();
		return null;
	}

	@Override
	public void onAddFriendResponse(Bundle params) {
		AddFriendListener currentImplementation = getCurrentActiveEmoticonListener();
		if (currentImplementation != null)
			currentImplementation.onAddFriendResponse(params);
	}

	@Override
	public void onFinishNotification(Boolean isError) {
		AddFriendListener currentImplementation = getCurrentActiveEmoticonListener();
		if (currentImplementation != null)
			currentImplementation.onFinishNotification(isError);
	}

}
