/*
 * Runs as a sticky started service that, on creation, registers itself with the application object
 * and as the GCM listener, so incoming GCM messages reach onGCMMessageReceived. Messages not
 * marked silent go on to the push notification handler. PIN data is ignored.
 */
package com.milenex.inphochat.services;

import android.app.Service;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.activity.MainApplication;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.gcm.GCMCaller;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.notification.PushNotification;

public class BackgroundService extends Service implements GCMListener {

	private static final Logger logger = LoggerFactory
			.getLogger(BackgroundService.class);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		MainApplication.getInstance().setCurrentservice(this);
		GCMCaller.getInstance().setGcmListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY makes the system recreate the service after it is killed, which reruns
		// onCreate and registers the listener again.
		return START_STICKY;
	}

	@Override
	public void onGCMMessageReceived(MessageGlobalModel messageGlobalModel) {
		try {
			// A null model, or a NullPointerException raised inside the notification path, is
			// caught below and logged instead of ending the service.
			if (!messageGlobalModel.isSilent()) {
				PushNotification.onMessageReceived(messageGlobalModel);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance()
					.writeLogError(logger, "Null Pointer", e);
		}
	}

	@Override
	public void onPINReceived(Bundle gcmData) {
	}

}
