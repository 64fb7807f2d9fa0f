/*
 * Collects a country and phone number, confirms them with the user, and sends a sign-up request
 * through the SignUp singleton on a background AsyncTask; the server's reply comes back through
 * the SignUpListener callback onSignUpResponse. Country name, code and ISO start from
 * DefaultCountry and can be replaced by the country search screen's result. They survive
 * recreation through the saved-instance bundle, along with the typed number and the terms
 * checkbox. Next is enabled only while the terms box is checked and the number is at least
 * Constant.MINIMUM_NUMBER characters long. A "success" reply forwards to the verification screen,
 * "error" shows a dialog, and "need confirm" runs a two-step warning that resends the request with
 * isConfirm set. Each request is guarded by a non-cancelable progress dialog whose delayed timeout
 * cancels running tasks.
 */
package com.milenex.rhmessenger;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.countrycode.DefaultCountry;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.listener.SignUpListener;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.BadgeUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.RetrieveContact;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.listener.manager.GCMListenerManager;
import com.milenex.rhmessenger.util.BitmapUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.widget.RHMButton;

import java.util.Locale;

public class RegistrationFormActivity extends RHMActionBarFragmentActivity
		implements SignUpListener, GCMListener {

	/**
	 * aDialog holds the number confirmation dialog; aToast is reassigned by every warning or error
	 * dialog, so it always refers to the one built last.
	 */
	private Dialog aDialog, aToast;
	private Button btnNext;
	private Button resetNumber;
	/**
	 * Together with isNumberFilled, this is the only input to checkStatusSubmit.
	 */
	boolean isTermCheck = false;
	boolean isNumberFilled = false;
	private CheckBox regBoxTermPrivacy;
	private RHMButton regName;
	private RHMButton regCode;
	private EditText regNumber;
	private ProgressDialog dialog;
	private String countryName;
	private String countryCode;
	private String countryISO;
	/**
	 * The number as typed; the background task reads it, together with countryCode, countryISO and
	 * isConfirm, when it runs.
	 */
	private String msIsdn;
	/**
	 * Sent with every sign-up call: false for a first attempt, true once the user accepts the
	 * double warning.
	 */
	private boolean isConfirm = false;
	private static final int REQUEST_TERM = 1;
	/**
	 * Used for both the country search and the verification screen; onActivityResult reads country
	 * data only for this code.
	 */
	private static final int REQUEST_OTHERS = 2;
	private static final String DEFAULT_COUNTRY = "defaultcountry";
	private static final String DEFAULT_CODE = "defaultcode";
	private static final String DEFAULT_ISO = "defaultiso";
	private static final String TOKEN = "token";
	private static final String CHECK = "check";
	private static final String NUMBER = "number";
	private static final String INPUT_NUMBER = "inputnumber";
	private static final String REAL_NUMBER = "real";
	private static final String MESSAGE = "message";
	private static final String MSISDN = "msisdn";
	/**
	 * Both start as never-run tasks so the timeout check can read getStatus before any request;
	 * they are replaced before each run because an AsyncTask executes only once.
	 */
	private doSendRequestSignUp taskSignUP = new doSendRequestSignUp();
	private doSendRequestSignUp taskVerify = new doSendRequestSignUp();

	private static final Logger logger = LoggerFactory
			.getLogger(RegistrationFormActivity.class);

	/**
	 * SignUp and GCMListenerManager each hold a single current listener, so this runs again in
	 * onResume and onActivityResult to reclaim callbacks from any screen that registered itself
	 * meanwhile.
	 */
	public void registerListener() {
		GCMListenerManager.getInstance().setCurrentImplementation(this);
		SignUp.getInstance().setSignUpListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : registration page is created");
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setTheme(R.style.ThemeDefault);
		setContentView(R.layout.ui_registration_insert_phone_number);

		// Besides finding views, this loads the default country, disables Next and attaches the
		// input listeners.
		findViewUIId();

		// -- clear Badge
		BadgeUtils.clearBadge(ContextUtils.getContext());

		// -- clear attachment flag
		PreferenceManager.getInstance().setAttachmentPaused(false);
	}

	/**
	 * The number is saved under NUMBER; onRestoreInstanceState reads it back into msIsdn so
	 * onResume can put it into the field.
	 */
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putString(DEFAULT_CODE, countryCode);
		savedInstanceState.putString(DEFAULT_ISO, countryISO);
		savedInstanceState.putString(DEFAULT_COUNTRY, countryName);
		savedInstanceState.putString(NUMBER, regNumber.getText().toString());
		savedInstanceState.putBoolean(CHECK, isTermCheck);
		super.onSaveInstanceState(savedInstanceState);
	}

	/**
	 * This runs after onCreate has already loaded the default country, so the restored values
	 * override those defaults; onResume then displays them.
	 */
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		countryName = savedInstanceState.getString(DEFAULT_COUNTRY);
		countryCode = savedInstanceState.getString(DEFAULT_CODE);
		countryISO = savedInstanceState.getString(DEFAULT_ISO);
		msIsdn = savedInstanceState.getString(NUMBER);
		isTermCheck = savedInstanceState.getBoolean(CHECK);
	}

	@Override
	protected void onResume() {
		super.onResume();
		registerListener();
		// setChecked fires the checkbox listener, which recomputes the Next state.
		regBoxTermPrivacy.setChecked(isTermCheck);

		if (msIsdn != null) {
			// setText fires the text watcher, which recomputes isNumberFilled; the selection puts
			// the cursor after the last digit.
			regNumber.setText(msIsdn);
			regNumber.setSelection(msIsdn.length());
		}
		setRegistrationItem();
		checkStatusSubmit();
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		resetNumber = (Button) findViewById(R.id.reset_number);
		regName = (RHMButton) findViewById(R.id.country);
		regCode = (RHMButton) findViewById(R.id.code);
		regNumber = (EditText) findViewById(R.id.reg_number);

		btnNext = (Button) findViewById(R.id.btn_next);

		regBoxTermPrivacy = (CheckBox) findViewById(R.id.checkBox);
		setPreCondition();
		createListener();
	}

	/**
	 * Puts the screen into its initial state: Next disabled and dimmed, and the default country
	 * loaded before setRegistrationItem shows it.
	 */
	public void setPreCondition() {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		btnNext.setEnabled(false);
		super.initiateActionBar(R.string.action_title_regis, 0, null, null);
		super.hideLeftAndRightButton();
		btnNext.setTextColor(getResources().getColor(
				R.color.btn_start_color_no_enabled));
		btnNext.setVisibility(View.VISIBLE);
		populateItem();
		setRegistrationItem();
		// Called on the UI thread, so runOnUiThread runs this immediately rather than queuing it.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				BitmapUtils.deleteMandatoryFile();
			}
		});

	}

	public void populateItem() {
		countryName = DefaultCountry.getInstance().getDefaultCountryName();
		countryCode = DefaultCountry.getInstance().getDefaultCountryCode();
		countryISO = DefaultCountry.getInstance().getDefaultCountryISO();
	}

	/**
	 * A null field shows the placeholder string instead, so the buttons are never blank.
	 */
	public void setRegistrationItem() {
		if (countryName != null) {
			regName.setText(countryName);
		} else {
			regName.setText(getResources().getString(
					R.string.registration_country_name));
		}

		if (countryCode != null) {
			regCode.setText(countryCode);
		} else {
			regCode.setText(getResources().getString(
					R.string.registration_country_code));
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Uses Double.parseDouble as the test, which also accepts a sign, a decimal point, an exponent
	 * and surrounding whitespace: "+62" gives true, "abc" gives false.
	 */
	public static boolean isNumeric(String str) {
		boolean result = false;

		try {
			Double.parseDouble(str);
			result = true;
		} catch (NumberFormatException e) {
			// str is not numeric
		}
		return result;
	}

	/**
	 * Only the code text on regCode goes through isNumeric; the typed number goes to trimNumber as
	 * it is.
	 */
	public void doNext(View v) {
		this.getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Copied into fields because the background task reads these fields rather than the views.
		msIsdn = regNumber.getText().toString();
		countryCode = regCode.getText().toString();

		if (isNumeric(countryCode)) {
			String real = RetrieveContact.getInstance().trimNumber(countryCode,
					msIsdn);
			// For example, code "62" with a trimmed number "81234" is shown as "62 81234".
			String phoneNumber = countryCode + " " + real;
			String message = "\n" + phoneNumber + "\n\n"
					+ getResources().getString(R.string.registration_verification_content);
			if (this != null && !this.isFinishing()) {
				aDialog = new Dialog(this, R.style.alert_dialog_custom);
				aDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
				aDialog.setContentView(R.layout.ui_alert_dialog);
				TextView title = (TextView) aDialog
						.findViewById(R.id.alert_title);
				TextView content = (TextView) aDialog
						.findViewById(R.id.alert_content);
				Button approve = (Button) aDialog
						.findViewById(R.id.alert_approve);
				Button cancel = (Button) aDialog.findViewById(R.id.alert_cancel);

				title.setText(getResources().getString(
						R.string.registration_verification_label));
				content.setText(message);
				aDialog.show();

				approve.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAlertDialog(aDialog);
						createProgressDialog();

						// A fresh task is needed for each attempt, and it is stored so the timeout
						// can cancel it; doInBackground ignores the string argument.
						taskSignUP = new doSendRequestSignUp();
						AsynctaskUtils.executeAsyncTaskParallel(taskSignUP,
								new String[] { "initSignUp" });
					}
				});

				cancel.setOnClickListener(new OnClickListener() {

					@Override
					public void onClick(View v) {
						dismissAlertDialog(aDialog);
					}
				});
			}
		} else {
			showError("Error", "All mobile phone must be numeric");
		}

	}

	/**
	 * Failures while dismissing, for example after the window is gone, are logged and not
	 * rethrown.
	 */
	public void dismissAlertDialog(Dialog d) {
		try {
			if (d.isShowing()) {
				d.dismiss();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Dialog is not in the context", e);
		}
	}

	/**
	 * Unlike the task paths, this sends the confirmed request on the calling thread;
	 * createProgressDialog must have run first, because it sets the dialog whose message changes
	 * here.
	 */
	public void requestPIN() {
		isConfirm = true;
		changeProgressDialogTitle(getResources().getString(
				R.string.progress_dialog_request_pin));
		try {
			SignUp.getInstance().signUpRespond(this, countryCode, msIsdn,
					isConfirm, Locale.getDefault().toString().substring(0, 2),
					countryISO);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Failed in sending request pin to server", e);
		}
	}

	/**
	 * The second of two "need confirm" warnings. Cancel resets isConfirm; accepting sets it to
	 * true before starting taskVerify, so the background call sends the confirmation flag.
	 */
	public void showDoubleConfirm(String title, String message) {
		if (this != null && !this.isFinishing()) {
			aToast = new Dialog(this, R.style.alert_dialog_custom);
			aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aToast.setContentView(R.layout.ui_toast);
			TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
			TextView content = (TextView) aToast
					.findViewById(R.id.toast_content);
			Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
			Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

			ImageView  img = (ImageView) aToast.findViewById(R.id.warning);
			img.setVisibility(View.VISIBLE);
			
			if (title != null) {
				atitle.setText(title);
			} else {
				atitle.setText(getResources().getString(
						R.string.alert_dialog_error_default));
			}
			
			if (message != null) {
				content.setText(message);
			} else {
				content.setVisibility(View.INVISIBLE);
			}
			dismissAlertDialog(aToast);
			aToast.show();

			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					isConfirm = false;
				}
			});

			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					isConfirm = true;
					createProgressDialog();
					changeProgressDialogTitle(getResources().getString(
							R.string.progress_dialog_request_pin));
					
					taskVerify = new doSendRequestSignUp();
					AsynctaskUtils.executeAsyncTaskParallel(taskVerify,
							new String[] { "generatePIN" });
				}
			});
		}
	}

	/**
	 * The first warning for a "need confirm" reply. Accepting only opens showDoubleConfirm, and
	 * only that dialog starts a request.
	 */
	public void showConfirmationOverwriteMsISDN(String title, String message) {
		if (this != null && !this.isFinishing()) {
			aToast = new Dialog(this, R.style.alert_dialog_custom);
			aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aToast.setContentView(R.layout.ui_toast);
			TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
			TextView content = (TextView) aToast
					.findViewById(R.id.toast_content);
			Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
			Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

			if (title != null) {
				atitle.setText(title);
			} else {
				atitle.setText(getResources().getString(
						R.string.alert_dialog_error_default));
			}
			if (message != null) {
				content.setText(message);
			} else {
				content.setVisibility(View.INVISIBLE);
			}
			dismissAlertDialog(aToast);
			aToast.show();

			btn1.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					isConfirm = false;
				}
			});

			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					showDoubleConfirm(
							getResources().getString(
									R.string.registration_double_warning_title),
							getResources()
									.getString(
											R.string.registration_double_warning_content));
				}
			});
		}
	}

	/**
	 * Opens the terms page under REQUEST_TERM; onActivityResult reacts to that request only when
	 * the result is RESULT_CLOSE.
	 */
	public void directLink(View v) {
		Bundle bundle = new Bundle();
		bundle.putString(MESSAGE, "terms");
		customSlide(TermPrivacyActivity.class, bundle, true, REQUEST_TERM);
	}

	/**
	 * The single place that sets Next's enabled state and color, so every input change routes
	 * through here.
	 */
	public void checkStatusSubmit() {
		if (isTermCheck && isNumberFilled) {
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.white));
		} else {
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(
					R.color.btn_start_color_no_enabled));
		}
	}

	@Override
	public void onBackPressed() {
		finishAll();
	}

	/**
	 * Sends the user to the home screen without finishing this activity, which stays in its task.
	 */
	public void finishAll() {
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	/**
	 * Copies only the known keys from message. DEFAULT_ISO is filled from the countryISO field
	 * rather than from message. The current number (under both NUMBER and INPUT_NUMBER), the
	 * checkbox state and the displayed country name are always added so the target can return
	 * them. toRight picks the forward or back animation, applied right after starting the
	 * activity.
	 */
	public void customSlide(Class<?> target, Bundle message, boolean toRight,
			int requestCode) {
		Intent intent = new Intent(this, target);
		Bundle bundle = new Bundle();

		if (message != null) {
			if (message.containsKey(DEFAULT_CODE)) {
				bundle.putString(DEFAULT_CODE,
						message.getString(DEFAULT_CODE));
			}

			if (message.containsKey(REAL_NUMBER)) {
				bundle.putString(REAL_NUMBER, message.getString(REAL_NUMBER));
			}

			if (message.containsKey(TOKEN)) {
				bundle.putString(TOKEN, message.getString(TOKEN));
			}

			if (message.containsKey(MSISDN)) {
				bundle.putString(MSISDN, message.getString(MSISDN));
			}

			if (message.containsKey(MESSAGE)) {
				bundle.putString(MESSAGE, message.getString(MESSAGE));
			}
			if (message.containsKey(DEFAULT_ISO)) {
				bundle.putString(DEFAULT_ISO, countryISO);
			}
		}
		bundle.putString(NUMBER, regNumber.getText().toString());
		bundle.putBoolean(CHECK, isTermCheck);
		bundle.putString(INPUT_NUMBER, regNumber.getText().toString());
		bundle.putString(DEFAULT_COUNTRY, regName.getText().toString());
		intent.putExtras(bundle);
		startActivityForResult(intent, requestCode);
		if (toRight) {
			overridePendingTransition(R.anim.slide_in_smooth,
					R.anim.slide_out_smooth);
		} else {
			overridePendingTransition(R.anim.back_slide_in_smooth,
					R.anim.back_slide_out_smooth);
		}
	}

	/**
	 * onActivityResult expects this screen's RESULT_OK data to carry the country keys along with
	 * the echoed INPUT_NUMBER and CHECK.
	 */
	public void changeCountry(View v) {
		customSlide(SearchingCountryActivity.class, null, true, REQUEST_OTHERS);
	}

	public void createListener() {
		regNumber.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				// Reads the length from the field; it holds the same text as s.
				int size = regNumber.getText().toString().length();

				// Empty text hides the reset button and clears isNumberFilled, which disables
				// Next.
				if (size == 0) {
					resetNumber.setVisibility(View.INVISIBLE);
					isNumberFilled = false;
					checkStatusSubmit();
				} else {
					resetNumber.setVisibility(View.VISIBLE);
					// A non-empty number shorter than Constant.MINIMUM_NUMBER still keeps Next
					// disabled.
					if (size < Constant.MINIMUM_NUMBER) {
						isNumberFilled = false;
					} else {
						isNumberFilled = true;
					}
					checkStatusSubmit();
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});

		regNumber.setOnEditorActionListener(new OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId,
					KeyEvent event) {
				// The keyboard's Done key clicks Next when it is enabled and otherwise only hides
				// the keyboard; returning false leaves the default editor handling in place.
				if (actionId == EditorInfo.IME_ACTION_DONE) {
					if (btnNext != null && btnNext.isEnabled()) {
						btnNext.performClick();
					} else {
						InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
						imm.hideSoftInputFromWindow(regNumber.getWindowToken(),
								0);
					}
				}
				return false;
			}
		});

		regBoxTermPrivacy
				.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

					@Override
					public void onCheckedChanged(CompoundButton buttonView,
							boolean isChecked) {
						// Both checking and unchecking go through here, including the setChecked
						// calls made on resume and on return from another screen.
						isTermCheck = isChecked;
						checkStatusSubmit();
					}
				});

	}

	/**
	 * Clearing the text empties the field, which hides the reset button through the watcher.
	 */
	public void resetNumber(View v) {
		regNumber.setText("");
		// Also set directly here, although clearing the text updates the Next state through
		// the watcher.
		isNumberFilled = false;
		checkStatusSubmit();
	}

	/**
	 * Not cancelable, so the user waits for a reply or the timeout. Each call replaces the dialog
	 * field and schedules a timeout tied to this dialog instance.
	 */
	public void createProgressDialog() {
		dialog = new ProgressDialog(this);

		dialog.setCancelable(false);
		dialog.setMessage(getResources().getString(
				R.string.progress_dialog_send_sign_up));
		dialog.show();
		timerDelayRemoveDialog(Constant.TIMEOUT_TIME, dialog);
	}

	/**
	 * Acts on the most recently created progress dialog.
	 */
	public void changeProgressDialogTitle(String message) {
		dialog.setMessage(message);
	}

	public void dismissProgressDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Dialog is not showing in the context", e);
		}
	}

	/**
	 * The Handler posts to the UI thread's looper. After time ms, a dialog that is still showing
	 * means no reply dismissed it: running tasks are cancelled with interruption, a toast and an
	 * error dialog report the timeout, and the dialog is closed. If onSignUpResponse already
	 * dismissed it, nothing happens.
	 */
	public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
		new Handler().postDelayed(new Runnable() {
			public void run() {
				try {
					if (d.isShowing()) {

						LoggerUtils.getInstance().writeLogDebug(logger,
								"Task Sign Up is " + taskSignUP.getStatus());
						LoggerUtils.getInstance().writeLogDebug(logger,
								"Task Verification is " + taskVerify.getStatus());

						// A task that never ran is PENDING and one that finished is FINISHED, so
						// only a request still in progress is cancelled.
						if (taskVerify.getStatus().equals(Status.RUNNING)) {
							taskVerify.cancel(true);
						}

						if (taskSignUP.getStatus().equals(Status.RUNNING)) {
							taskSignUP.cancel(true);
						}

						if (RegistrationFormActivity.this != null && !RegistrationFormActivity.this.isFinishing()) {
							Toast.makeText(getBaseContext(), getResources().getString(R.string.toast_message_failed_timeout),
									Toast.LENGTH_SHORT).show();
							showError(
									getResources().getString(
											R.string.toast_message_failed_timeout_title),
									getResources().getString(
											R.string.toast_message_failed_timeout));
						}

						d.dismiss();
					}
				} catch (Exception e) {
					LoggerUtils
							.getInstance()
							.writeLogError(logger,
									"Dialog is not in the context", e);
				}
			}
		}, time);
	}

	/**
	 * Posting to the UI thread lets callers on any thread use it. The single-button layout hides
	 * btn1, so btn2 is the only way to close it.
	 */
	public void showError(final String title, final String message) {

		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				
				if (RegistrationFormActivity.this != null && !RegistrationFormActivity.this.isFinishing()) {
					aToast = new Dialog(RegistrationFormActivity.this,
							R.style.alert_dialog_custom);
					aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
					aToast.setContentView(R.layout.ui_toast_single_button);
					TextView atitle = (TextView) aToast
							.findViewById(R.id.toast_title);
					TextView content = (TextView) aToast
							.findViewById(R.id.toast_content);
					Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
					Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

					btn1.setVisibility(View.GONE);

					if (title != null) {
						atitle.setText(title);
					} else {
						atitle.setText(getResources().getString(
								R.string.alert_dialog_error_default));
					}
					if (message != null) {
						content.setText(message);
					} else {
						content.setVisibility(View.INVISIBLE);
					}
					dismissAlertDialog(aToast);
					aToast.show();

					btn2.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							dismissAlertDialog(aToast);
							// A message containing "maximum pin" in any case also clears all
							// stored preferences and sends the user to the home screen.
							if (message.toLowerCase(Locale.getDefault())
									.contains("maximum pin")) {

								PreferenceManager.getInstance()
										.clearPreferences();
								finishAll();
							}
						}
					});
				}
				
			}
		});
	}

	/**
	 * Ignores its arguments and reads the activity's fields when it runs. The result arrives
	 * through the SignUpListener callback, not onPostExecute. The language is the first two
	 * characters of the default locale, so "en_US" is sent as "en".
	 */
	class doSendRequestSignUp extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			try {
				SignUp.getInstance().signUpRespond(RegistrationFormActivity.this,
						countryCode, msIsdn, isConfirm,
						Locale.getDefault().toString().substring(0, 2),
						countryISO);
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Failed in sending sign up data to server", e);
			}
			return null;
		}
	}

	/**
	 * Reads the keys status, title, message, msisdn and signUpToken, and closes the progress
	 * dialog first so the timeout finds it hidden. A missing status throws on equalsIgnoreCase and
	 * lands in the catch, which shows the generic service error. An "error" reply without a
	 * message shows nothing, and any other status is ignored.
	 */
	@Override
	public void onSignUpResponse(Bundle params) {
		try {
			dismissProgressDialog();
			String respondStatus = params.getString("status");
			String respondTitle = params.getString("title");
			String respondMessage = params.getString("message");
			String real_number = params.getString("msisdn");

			if (respondStatus.equalsIgnoreCase("success")) {

				String respondToken = params.getString("signUpToken");
				Bundle bundle = new Bundle();
				if (real_number != null) {
					// Drops everything up to the end of the first occurrence of the code: code
					// "62" with "6281234" gives "81234".
					if (real_number.contains(countryCode)) {
						real_number = real_number.substring(real_number
								.indexOf(countryCode) + countryCode.length(),
								real_number.length());
					}
					bundle.putString(DEFAULT_CODE, countryCode);
					bundle.putString(REAL_NUMBER, real_number);
					bundle.putString(TOKEN, respondToken);
					bundle.putString(MSISDN, msIsdn);
					bundle.putString(DEFAULT_ISO, countryISO);

				} else {
					LoggerUtils.getInstance().writeLogInfo(logger,
							"Server no reponse for number");
					bundle.putString(DEFAULT_CODE, countryCode);
					bundle.putString(REAL_NUMBER, "");
					bundle.putString(TOKEN, respondToken);
					bundle.putString(MSISDN, msIsdn);
					bundle.putString(DEFAULT_ISO, countryISO);

				}
				// Stores the trimmed number, which is null when the server sent none.
				PreferenceManager.getInstance().setStateMessage(real_number);
				customSlide(VerificationActivity.class, bundle, true,
						REQUEST_OTHERS);

			} else if (respondStatus.equalsIgnoreCase("error")) {
				if (respondMessage != null) {
					showError(respondTitle, respondMessage);
				}
			} else if (respondStatus.equalsIgnoreCase("need confirm")) {
				showConfirmationOverwriteMsISDN(respondTitle, respondMessage);
			}
		} catch (Exception e) {
			showError(
					getResources().getString(
							R.string.alert_dialog_service_error_title),
					getResources().getString(
							R.string.alert_dialog_service_error_content));
			LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
		}

		return;
	}

	/**
	 * Shows the PIN message as a system notification; a null body posts nothing.
	 */
	@Override
	public void onPINReceived(Bundle params) {
		String body = params.getString("message");
		if (body != null) {
			createNotification(body, getResources().getString(R.string.verification_pin), this);
		}

	}

	/**
	 * RESULT_CLOSE from any child screen is passed up to the caller, records the home screen as
	 * the saved state and finishes. RESULT_OK for REQUEST_OTHERS reloads the country, number and
	 * checkbox and resets isConfirm, so the next request starts unconfirmed; a null extras bundle
	 * is caught and logged.
	 */
	@Override
	public void onActivityResult(int reqCode, int resCode, Intent data) {
		super.onActivityResult(reqCode, resCode, data);
		registerListener();

		if (resCode == Constant.RESULT_CLOSE) {
			setResult(Constant.RESULT_CLOSE);
			PreferenceManager.getInstance().setState(
					HomeFragmentActivity.class.getName());
			finish();
		} else if (resCode == RESULT_OK && data != null) {
			if (reqCode == REQUEST_OTHERS) {
				try {
					Bundle bundle = data.getExtras();
					countryName = bundle.getString(DEFAULT_COUNTRY);
					countryCode = bundle.getString(DEFAULT_CODE);
					countryISO = bundle.getString(DEFAULT_ISO);
					msIsdn = bundle.getString(INPUT_NUMBER);
					isTermCheck = bundle.getBoolean(CHECK);
					regBoxTermPrivacy.setChecked(isTermCheck);
					isConfirm = false;
					if (msIsdn != null) {
						regNumber.setText(msIsdn);
						regNumber.setSelection(msIsdn.length());
					}
					setRegistrationItem();
					checkStatusSubmit();
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError(logger,
							"Bundle null", e);
				}
			}
		}
	}

	/**
	 * Uses the deprecated Notification constructor and setLatestEventInfo with an empty intent. Id
	 * 0 means each PIN replaces the previous notification; it clears when tapped and uses the
	 * default sound and vibration.
	 */
	@SuppressWarnings("deprecation")
	public void createNotification(String message, String title, Context context) {
		int icon = R.drawable.logo_notification;
		long when = System.currentTimeMillis();
		NotificationManager notificationManager = (NotificationManager) getSystemService(
				Context.NOTIFICATION_SERVICE);

		Notification notification = new Notification(icon, message, when);
		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP
				| Intent.FLAG_ACTIVITY_SINGLE_TOP);
		PendingIntent intent = PendingIntent.getActivity(context, 0,
				notificationIntent, 0);
		notification.setLatestEventInfo(context, title, message, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;
		notificationManager.notify(0, notification);

	}

	/**
	 * Push messages are ignored on this screen; registering as the GCM listener only makes this
	 * activity the current implementation.
	 */
	@Override
	public void onGCMMessageReceived(MessageGlobalModel messageGlobalModel) {

	}

}
