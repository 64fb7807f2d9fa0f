/*
 * Runs the PIN verification step of sign-up: it shows the number being verified, takes a
 * four-character code, sends it to VerifyPin on a background AsyncTask and reacts to the reply
 * through the listener callbacks. The phone fields come from the launching intent or, when absent,
 * from PreferenceManager, and are written back there so later screens read the same values. A
 * CountDownTimer keeps the resend buttons disabled and shows the seconds left, and a resend goes
 * through SignUp, whose error reply can lock resending for good. Each verification request shows a
 * non-cancelable progress dialog with a delayed timeout that cancels running tasks and reports a
 * failure. On success the user is logged in, the background service is started and the flow moves
 * on to a naming screen, a following screen or a message-recovery choice.
 */
package com.milenex.rhmessenger;

import android.app.ActivityManager;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.AsyncTask.Status;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.listener.SignUpListener;
import com.milenex.inphochat.listener.VerifyPinListener;
import com.milenex.inphochat.serverservices.SignUp;
import com.milenex.inphochat.serverservices.VerifyPin;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.stickers.manager.StickerExecutor;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.fragmentactivity.RHMActionBarFragmentActivity;
import com.milenex.rhmessenger.listener.manager.GCMListenerManager;
import com.milenex.rhmessenger.task.LoginTask;
import com.milenex.rhmessenger.task.MessageRecoveryTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

import java.util.List;
import java.util.Locale;

public class VerificationActivity extends RHMActionBarFragmentActivity implements SignUpListener, VerifyPinListener, GCMListener {

	/**
	 * Keys shared by the launching intent's extras and the saved-state bundle; MESSAGE also names
	 * the extra handed to customSlide targets and the field read from PIN broadcasts.
	 */
	private static final String MESSAGE = "message";
	private static final String DEFAULT_ISO = "defaultiso";
	private static final String DEFAULT_COUNTRY = "defaultcountry";
	private static final String INPUT_NUMBER = "inputnumber";
	private static final String MSISDN = "msisdn";
	private static final String REAL_NUMBER = "real";
	private static final String CHECK = "check";
	private static final String TOKEN = "token";
	private static final String CODE = "code";
	private static final String DEFAULT_CODE = "defaultcode";
	private final static Logger logger = LoggerFactory.getLogger(VerificationActivity.class);
	EditText verCode;
	Button verCall;
	Button verSms;
	Button resetVer;
	TextView verifationLabel;
	private CountDownTimer countDownTimer;
	private ProgressDialog dialog;
	/**
	 * True only while the code field holds exactly four characters; checkStatusSubmit turns it
	 * into btnNext's enabled state and color.
	 */
	boolean isCodeFilled = false;
	String phoneCode = "";
	String phoneNumber = "";
	String signUpToken = "";
	String code = "";
	Button btnNext;
	String phone = "";
	String inputNumber;
	/**
	 * Guards the start call in startTime; nothing in this class sets it to true, so every
	 * startTime call starts the new countdown.
	 */
	private boolean timerHasStarted = false;
	/**
	 * Set once a sign-up error message contains "maximum"; from then on requestSMS does nothing
	 * and checkStatusSMS keeps both request buttons disabled, and this class never sets it back to
	 * false.
	 */
	private boolean isMaximum = false;
	private Dialog aToast;
	/**
	 * Created eagerly so timerDelayRemoveDialog can read getStatus on both tasks without null
	 * checks even before any request has been sent; a fresh instance is built for each run because
	 * an AsyncTask can execute only once.
	 */
	private VerificationActivity.doSendVerifyPin taskSendVerification = new doSendVerifyPin();
	private VerificationActivity.doSendRequestSignUp taskRequestPin = new doSendRequestSignUp();
	
	// Sets an ID for the notification, so it can be updated
	private static final int NOTIFICATION_ID = 1;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
	    // The soft input mode is set before super.onCreate and before the content view is
	    // inflated, so the keyboard stays hidden when the screen first appears.
	    LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : verification page is created");
	    
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		
		// Records this class as the current step in preferences; the back paths overwrite it with
		// RegistrationFormActivity and the success paths with "Blank".
		PreferenceManager.getInstance().setState(VerificationActivity.class.getName());
		
