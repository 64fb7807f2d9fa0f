/*
 * Records a WAV clip to a storage path, shows a live bar graph of FFT data while recording, and
 * hands the saved file to a callback. The buttons form a small state machine. The dialog starts at
 * Cancel/Record, moves to Cancel/Stop while recording, and ends at New recording/Send once
 * stopped. Each state method rewires both buttons and the title together. Recording runs on an
 * `AudioWavRecordingThread`, whose handler posts its work to the UI thread through the host
 * Activity. Only the single-context constructor loads the layout and wires the listeners.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.audio.AudioRecordingHandler;
import com.milenex.rhmessenger.audio.AudioWavRecordingThread;
import com.milenex.rhmessenger.audio.renderer.BarGraphRenderer;
import com.milenex.rhmessenger.audio.visualizer.VisualizerView;
import com.milenex.rhmessenger.util.StorageUtils;

public class RHMSoundRecorder extends Dialog {
	private OnRecordAudioCallback onRecordAudioCallback;

	public void setOnRecordAudio(OnRecordAudioCallback onRecordAudioCallback) {
		this.onRecordAudioCallback = onRecordAudioCallback;
	}

	private TextView mTitle;
	private TextView mBtnLeft;
	private TextView mBtnRight;

	private Context context;
	/**
	 * Fetched once in `init`, so "New recording" writes to the same path again.
	 */
	private String fileName = null;
	/**
	 * True when the next Record press should start recording; `recordStart` clears it and
	 * `recordStop` sets it.
	 */
	private boolean startRecording = true;

	// onclick listener
	private final View.OnClickListener onBackClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Stops the thread before closing; the dismiss listener calls `stopRecording` again,
			// which does nothing once the thread field is null.
			recordStop();
			dismiss();
		}
	};
	private final View.OnClickListener onRecordClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			record();
		}
	};
	private final View.OnClickListener onStopClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			recordStop();
		}
	};
	private final View.OnClickListener onSendClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// Notify the system to rescan the recorded file, then hand it to the callback
			MediaScannerConnection.scanFile(ContextUtils.getContext(), new String[] {fileName}, null, new MediaScannerConnection.OnScanCompletedListener() {
				@Override
				public void onScanCompleted(String path, Uri uri) {
					// Dismissal and the callback wait for the scan to finish, so the callback gets
					// the path and content Uri reported by the scanner.
					dismiss();
					if (onRecordAudioCallback != null) {
						onRecordAudioCallback.onRecordFinish(path, uri);
					}
				}
			});
		}
	};

	/**
	 * Skips `init`, so views, listeners and the file name stay unset with this constructor and
	 * with the three-argument one.
	 */
	public RHMSoundRecorder(Context context, int theme) {
		super(context, theme);
	}

	public RHMSoundRecorder(Context _context) {
		super(_context, R.style.alert_dialog_custom);
		this.context = _context;

		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// Back press cannot close the dialog, so the user leaves through Cancel, which stops
		// recording first.
		this.setCancelable(false);
		this.setContentView(R.layout.ui_sound_recorder);
		// Both dismiss and cancel stop the recording thread, so no recording outlives the dialog.
		this.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				stopRecording();
			}
		});
		this.setOnCancelListener(new OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				stopRecording();
			}
		});
		init();
	}

	public RHMSoundRecorder(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);
	}

	private void init() {

		// Must run before any Record press, since `startRecording` passes this path to the thread.
		this.fileName = StorageUtils.getFileNameAudio();

		mTitle = (TextView) this.findViewById(R.id.toast_title);
		mBtnLeft = (Button) this.findViewById(R.id.toast_btn1);
		mBtnRight = (Button) this.findViewById(R.id.toast_btn2);

		visualizerView = (VisualizerView) findViewById(R.id.visualizerView);
		setupVisualizer();

		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mBtnLeft.setText(R.string.action_button_cancel);
		this.mBtnLeft.setOnClickListener(this.onBackClick);

		this.mBtnRight.setVisibility(View.VISIBLE);
		// Sets the left button as well, making the Cancel setup above a repeat of what
		// `setCancelButton` does.
		this.setRecordButton();
	}

	private VisualizerView visualizerView;

	private void setupVisualizer() {

		Paint paint = new Paint();
		paint.setStrokeWidth(5f);
		paint.setAntiAlias(true);
		paint.setColor(Color.argb(200, 227, 69, 53));
		BarGraphRenderer barGraphRendererBottom = new BarGraphRenderer(2, paint, false);
		visualizerView.addRenderer(barGraphRendererBottom);
	}

	private void setCancelButton() {

		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mBtnLeft.setText(R.string.action_button_cancel);
		this.mBtnLeft.setOnClickListener(this.onBackClick);
	}

	/**
	 * After a stop, the left button becomes the second entry point to `record`, and the flag is
	 * true there, so pressing it starts a new take.
	 */
	private void setRecordNewButton() {

		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mBtnLeft.setText(R.string.newRecordBtn);
		this.mBtnLeft.setOnClickListener(this.onRecordClick);
	}

	private void setTitleRecord() {
		mTitle.setText(R.string.tips_record);
		mTitle.setVisibility(View.VISIBLE);
	}

	private void setTitleRecording() {
		mTitle.setText(R.string.tips_recording);
		mTitle.setVisibility(View.VISIBLE);
	}

	private void setTitleSend() {
		mTitle.setText(R.string.tips_send);
		mTitle.setVisibility(View.VISIBLE);
	}

	private void setRecordButton() {
		setCancelButton();
		this.mBtnRight.setVisibility(View.VISIBLE);
		this.mBtnRight.setText(R.string.recordBtn);
		this.mBtnRight.setOnClickListener(this.onRecordClick);
		setTitleRecord();
	}

	private void setStopButton() {
		setCancelButton();
		this.mBtnRight.setVisibility(View.VISIBLE);
		this.mBtnRight.setText(R.string.stopRecordBtn);
		this.mBtnRight.setOnClickListener(this.onStopClick);
		setTitleRecording();
	}

	private void setSendButton() {
		setRecordNewButton();
		this.mBtnRight.setVisibility(View.VISIBLE);
		this.mBtnRight.setText(R.string.sendBtn);
		this.mBtnRight.setOnClickListener(this.onSendClick);
		setTitleSend();
	}

	/**
	 * Both Record and New recording route here; the flag picks start or stop, so the action
	 * follows the current state rather than the button label.
	 */
	private void record() {
		if (this.startRecording)
			this.recordStart();
		else
			this.recordStop();
	}

	private void recordStart() {
		this.startRecording();
		this.startRecording = false;
		this.setStopButton();
	}

	/**
	 * Also called from the error handlers, so a stop by the user or by a failure ends in the Send
	 * state.
	 */
	private void recordStop() {
		this.stopRecording();
		this.startRecording = true;
		this.setSendButton();
	}

	private void post(Runnable r) {
		// Runnables are dropped when the dialog was built from a non-Activity context, so
		// visualizer updates and error handling then never run.
		if (this.context != null && this.context instanceof Activity) {
			((Activity) this.context).runOnUiThread(r);
		}
	}

	/**
	 * Non-null only while a recording is active; `startRecording` sets it and `stopRecording`
	 * clears it.
	 */
	private AudioWavRecordingThread recordingThread;

	private void startRecording() {
		recordingThread = new AudioWavRecordingThread(fileName, new AudioRecordingHandler() {
			@Override
			public void onFftDataCapture(final byte[] bytes) {
				// FFT data is handed to the visualizer on the UI thread, as view updates must run
				// there.
				post(new Runnable() {
					@Override
					public void run() {
						if (visualizerView != null) {
							visualizerView.updateVisualizerFFT(bytes);
						}
					}
				});
			}

			@Override
			public void onRecordSuccess() {

			}

			@Override
			public void onRecordingError() {
				post(new Runnable() {
					@Override
					public void run() {
						// Stops the thread and switches the buttons before the error dialog
						// appears on top.
						recordStop();
						ErrorMessage mErrMessage = new ErrorMessage(getContext(), getContext().getString(R.string.recordingError),
								getContext().getString(R.string.recordingErrorContent), true);
						mErrMessage.show();
					}
				});
			}

			@Override
			public void onRecordSaveError() {
				post(new Runnable() {
					@Override
					public void run() {
						recordStop();
						ErrorMessage mErrMessage = new ErrorMessage(getContext(), getContext().getString(R.string.saveRecordError),
								getContext().getString(R.string.saveRecordErrorContent), true);
						mErrMessage.show();
					}
				});
			}
		});
		recordingThread.start();
	}

	private void stopRecording() {
		if (recordingThread != null) {
			recordingThread.stopRecording();
			// Clearing the field makes later calls, such as Stop followed by dismiss, do nothing.
			recordingThread = null;
		}
	}

	// interface call back
	public interface OnRecordAudioCallback {
		public void onRecordFinish(String path, Uri uri);
	}
}
