/*
 * Lets the user switch debug mode on or off and, while it is on, send a debug report after
 * confirming in a dialog. onCreate must bind the views before setPrecondition reads the stored
 * flag, and the change listener is attached only afterwards. As a result the initial setChecked
 * does not write the preference back. Each toggle change stores the flag and calls
 * updateSendButton, which enables or disables the send button through setViewEnabled.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ToggleButton;

import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;

public class DebugLogFragmentActivity extends RHMFragmentActivity {

	private ToggleButton mToggle;
	private RHMButton mSend;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_debug);
		findViewUIID();
		// Runs before createListener, so restoring the saved state does not trigger
		// onCheckedChanged or write the preference again.
		setPrecondition();
		createListener();
	}

	@Override
	public void onBackPressed() {
		// Marks Settings as the current screen before sliding back, and returns RESULT_OK to the
		// caller.
		ContextUtils.setCurrentFragment("Settings");
		slideBack(RESULT_OK);
	}

	private void findViewUIID() {
		super.findViewUIId();
		mToggle = (ToggleButton) findViewById(R.id.setting_debug);
		mSend = (RHMButton) findViewById(R.id.setting_send);
	}

	private void setPrecondition() {
		super.initiateActionBar(R.string.setting_debug, 0, null, null);
		mToggle.setChecked(PreferenceManager.getInstance().isDebugModeEnabled());
		updateSendButton();
	}

	private void createListener() {
		mToggle.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				PreferenceManager.getInstance().setDebugModeEnable(isChecked);
				updateSendButton();

			}
		});
	}

	private void updateSendButton() {
		// Guards against calls made before findViewUIID has bound both views.
		if (mToggle != null && mSend != null) {
			setViewEnabled(mSend, mToggle.isChecked());
		}
	}

	private void setViewEnabled(RHMButton view, boolean isEnabled) {
		// An enabled button takes its text colour from the theme attribute, and a disabled one
		// uses a fixed disabled colour.
		int color = isEnabled ? ThemeUtils.getInstance().getColor(new WeakReference<Context>(this),
						R.attr.rhmFontColorDefault) : getResources().getColor(R.color.btn_start_color_no_enabled);
		view.setTextColor(color);
		view.setEnabled(isEnabled);
		// Detaching the listener when disabled means a click cannot open the confirmation dialog
		// even if the view still receives it.
		view.setOnClickListener(isEnabled ? onSendClick : null);
	}

	private final View.OnClickListener onSendClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			runOnUiThread(new Runnable() {
				public void run() {
					// Builds a two-button dialog. Cancel has no handler, and only the send button
					// starts the worker.
					ErrorMessage errorMessage = new ErrorMessage(DebugLogFragmentActivity.this,
							getString(R.string.alert_dialog_debug_title), getString(R.string.alert_dialog_debug_content),
							true, RHMToast.ToastButtonType.Double, getString(R.string.alert_dialog_cancel),
							getString(R.string.alert_dialog_send), null, new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ChattingTask.SendDebugWorker sendDebugWorker = new ChattingTask.SendDebugWorker(
											DebugLogFragmentActivity.this);
							// Runs the worker in parallel rather than serially, with no
							// parameters.
							AsynctaskUtils.executeAsyncTaskParallel(sendDebugWorker, new Void[0]);

						}
					});
					errorMessage.show();
				}
			});

		}
	};

}
