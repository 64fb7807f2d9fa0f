/*
 * Forwards NotificationCache's cache-update-finished signal to the most recently registered
 * OnCacheUpdateListener, held through a weak reference. The singleton registers itself on the
 * cache when created and again on each setCurrentImplementation, so the cache's listener slot
 * points back at this relay even if other code replaced it. With no live target the signal is
 * dropped.
 */
package com.milenex.rhmessenger.listener.manager;

import com.milenex.rhmessenger.data.NotificationCache;
import com.milenex.rhmessenger.data.NotificationCache.OnCacheUpdateListener;

import java.lang.ref.WeakReference;

public class ChannelCacheListenerManager implements OnCacheUpdateListener {

	private final static ChannelCacheListenerManager instance = new ChannelCacheListenerManager();
	public WeakReference<OnCacheUpdateListener> onCacheUpdateListener;

	private ChannelCacheListenerManager() {
		NotificationCache.getInstance().setOnCacheUpdateListener(this);
	}

	public static ChannelCacheListenerManager getInstance() {
		return instance;
	}

	public void setCurrentImplementation(OnCacheUpdateListener onCacheUpdateListener) {
		NotificationCache.getInstance().setOnCacheUpdateListener(this);
		this.onCacheUpdateListener = new WeakReference<OnCacheUpdateListener>(onCacheUpdateListener);
	}

	public OnCacheUpdateListener getCurrentActiveChannelCacheListener() {
		if (onCacheUpdateListener != null && onCacheUpdateListener.get() != null)
			return onCacheUpdateListener.get();
		return null;
	}

	@Override
	public void onCacheUpdateFinish() {
		OnCacheUpdateListener temp = getCurrentActiveChannelCacheListener();
		if (temp != null)
			temp.onCacheUpdateFinish();
	}
}