		setContentView(R.layout.ui_verification);
		
		// Listeners are registered before the views are looked up, so a reply arriving early
		// already reaches this activity.
		registerListener();
		
		findViewUIId();
	}
	
	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		// The typed text is copied into code first, so a partially entered PIN survives recreation
		// together with the phone fields.
		code = verCode.getText().toString();
		
		savedInstanceState.putString(DEFAULT_CODE, phoneCode);
		savedInstanceState.putString(REAL_NUMBER, inputNumber);
		savedInstanceState.putString(TOKEN, signUpToken);
		savedInstanceState.putString(MSISDN, phoneNumber);
		savedInstanceState.putString(CODE, code);
			
		super.onSaveInstanceState(savedInstanceState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		// Only code is applied directly afterwards, in onResume; the phone fields are derived
		// again there by setItemNumber from the intent or preferences.
		phoneCode = savedInstanceState.getString(DEFAULT_CODE);
		inputNumber = savedInstanceState.getString(REAL_NUMBER);
		signUpToken = savedInstanceState.getString(TOKEN);
		phoneNumber = savedInstanceState.getString(MSISDN);
		code = savedInstanceState.getString(CODE);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
		// Re-registers this activity with SignUp, VerifyPin and the GCM listener manager every
		// time it returns to the foreground.
		registerListener();
		
		// Puts the restored or saved code back into the field and moves the cursor to its end;
		// code is null only when the saved bundle held no value for its key.
		if (code != null) {
			verCode.setText(code);
			verCode.setSelection(code.length());
		}
		setItemNumber();
	}

	@Override
	public void findViewUIId() {

		// These two views are looked up before super.findViewUIId, and all views must exist before
		// setPreCondition, which changes the buttons and writes the label through setItemNumber.
		verifationLabel = (TextView) findViewById(R.id.verifation_label);
		verCode = (EditText) findViewById(R.id.ver_code);
		super.findViewUIId();
		
		verCall = (Button) findViewById(R.id.ver_call);
		verSms = (Button) findViewById(R.id.ver_sms);
		resetVer = (Button) findViewById(R.id.reset_ver);
		btnNext = (Button) findViewById(R.id.btn_next);
		
		setPreCondition();
		
		createListener();
		
	}

	public void registerListener() {
		SignUp.getInstance().setSignUpListener(this);
		VerifyPin.getInstance().setVerifyPinListener(this);
		
		GCMListenerManager.getInstance().setCurrentImplementation(this);
	}

	public void setPreCondition() {
		
		// Sets up the action bar, then starts in the locked state: Next disabled until four
		// characters are typed, and both request buttons disabled until the countdown finishes.
		super.initiateActionBar(R.string.action_title_verification, 0, null, null);
		super.updateDefaultRedIcon();
		
		btnNext.setVisibility(View.VISIBLE);
		btnNext.setEnabled(false);
		btnNext.setTextColor(getResources().getColor(R.color.btn_start_color_no_enabled));
		verCall.setEnabled(false);
		verSms.setEnabled(false);
		
		setItemNumber();
		
		startTime();
	}

	public void setItemNumber() {
		
		// Expects the launching intent to carry an extras bundle; each of the four values is taken
		// from it when the key is present, otherwise from the value stored in preferences.
		Intent intent = getIntent();
		
		if (intent.getExtras().containsKey(DEFAULT_CODE)) {
			phoneCode = intent.getExtras().getString(DEFAULT_CODE);
		} else {
			phoneCode = PreferenceManager.getInstance().getCountryCode();
		}

		if (intent.getExtras().containsKey(REAL_NUMBER)) {
			phoneNumber = intent.getExtras().getString(REAL_NUMBER);
		} else {
			phoneNumber = PreferenceManager.getInstance().getStateMessage();
		}

		if (intent.getExtras().containsKey(TOKEN)) {
			signUpToken = intent.getExtras().getString(TOKEN);
		} else {
			signUpToken = PreferenceManager.getInstance().getSignUpToken();
		}
		
		if(intent.getExtras().containsKey(INPUT_NUMBER)) {
			inputNumber = intent.getExtras().getString(INPUT_NUMBER);
		} else {
			inputNumber = PreferenceManager.getInstance().getInputNumber();
		}
		
		// Writing all four values back keeps preferences in step with what this screen uses, so a
		// later launch without extras restores the same number.
		PreferenceManager.getInstance().setInputNumber(inputNumber);
		PreferenceManager.getInstance().setStateMessage(phoneNumber);
		PreferenceManager.getInstance().setCountryCode(phoneCode);
		PreferenceManager.getInstance().setSignUpToken(signUpToken);

		// For example, a phoneCode of "44" and a phoneNumber of "7000" give the label text "44
		// 7000".
		phone = phoneCode + " " + phoneNumber;
		
		verifationLabel.setText(getResources().getString(R.string.verification_number) + "  " + phone);
		
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	@Override
	protected void onDestroy() {
		// Cancelling stops further onTick calls, which would otherwise keep writing to the buttons
		// of a destroyed activity.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		super.onDestroy();
	}

	public void startTime() {
		// Any running countdown is cancelled first so only one timer writes to verSms at a time,
		// for example when requestSMS restarts it.
		if (countDownTimer != null) {
			countDownTimer.cancel();
		}
		countDownTimer = new CountDown(Constant.STARTTIME, Constant.INTERVAL);
		if (!timerHasStarted) {
			countDownTimer.start();
		}
	}

	@Override
	public void onBackPressed() {
		PreferenceManager.getInstance().setState(RegistrationFormActivity.class.getName()) ;
		customSlideBack(RegistrationFormActivity.class, "blank", false);
	}

	/**
	 * Returns to the target with the original extras as the result, so the previous screen can
	 * refill its fields.
	 */
	public void customSlideBack(Class<?> target, String message, boolean isLeft) {
		
		Intent prev = getIntent();
		
		Bundle bundle = null;
		bundle = prev.getExtras();
		
		Intent intent = new Intent(VerificationActivity.this, target);
		intent.putExtras(bundle);
		
		setResult(RESULT_OK, intent);
		finish();
		
		ActivityManager mngr = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
		
		// When the top task holds only this activity, finishing alone would leave nothing to go
		// back to, so the target is started explicitly in that case.
		List<ActivityManager.RunningTaskInfo> taskList = mngr.getRunningTasks(10);
		
	    if(taskList.get(0).numActivities == 1 && taskList.get(0).topActivity.getClassName().equals(this.getClass().getName())) {
	    	startActivityForResult(intent, 0);
	    }
		
		// isLeft picks the forward slide animation pair, false picks the backward pair.
		if (isLeft) {
			overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
		} else {
			overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
		}
	}

	/**
	 * Used for forward moves: the result RESULT_CLOSE tells the caller to close, and the target is
	 * started in a new task with CLEAR_TOP, carrying message under the MESSAGE key.
	 */
	public void customSlide(Class<?> target, String message, boolean isLeft) {
		
		Intent intent = new Intent(VerificationActivity.this, target);
		
		setResult(Constant.RESULT_CLOSE);
		finish();
		
		intent.putExtra(MESSAGE, message);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		
		if (isLeft) {
			overridePendingTransition(R.anim.slide_in_smooth, R.anim.slide_out_smooth);
		} else {
			overridePendingTransition(R.anim.back_slide_in_smooth, R.anim.back_slide_out_smooth);
		}
		
	}

	/**
	 * Goes back by returning the original extras as a result, whereas doLeft starts the
	 * registration form afresh and reports RESULT_CLOSE.
	 */
	public void doLeftImage(View v) {
		
		PreferenceManager.getInstance().setState(RegistrationFormActivity.class.getName()) ;
		customSlideBack(RegistrationFormActivity.class, "blank", false);
	}

	public void doLeft(View v) {
		
		PreferenceManager.getInstance().setState(RegistrationFormActivity.class.getName()) ;
		customSlide(RegistrationFormActivity.class, "blank", false);
	}

	public void doNext(View v) {
		
		String pin = verCode.getText().toString();
		
		// This sends only when the text is exactly four
		// characters that Double.parseDouble accepts.
		if (pin.length() == 4 && !isNotNumeric(pin)) {
			sendVerificationCode(pin);
		}
	}
	
	public void sendVerificationCode(String pin) {

		createProgressDialog();
		
		taskSendVerification = new VerificationActivity.doSendVerifyPin();
		
		AsynctaskUtils.executeAsyncTaskParallel(
				taskSendVerification, pin);
	}

	// Returns true when the string is NOT a valid number
	public static boolean isNotNumeric(String someString) {
		boolean isNotValid = true;
		try {
			double result = Double.parseDouble(someString);
			isNotValid = false;
		} catch (NumberFormatException e) {
		}
		return isNotValid;
	}

	/**
	 * Failures such as the dialog's window no longer being attached are logged rather than thrown,
	 * so callers can dismiss without checks.
	 */
	public void dismissAlertDialog(Dialog d) {
		try {
			if (d.isShowing()) {
				d.dismiss();
			}
		} catch (final Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
		}
	}
	
	public void showError(String title, final String message) {
		// Any dialog already showing is dismissed first so only one error dialog is on screen;
		// btn1 is hidden, leaving btn2 as the single button.
		if (this != null && !this.isFinishing()) {
			if (aToast != null && aToast.isShowing()) {
				aToast.dismiss();
			}

			aToast = new Dialog(VerificationActivity.this,
					R.style.alert_dialog_custom);
			aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aToast.setContentView(R.layout.ui_toast_single_button);

			TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
			TextView content = (TextView) aToast
					.findViewById(R.id.toast_content);
			Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
			Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

			btn1.setVisibility(View.GONE);

			// A null title falls back to the default error title, and a null message hides the
			// content view.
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

			btn2.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {

					dismissAlertDialog(aToast);

					// A message mentioning the maximum ends the flow on confirm: preferences are
					// cleared and the home screen is brought up.
					if (message.toLowerCase(Locale.getDefault()).contains(
							"maximum pin")
							|| message.toLowerCase(Locale.getDefault())
									.contains("maximum")) {
						PreferenceManager.getInstance().clearPreferences();
						finishAll();
					}
				}
			});
		}
	}
	
	public void finishAll() {
		// Starts the home-screen intent; this activity is not finished by this call.
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory( Intent.CATEGORY_HOME );
		intent.setFlags( Intent.FLAG_ACTIVITY_CLEAR_TOP ) ;
		startActivity(intent);
	}

	/**
	 * Ignored once the maximum is reached; otherwise it shows an info dialog, sends a fresh
	 * sign-up request in the background and restarts the countdown that locks the buttons again.
	 */
	public void requestSMS(View v) {
		
		if(!isMaximum) {
			
			if (this != null && !this.isFinishing()) {
				showError(getResources().getString(R.string.verification_request_title), getResources().getString(
					R.string.verification_request_content));
			}
			
			taskRequestPin = new VerificationActivity.doSendRequestSignUp();
	
			AsynctaskUtils.executeAsyncTaskParallel(
					taskRequestPin);
			
			startTime();
		}
	}

	public void requestCall(View v) {
	}

	public void requestFailure(View v) {
	}

	public void checkStatusSubmit() {
		
		if (isCodeFilled) {
			// Next is enabled and colored only when isCodeFilled is set.
			btnNext.setEnabled(true);
			btnNext.setTextColor(getResources().getColor(R.color.text_color_default));
		} else {
			btnNext.setEnabled(false);
			btnNext.setTextColor(getResources().getColor(R.color.btn_start_color_no_enabled));
		}
	}

	public void createListener() {
		verCode.addTextChangedListener(new TextWatcher() {

					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {

						// The length drives both controls: 0 hides the reset button, 4 enables
						// Next, and any other length shows the reset button but keeps Next
						// disabled, for example 3 after the third digit.
						int size = verCode.getText().toString().length();
						if (size == 0) {
							resetVer.setVisibility(View.INVISIBLE);
							isCodeFilled = false;
							checkStatusSubmit();
						} else {
							resetVer.setVisibility(View.VISIBLE);
							if (size == 4) {
								isCodeFilled = true;
							} else {
								isCodeFilled = false;
							}
							checkStatusSubmit();
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
		
		verCode.setOnEditorActionListener(new TextView.OnEditorActionListener() {
		    @Override
		    public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
	            // On the keyboard's done action, an enabled Next is clicked for the user,
	            // otherwise the keyboard is hidden; returning false lets the default handling run
	            // as well.
	            if(actionId == EditorInfo.IME_ACTION_DONE){
	            	if (btnNext != null && btnNext.isEnabled()) {
	            		btnNext.performClick();
	            	} else {
	        	        InputMethodManager imm = (InputMethodManager) getSystemService(VerificationActivity.INPUT_METHOD_SERVICE);
	        	        imm.hideSoftInputFromWindow(verCode.getWindowToken(), 0);
	            	}
	            }
	            return false;
		    }
		});
	}

	public void checkStatusSMS() {
		// Both request buttons follow isMaximum; when enabled verSms takes the pressed text color,
		// when locked the default color.
		verCall.setEnabled(!isMaximum);
		verSms.setEnabled(!isMaximum);
		
		if (verSms.isEnabled()) {
			verSms.setTextColor(getResources().getColor(R.color.text_color_pressed));
		} else {
			verSms.setTextColor(getResources().getColor(R.color.text_color_default));
		}
	}
	
	public void redirect() {
	}

	/**
	 * The text watcher also resets the flag and button state when the field becomes empty; they
	 * are reset here explicitly as well.
	 */
	public void resetNumber(View v) {
		verCode.setText("");
		isCodeFilled = false;
		checkStatusSubmit();
	}

	/**
	 * Call Back from Signup.
	 */

	@Override
	public void onSignUpResponse(Bundle params) {
		try {
			String respondStatus = params.getString("status");
			String respondTitle = params.getString("title");
			String respondMessage = params.getString("message");

			// A missing status makes equalsIgnoreCase throw, which the NullPointerException branch
			// logs; other statuses are ignored.
			if (respondStatus.equalsIgnoreCase("success")) {
				String respondToken = params.getString("signUpToken");
				
				PreferenceManager.getInstance().setSignUpToken(respondToken);
				
			} else if (respondStatus.equalsIgnoreCase("error")) {
				if (respondMessage != null) {
					if (respondMessage.toLowerCase(Locale.getDefault()).contains("maximum")) {
						isMaximum = true;
					}
					checkStatusSMS();
					showError(respondTitle, respondMessage);
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
		}
	}

	/**
	 * The dialog cannot be cancelled by the user, so it closes only through a reply, the failure
	 * path in doSendVerifyPin or the timeout scheduled here.
	 */
	public void createProgressDialog() {
		if (this != null && !this.isFinishing()) {

			dialog = new ProgressDialog(VerificationActivity.this);
			dialog.setCancelable(false);
			dialog.setMessage(getResources().getString(
					R.string.progress_dialog_verificaiton_pin));
			dialog.show();

			timerDelayRemoveDialog(Constant.TIMEOUT_TIME, dialog);
			
		}
	}

	/**
	 * Expects createProgressDialog to have run first, since dialog is only assigned there.
	 */
	public void changeProgressDialogTitle(String message) {
		if (this != null && !this.isFinishing()) {

			dialog.setMessage(message);

		}
	}

	/**
	 * Exceptions, for example when no dialog has been created yet, are logged instead of thrown.
	 */
	public void dismissProgressDialog() {
		try {
			if (dialog.isShowing()) {
				dialog.dismiss();
			}
		} catch (final Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
		}
	}

	public void timerDelayRemoveDialog(long time, final ProgressDialog d) {
		// The Runnable runs on the looper of the thread that created the Handler, here the UI
		// thread through createProgressDialog, after time milliseconds.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					// A dialog still showing means no reply dismissed it in time: running tasks
					// are cancelled, the timeout error is shown and the dialog is closed.
					if (d.isShowing()) {

							LoggerUtils.getInstance().writeLogDebug(logger, "Task Send Verification is " + taskSendVerification.getStatus());
							LoggerUtils.getInstance().writeLogDebug(logger, "Task Send Request PIN is " + taskRequestPin.getStatus());
						if (taskSendVerification.getStatus().equals(Status.RUNNING)) {
							taskSendVerification.cancel(true);
						}
						if (taskRequestPin.getStatus().equals(Status.RUNNING)) {
							taskRequestPin.cancel(true);
						}

						if (VerificationActivity.this != null
								&& !VerificationActivity.this.isFinishing()) {
							showError(
									getResources()
											.getString(
													R.string.toast_message_failed_timeout_title),
									getResources()
											.getString(
													R.string.toast_message_failed_timeout));
						}

						try {
							if (d.isShowing()) {
								d.dismiss();
							}
						} catch (final Exception e) {
							LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
						}
					}
				}catch( Resources.NotFoundException e){
					LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
				}
			}
		}, time);
	}

	/**
	 * Each tick keeps both request buttons disabled and shows the whole seconds left, for example
	 * 45300 ms remaining shows "45"; onFinish restores the label and re-enables the buttons unless
	 * isMaximum is set.
	 */
	public class CountDown extends CountDownTimer {

		public CountDown(long startTime, long interval) {
			super(startTime, interval);
		}

		@Override
		public void onFinish() {
			checkStatusSMS();
			verSms.setText(R.string.verification_btn_sms);
		}

		@Override
		public void onTick(long millisUntilFinished) {
			verSms.setText("" + millisUntilFinished / 1000);
			verCall.setEnabled(false);
			verSms.setEnabled(false);
			verSms.setTextColor(getResources().getColor(R.color.text_color_default));
		}
	}
	
	
	/**
	 * Runs the sign-up request off the UI thread with the stored country code, the input number,
	 * the first two characters of the locale, for example "en" from "en_US", and the country ISO
	 * from preferences; the reply arrives through onSignUpResponse.
	 */
	class doSendRequestSignUp extends AsyncTask<String, Void, Void> {

		@Override
		protected Void doInBackground(String... params) {
			
			try {
				SignUp.getInstance().signUpRespond(
						VerificationActivity.this,
						phoneCode, 
						inputNumber,
						true,
						Locale.getDefault()
								.toString()
								.substring(0, 2),
								PreferenceManager
										.getInstance()
										.getCountryISO());
			} catch (final Exception e) {

				LoggerUtils.getInstance().writeLogError(logger, "Failed in sending request pin to server", e);
			}
			return null;
		}
	}

	/**
	 * params[0] is the PIN given by sendVerificationCode; the number sent is phoneCode and
	 * phoneNumber joined without the space used in the label, and the reply arrives through
	 * onVerifyResponse.
	 */
	class doSendVerifyPin extends AsyncTask<String, Void, Void> {
		
		@Override
		protected Void doInBackground(String... params) {
			
			try {
				VerifyPin.getInstance().verifyRespond(
						params[0],
						VerificationActivity.this, 
						phoneCode
								+ phoneNumber,
						Locale.getDefault()
								.toString()
								.substring(0, 2));
			} catch (final Exception e) {

				LoggerUtils.getInstance().writeLogError(logger, "Failed in sending verification code to server");
				// UI changes are posted with runOnUiThread because doInBackground runs off the UI
				// thread; showError with a null title and an empty message shows the default error
				// title.
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						dismissProgressDialog();
						if (!VerificationActivity.this.isFinishing()) {
							showError(null, "");
						}
					}
				});
			}
			return null;
		}
	}

	@Override
	public void onVerifyResponse(Bundle params) {
		try {
			String respondStatus = params.getString("status");
			String respondTitle = params.getString("title");
			String respondMessage = params.getString("message");

			// On success the progress dialog is closed and the next step depends on msisdnStatus:
			// "new" logs in and redirects, "exist" does the same unless messages were archived, in
			// which case the recovery choice is offered; other values only close the dialog.
			if (respondStatus.equalsIgnoreCase("success")) {
				String respondMsIsdn = params.getString("msisdnStatus");
				String respondName = params.getString("name");
				String respondUsername = params.getString("username");

				dismissProgressDialog();
				
				// Substituting "blank" for a missing name makes redirectUser route the user to
				// NamePageActivity.
				if (respondName == null)
					respondName = "blank";
				
				boolean isMessageArchieved = false;
				
				if(params.containsKey("messageArchieved")) {
					isMessageArchieved = params.getBoolean("messageArchieved", false);
				} 
				
				/*
				 * Clear the device changed number
				 */
				PreferenceManager.getInstance().setDeviceChangedNumber(null);
				
				if (respondMsIsdn.equalsIgnoreCase("new")) {
					
					/*
					 * Start Login Process
					 */
					loginUser(respondUsername, respondMsIsdn, respondName);
					
					/*
					 * Start Redirection Process
					 */
					redirectUser(respondUsername, respondMsIsdn, respondName);
					
				} else if (respondMsIsdn.equalsIgnoreCase("exist")) {
					
					if (!isMessageArchieved) {

						/*
						 * Start Login Process
						 */
						loginUser(respondUsername, respondMsIsdn, respondName);
						
						/*
						 * Start Redirection Process
						 */
						redirectUser(respondUsername, respondMsIsdn, respondName);
						
					} else {
						popUpMessageRecoveryDialog(respondUsername, respondMsIsdn, respondName);
					}
				}
				
			} else if (respondStatus.equalsIgnoreCase("error")) {
				// Error replies close the dialog and show the server's title and message; an error
				// without a message only closes the dialog.
				dismissProgressDialog();
				
				if (respondMessage != null) {
					if (this != null && !this.isFinishing()) {
						showError(respondTitle, respondMessage);
					}
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
		}
	}
	
	/**
	 * Sets the active user, starts BackgroundService, clears the PIN notification and loads
	 * sticker groups before sliding on; nothing after the service start runs when respondMsIsdn is
	 * null.
	 */
	public void redirectUser(final String respondUsername, final String respondMsIsdn, 
			final String respondName) {

		/*
		 * Set the active user and start the background service
		 */
		PreferenceManager.getInstance().setActiveUser(respondUsername);
		
		Intent intent = new Intent(VerificationActivity.this, BackgroundService.class);
		startService(intent);
		
		if (respondMsIsdn != null) {
			clearNotification();
			
			// Sticker executor
			StickerExecutor.getAllStickerGroup(VerificationActivity.this, null);

			if (respondMsIsdn.equalsIgnoreCase("new")) {
				PreferenceManager.getInstance().setState("Blank");
				// finishActivity(0) closes any activity this screen started with request code 0,
				// such as the one customSlideBack can start.
				finishActivity(0);
				// The message joins username and name with "?", for example "u1?blank"; an
				// existing user with a name other than "blank" or empty goes to the other target
				// class instead.
				customSlide(NamePageActivity.class,
						respondUsername + "?" + respondName, true);
			} else if (respondMsIsdn.equalsIgnoreCase("exist")) {
				if (!respondName.equalsIgnoreCase("blank") && !respondName.equalsIgnoreCase("")) {
					PreferenceManager.getInstance().setState("Blank");
					finishActivity(0);
					customSlide(LinkFacebookActivity.class, "blank", true);
				} else {
					PreferenceManager.getInstance().setState("Blank");
					finishActivity(0);
					customSlide(NamePageActivity.class,
							respondUsername + "?" + respondName, true);
				}
			}
		}
		
	}
	
	/**
	 * LoginUser below
	 */
	
	public void loginUser(String respondUsername, String respondMsIsdn, 
			final String respondName) {
		
		// The login reads the active user's account, so it is stored before the thread starts.
		PreferenceManager.getInstance().setActiveUser(respondUsername);
		/*
		 * Start Login Process with thread
		 */
		LoginTask login = new LoginTask(
				respondUsername);
		// The login runs on its own thread, so redirectUser called right after proceeds without
		// waiting for it.
		login.start();
	}
	
	/**
	 * Restore message option below
	 */
	
	private void popUpMessageRecoveryDialog(final String respondUsername, final String respondMsIsdn, 
			final String respondName) {
		// The dialog is built on the UI thread so this method works whichever thread delivers the
		// verify reply.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
		        ErrorMessage errorMessage = new ErrorMessage(VerificationActivity.this,
		        		getString(R.string.message_restore_title),
		        		getString(R.string.message_recovery_content), 
		        		false,
		        		RHMToast.ToastButtonType.Double, 
		        		getString(R.string.restore_no),
		        		getString(R.string.restore_yes), 
		        		new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								
								/*
								 * Remove Entry
								 */
								MessageRecoveryTask.RemoveRecoveryTask removeTask = new MessageRecoveryTask.RemoveRecoveryTask();
								// The first listener removes the stored recovery entry in the
								// background and continues with the normal login and redirect.
								AsynctaskUtils.executeAsyncTaskParallel(removeTask);
								
								/*
								 * Start Login Process
								 */
								loginUser(respondUsername, respondMsIsdn, respondName);
								
								/*
								 * Start Redirection Process
								 */
								redirectUser(respondUsername, respondMsIsdn, respondName);
							}
						}, 
		        		new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								
								/*
								 * Set the active user and start the background service
								 */
								runMandatoryAction(respondUsername);
								
								/*
								 * Record Going to the MessageRecovery
								 */
								PreferenceManager.getInstance().setRecoveryName(respondName);
								// The second listener stores the recovery name and username and
								// opens MessageRecoveryActivity with CLEAR_TOP instead of logging
								// in here.
								PreferenceManager.getInstance().setRecoveryUsername(respondUsername);
								
								/*
								 * Move to Recovery Activity
								 */
								IntentUtils.redirectCloseTop(VerificationActivity.this, MessageRecoveryActivity.class, null);
							}
						});
		        errorMessage.show();
			}
			
		});
	}
	
	/**
	 * Does the setup shared with redirectUser (state, active user, notification, stickers,
	 * background service) without starting a login or sliding to a new screen.
	 */
	private void runMandatoryAction(final String respondUsername) {
		/*
		 * Set the active user
		 */
		PreferenceManager.getInstance().setState("Blank");
		PreferenceManager.getInstance().setActiveUser(respondUsername);
		
		finishActivity(0);
		
		clearNotification();
		
		// Sticker executor
		StickerExecutor.getAllStickerGroup(VerificationActivity.this, null);
		
		Intent intent = new Intent(VerificationActivity.this, BackgroundService.class);
		startService(intent);
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
	    super.onActivityResult(requestCode, resultCode, data);
	}
	

	@Override
	public void onPINReceived(Bundle params) {

		String body = params.getString(MESSAGE);
		
		// The match is case-sensitive, so only bodies containing lower-case "pin" or "code"
		// produce a notification.
		if(body!=null && (body.contains("pin") || body.contains("code"))) {
			createNotification(body, getResources().getString(R.string.verification_pin), this);
		}
	}

	@SuppressWarnings("deprecation")
	public void createNotification(String content, String title, Context context) {
		// Prepare intent which is triggered if the
		// notification is selected
		int icon = R.drawable.logo_notification;
		long when = System.currentTimeMillis();
		NotificationManager mNotificationManager = (NotificationManager)
				getSystemService(Context.NOTIFICATION_SERVICE);
		@SuppressWarnings("deprecation")
		Notification notification = new Notification(icon, content, when);

		Intent notificationIntent = new Intent();
		notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
				Intent.FLAG_ACTIVITY_SINGLE_TOP);
		
		// The pending intent wraps an intent with no target or action, so tapping mainly dismisses
		// the notification through FLAG_AUTO_CANCEL.
		PendingIntent intent = PendingIntent.getActivity(context, 0, notificationIntent, 0);

		notification.setLatestEventInfo(context, title, content, intent);
		notification.flags |= Notification.FLAG_AUTO_CANCEL;
		notification.defaults |= Notification.DEFAULT_SOUND;
		notification.defaults |= Notification.DEFAULT_VIBRATE;

		// Publish the notification. The first argument should be the same
		// ID that you used to issue the notification earlier.
		mNotificationManager.notify(NOTIFICATION_ID, notification);
	}
	
    /**
     * Cancels by the same fixed NOTIFICATION_ID used by createNotification, so each new PIN
     * notification replaces the previous one and this call removes it.
     */
    public void clearNotification() {
        
    	NotificationManager mNotificationManager = 
    		    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
    	
    	mNotificationManager.cancel(NOTIFICATION_ID);
    }

	@Override
	public void onGCMMessageReceived(MessageGlobalModel messageGlobalModel) {
	}
	
}
