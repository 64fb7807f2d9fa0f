/*
 * Starts sticker loading tasks on the parallel executor, switching to the UI thread first so each
 * AsyncTask is launched from the main thread. getAllStickerGroup fetches from the server only when
 * PreferenceManager has an active user; reInitiateStickerGroup reloads from local files only while
 * the manager's cache is empty.
 */
package com.milenex.inphochat.stickers.manager;

import android.app.Activity;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.stickers.binder.IStickerUpdate;
import com.milenex.inphochat.utils.AsynctaskUtils;

public class StickerExecutor {
	public static void getAllStickerGroup(Activity activity, final IStickerUpdate stickerUpdate) {
		if (activity != null && PreferenceManager.getInstance().getActiveUser() != null) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AsynctaskUtils.executeAsyncTaskParallel(new StickerTask.StickerGetAllGroup(stickerUpdate));
				}
			});
		}
	}

	public static void reInitiateStickerGroup(Activity activity, final IStickerUpdate stickerUpdate) {
		if (activity != null && StickerManager.getInstance().isEmptyCache()) {
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					AsynctaskUtils.executeAsyncTaskParallel(new StickerTask.StickerInitiateWithoutRequest(stickerUpdate));
				}
			});
		}
	}
}
