package com.milenex.rhmessenger.widget;

import android.app.ProgressDialog;
import android.content.Context;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Progress dialog that dismisses itself at the latest 180000 ms (3 minutes) after show.
 */
public class TimerProgressDialog extends ProgressDialog{
	private final static int MAXIMUM_PROGRESS_SHOWING = 180000;
	private Timer t;
	public TimerProgressDialog(Context context) {
		super(context);
		t = new Timer();
	}
	
	@Override
	public void show() {
		super.show();
		t.cancel();
		t = new Timer();
		t.schedule(new TimerTask() {
			
			@Override
			public void run() {
				TimerProgressDialog.this.dismiss();
				t.cancel();
			}
		}, MAXIMUM_PROGRESS_SHOWING);
	}

	@Override
	public void dismiss() {
		super.dismiss();
		// Cancelling the timer also stops the pending auto-dismiss and ends the timer's thread.
		t.cancel();
	}

	@Override
	public void cancel() {
		super.cancel();
		t.cancel();
	}
}
