/*
 * A progress dialog that dismisses itself 180000 ms, or three minutes, after each show. Calling
 * show again restarts the countdown, and dismiss or cancel stops the timer.
 */
package com.milenex.rhmessenger.widget;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

public class TimerProgressDialog extends ProgressDialog{
	private final static int MAXIMUM_PROGRESS_SHOWING = 180000;
	private Timer timer;
	public TimerProgressDialog(Context context) {
		super(context);
		timer = new Timer();
	}
	
	@Override
	public void show() {
		super.show();
		// A cancelled Timer cannot schedule again, so each show cancels the old one and uses a new
		// Timer.
		timer.cancel();
		timer = new Timer();
		timer.schedule(new TimerTask() {
			
			@Override
			public void run() {
				// Runs on the timer's own thread once the full delay passes without a dismiss or
				// cancel.
				TimerProgressDialog.this.dismiss();
				timer.cancel();
			}
		}, MAXIMUM_PROGRESS_SHOWING);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		timer.cancel();
	}

	@Override
	public void cancel() {
		super.cancel();
		timer.cancel();
	}
}
