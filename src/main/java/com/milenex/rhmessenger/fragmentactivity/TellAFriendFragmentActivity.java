/*
 * Shows a screen of share buttons that spread the app's download link by email, SMS, Facebook or
 * Twitter. Email builds its intent on a background task and then opens a chooser, and SMS opens a
 * draft directly. Facebook either publishes a feed dialog on an open session or clicks the hidden
 * LoginButton, whose status callback publishes once the current user has been fetched. Twitter
 * either fetches a request token and opens its authentication URL in TermPrivacyActivity, or, when
 * already logged in, shows an editable tweet dialog whose send button posts through a background
 * task. The isTwitterClick flag ties these steps together and is cleared where a Twitter flow
 * finishes, fails or is cancelled, while onActivityResult sends the Twitter request code to the
 * confirmation dialog and every other code to the Facebook session.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.FacebookException;
import com.facebook.Request;
import com.facebook.Request.GraphUserCallback;
import com.facebook.Response;
import com.facebook.Session;
import com.facebook.SessionState;
import com.facebook.model.GraphUser;
import com.facebook.widget.LoginButton;
import com.facebook.widget.LoginButton.OnErrorListener;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.FacebookErrorListener;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.EmailSharingUtils;
import com.milenex.inphochat.utils.FacebookConnectUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.TwitterConnectUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.TermPrivacyActivity;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.util.Arrays;

import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;

/**
 * Implements FacebookErrorListener so that FacebookConnectUtils can report errors back to this
 * screen, where they are shown as alerts.
 */
public class TellAFriendFragmentActivity extends RHMFragmentActivity implements
		FacebookErrorListener {

	private static final Logger logger = LoggerFactory
			.getLogger(ProfileEditFragmentActivity.class);

	private Button mail;
	private Button message;
	private LoginButton facebook; /* Facebook permission button */
	private Button facebook1; /* User choose facebook */
	private Button twitter;

	/**
	 * Request code checked in onActivityResult; a result with any other code goes to the active
	 * Facebook session instead.
	 */
	private static final int TWITTER_CALLBACK_CONSTANT = 150;

	/**
	 * Guards the Twitter button: it is set when a Twitter flow starts, and while it is true,
	 * further taps on the button do nothing.
	 */
	private boolean isTwitterClick;
	/**
	 * Shared by showDialog and dismissDialog; it is replaced each time showDialog builds a new
	 * spinner.
	 */
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate: ProfileEditFragmentActivity is created");
		// Set before the content view is created so that the keyboard stays hidden when the screen
		// opens.
		getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);

		/* Sets the content layout from xml file. */
		setContentView(R.layout.ui_tell_a_friend);

		/* Finds UI Views via their IDs. */
		findViewUIId();
	}

	/**
	 * Find the UI component by their IDs
	 */
	@Override
	public void findViewUIId() {
		super.findViewUIId();

		mail = (Button) findViewById(R.id.btn_mail);
		message = (Button) findViewById(R.id.btn_message);
		facebook = (LoginButton) findViewById(R.id.btn_facebook);
		facebook1 = (Button) findViewById(R.id.btn_facebook_1);
		twitter = (Button) findViewById(R.id.btn_twitter);

		// Runs after the view lookups because both calls use these buttons; setPreCondition
		// configures the LoginButton before createListener wires the button that calls
		// performClick on it.
		setPreCondition();
		createListener();

	}

	/**
	 * Call pre condition for viewing
	 */
	public void setPreCondition() {
		super.initiateActionBar(R.string.action_title_tell_a_friend,
				0, null, null);

		/* Initialize Facebook button */
		initFacebook();

		/*
		 * Flag set on click of the twitter button. This is to avoid the user
		 * clicking multiple times on the button and starting multiple
		 * processes
		 */
		isTwitterClick = false;

	}

	@Override
	protected void onResume() {
		super.onResume();

	}

	/* Method initializes facebook */
	public void initFacebook() {
		facebook.setOnErrorListener(new OnErrorListener() {

			/*
			 * A listener that handles facebook error
			 */
			@Override
			public void onError(FacebookException error) {
				LoggerUtils
						.getInstance()
						.writeLogError(logger,
								"Error on FacebookException", error);

				// Only shows an alert when an exception object is present; a null error is logged
				// and nothing else happens.
				if (error != null) {

					showAlert(error.getMessage());
				}
			}

		});
		// These read permissions are requested when the button starts a login, so they are set
		// here before any click can reach it.
		facebook.setReadPermissions(Arrays.asList("basic_info", "email"));
		// Called on every session state change, including the change after a login that facebook1
		// started through performClick.
		facebook.setSessionStatusCallback(new Session.StatusCallback() {

			@Override
			public void call(Session session, SessionState state,
					Exception exception) {
				// An opened session first fetches the current user; the feed dialog opens only if
				// that request returns a user, so a failed request shows nothing.
				if (session.isOpened()) {
					LoggerUtils
							.getInstance()
							.writeLogDebug(logger,
									"setSessionStatusCallback: facebook button is called");
					Request.newMeRequest(session, new GraphUserCallback() {
						@Override
						public void onCompleted(GraphUser user, Response response) {

							if (user != null) {
								FacebookConnectUtils.getInstance()
										.publishFeedDialog(
												TellAFriendFragmentActivity.this);
							}
						}
					}).executeAsync();
				} else {

					// A session that is not open raises an alert only for real errors; messages
					// containing "cancel" or "The user denied the app" mean the user backed out,
					// so they stay silent.
					if (exception != null
							&& !exception.getMessage().contains("cancel")
							&& !exception.getMessage().contains(
									"The user denied the app")) {
						showAlert(exception.getMessage());
					}

				}

			}
		});

	}

	private void createListener() {

		// Registers this activity so that errors from FacebookConnectUtils reach onFacebookError.
		FacebookConnectUtils.getInstance().setFacebookErrorListener(this);

		// The subject and the sharing body with the download link appended become params[0] and
		// params[1] of classShareEmail.
		mail.setOnClickListener(new OnClickListener() {

			/*
			 * A listener that sends an email
			 */
			@Override
			public void onClick(View v) {
				LoggerUtils
						.getInstance()
						.writeLogDebug(logger, "createListener: mail is clicked");
				// Share the download link by email
				AsynctaskUtils.executeAsyncTaskParallel(new classShareEmail(),
						getString(R.string.subject_sharing), getString(
								R.string.body_sharing)
								+ FacebookConnectUtils.getInstance()
										.getLinkDownload(
												TellAFriendFragmentActivity.this));
			}
		});

		message.setOnClickListener(new OnClickListener() {

			/*
			 * A listener that shares a message from phone
			 */
			@Override
			public void onClick(View v) {
				LoggerUtils
						.getInstance()
						.writeLogDebug(logger, "createListener: message is clicked");
				// Open an SMS service to create a draft message:
				startActivity(ContactUtils.getInstance().SmsUser(
						TellAFriendFragmentActivity.this, ""));
			}
		});

		facebook1.setOnClickListener(new OnClickListener() {

			/*
			 * A listener that publishes a feed if a facebook session is open,
			 * otherwise logs in to facebook
			 */
			@Override
			public void onClick(View v) {
				LoggerUtils
						.getInstance()
						.writeLogDebug(logger,
								"createListener: facebook is clicked");
				// Publish feed or login to Facebook.
				if (NetworkManager.getInstance().isConnectingToInternet()) {
					// Needs both an active and an opened session; otherwise the hidden LoginButton
					// is clicked, and its status callback publishes once the login succeeds.
					if (Session.getActiveSession() != null
							&& Session.getActiveSession().isOpened()) {
						FacebookConnectUtils.getInstance().publishFeedDialog(
								TellAFriendFragmentActivity.this);
					} else {
						facebook.performClick();
					}
				} else {
					showAlert(getString(R.string.no_connection_title));
				}
			}
		});

		twitter.setOnClickListener(new OnClickListener() {

			/*
			 * A listener that checks whether the device is connected. From
			 * there, it either logs in to twitter or asks to confirm a tweet
			 */
			@Override
			public void onClick(View v) {
				LoggerUtils
						.getInstance()
						.writeLogDebug(logger,
								"createListener: twitter is clicked");
				// Login to Twitter or tweet directly.
				if (!isTwitterClick) {
					// The flag is set only after the network check passes, so an offline tap
					// leaves it false and the user can try again.
					if (NetworkManager.getInstance().isConnectingToInternet()) {
						isTwitterClick = true;
						// With no stored login, authentication starts; with one, the tweet dialog
						// opens prefilled with the sharing body plus the download link.
						if (!PreferenceManager.getInstance()
								.getTwitterisLogin()) {
							AsynctaskUtils
									.executeAsyncTaskParallel(new TwitterAuthenticateTask());
						} else {
							showConfirmationDialog(
									"Twitter Tweet",
									getString(R.string.body_sharing)
											+ FacebookConnectUtils
													.getInstance()
													.getLinkDownload(
															TellAFriendFragmentActivity.this),
									TellAFriendFragmentActivity.this,
									TellAFriendFragmentActivity.this);
						}

					} else {
						showAlert(getString(R.string.no_connection_title));
					}
				}
			}
		});

	}

	/**
	 * Every error path on this screen ends here; the given message is shown together with the
	 * generic error body.
	 */
	public void showAlert(String errorMessage) {
		LoggerUtils
				.getInstance()
				.writeLogDebug(logger,
						"showAlert: alert dialog is shown");
		ResponseErrorUtils.showGlobalError(this, errorMessage,
				getString(R.string.error_message_body));
	}
	@Override
	public void onBackPressed() {
		// Clears the Twitter guard, marks Settings as the current fragment, then slides back with
		// RESULT_OK.
		isTwitterClick = false;
		ContextUtils.setCurrentFragment("Settings");
		slideBack(RESULT_OK);
	}
	/**
	 * Sends a view click through the same back handling as the hardware back button.
	 */
	public void doLeft(View v){
		onBackPressed();
	}
	/*
	 * Redirects to the given page in TermPrivacyActivity
	 */

	public void redirectPage(String redirectUrl) {

		// Called with the Twitter authentication URL; when offline it shows the no-connection
		// alert instead of opening the page.
		if (NetworkManager.getInstance().isConnectingToInternet()) {

			customSlideNotFinishSlideINOUT(TermPrivacyActivity.class,
					redirectUrl, true);
		} else {
			showAlert(getString(R.string.no_connection_title));
		}
	}

	/*
	 * A callback that shows facebook errors
	 */
	@Override
	public void onFacebookError(String error) {

		showAlert(error);
	}

	/*
	 * Shows dialog if connection is being established and data loading
	 */
	public void showDialog() {
		// Shows nothing once the activity is finishing, because a dialog cannot be attached to a
		// window that is going away.
		if (TellAFriendFragmentActivity.this != null
				&& !TellAFriendFragmentActivity.this.isFinishing()) {
			// Each call creates a new dialog and overwrites the field, so dismissDialog only
			// reaches the most recent one.
			progressDialog = new ProgressDialog(TellAFriendFragmentActivity.this);
			progressDialog.setTitle(getString(R.string.alert_dialog_wait));
			progressDialog.setMessage(getString(R.string.alert_dialog_loading_data));
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setCanceledOnTouchOutside(false);
			progressDialog.show();
		}
	}

	/*
	 * Stops dialog from showing if connection is being established and data
	 * loading finished
	 */
	public void dismissDialog() {
		// Any exception, such as progressDialog still being null because showDialog skipped
		// creating it, is logged and not thrown.
		try {
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance()
					.writeLogError(logger,
							"Dialog is not in the context",
							e);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		if (requestCode == TWITTER_CALLBACK_CONSTANT) {

			// A RESULT_OK result with the "twitter" extra being true marks a completed login.
			// Only then is the tweet confirmation shown.
			if (resultCode == RESULT_OK && data != null
					&& data.getExtras().getBoolean("twitter")) {

				showConfirmationDialog("Twitter Tweet",
						getString(R.string.body_sharing)
								+ FacebookConnectUtils.getInstance()
										.getLinkDownload(
												TellAFriendFragmentActivity.this),
						TellAFriendFragmentActivity.this,
						TellAFriendFragmentActivity.this);
			}
			// Cleared for every Twitter result, whether or not the tweet dialog was shown.
			isTwitterClick = false;
		} else {
			// Non-Twitter request codes go to the Facebook session so that a login started by
			// the LoginButton can complete or be cancelled.
			Session.getActiveSession().onActivityResult(
					TellAFriendFragmentActivity.this, requestCode,
					resultCode, data);
		}
	}

	/*
	 * Method for updating twitter status
	 */
	public void updateTwitterStatus(String status) {
		LoggerUtils.getInstance().writeLogDebug(logger,"updateTwitterStatus: update status on twitter");
		// Only a completely empty string is refused, with a toast and the guard released; text
		// made only of spaces still goes to the task.
		if (!status.equalsIgnoreCase("")) {
			AsynctaskUtils.executeAsyncTaskParallel(
					new TwitterUpdateStatusTask(), status);
		} else {
			Toast.makeText(getApplicationContext(),
					getString(R.string.toast_message_enter_status),
					Toast.LENGTH_SHORT).show();
			isTwitterClick = false;
		}
	}

	/*
	 * Shows confirmation dialog for posting a tweet
	 */
	public void showConfirmationDialog(String title, String message,
									   Context ctx, Activity activity) {
		LoggerUtils.getInstance().writeLogDebug(logger,"showConfirmationDialog: show confirmation for twitter");
		// When ctx is null or the activity is finishing, no dialog is built at all.
		if (ctx != null && !activity.isFinishing()) {
			// A custom dialog without a title bar, built from the ui_toast_twitter layout instead
			// of a standard alert.
			aToast = new Dialog(ctx, R.style.alert_dialog_custom);
			aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
			aToast.setContentView(R.layout.ui_toast_twitter);

			TextView atitle = (TextView) aToast.findViewById(R.id.toast_title);
			final TextView atitle_content = (TextView) aToast
					.findViewById(R.id.toast_title_content);
			// The counter starts from the prefilled message, so a 60-character body shows "60 /
			// 140"; it only displays the count and does not limit input.
			atitle_content.setText(message.length() + " / 140");
			final EditText content = (EditText) aToast
					.findViewById(R.id.toast_content);
			content.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {

				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {

				}

				@Override
				public void afterTextChanged(Editable s) {
					// Recomputes the counter from the field's current text after each edit.
					atitle_content.setText(content.getText().length() + " / 140");

				}
			});

			Button btn1 = (Button) aToast.findViewById(R.id.toast_btn1);
			Button btn2 = (Button) aToast.findViewById(R.id.toast_btn2);

			// A null title falls back to the default error heading.
			if (title != null) {
				atitle.setText(title);
			} else {
				atitle.setText(getResources().getString(
						R.string.alert_dialog_error_default));
			}
			if (message != null) {
				content.setText(message);
			}
			aToast.show();
			// btn2 posts the edited text rather than the original message; the guard stays set
			// until TwitterUpdateStatusTask or the empty-text branch clears it.
			btn2.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					updateTwitterStatus(String.valueOf(content.getText()));
					dismissAlertDialog(aToast);
				}
			});

			// btn1 cancels: it closes the dialog and releases the Twitter guard so the button
			// works again.
			btn1.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismissAlertDialog(aToast);
					isTwitterClick = false;
				}
			});
		}
	}

	/* Creates an asynchronous task for updating status on twitter */
	class TwitterUpdateStatusTask extends AsyncTask<String, String, Boolean> {


		/**
		 * Runs on the UI thread after doInBackground; for either outcome it hides the spinner,
		 * shows a success or failure toast, and releases the guard.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			dismissDialog();
			if (result) {
				Toast.makeText(getApplicationContext(),
						getString(R.string.alert_dialog_tweet_success),
						Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(getApplicationContext(),
						getString(R.string.alert_dialog_tweet_fail),
						Toast.LENGTH_SHORT).show();
			}
			isTwitterClick = false;
		}

		@Override
		protected Boolean doInBackground(String... arg) {
			try {
				// OAuth token and secret stored by an earlier login; if either is null, nothing is
				// posted and false is returned.
				String accessTokenString = PreferenceManager
						.getInstance().getTwitterOauthToken();
				String accessTokenSecret = PreferenceManager
						.getInstance().getTwitterOauthTokenSecret();

				if (accessTokenString != null && accessTokenSecret != null) {
					AccessToken accessToken = new AccessToken(accessTokenString,
							accessTokenSecret);
					// arg[0] is the status text passed in by updateTwitterStatus.
					TwitterConnectUtils.getInstance().getTwitterFactory()
							.getInstance(accessToken).updateStatus(arg[0]);
					return true;
				}
			} catch (TwitterException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Twitter Exception", e);
			}

			return false;
		}

		@Override
		protected void onPreExecute() {
			// Show progress while the tweet is posted
			showDialog();
		}
	}

	/**
	 * Fetches a request token off the UI thread; on success the user is sent to its authentication
	 * URL, otherwise the guard is released and a connect-failure alert is shown.
	 */
	@SuppressWarnings("deprecation")
	/* Creates an asynchronous task that requests a twitter request token */
	class TwitterAuthenticateTask extends
			AsyncTask<String, String, RequestToken> {


		@Override
		protected void onPostExecute(RequestToken requestToken) {
			dismissDialog();
			if (requestToken != null) {
				redirectPage(requestToken.getAuthenticationURL());

			} else {
				isTwitterClick = false;
				showAlert(getString(R.string.twitter_connect_failed));
			}
		}

		@Override
		protected RequestToken doInBackground(String... params) {
			// onPostExecute treats a null return as a failed connection.
			return TwitterConnectUtils.getInstance().getRequestToken();
		}

		@Override
		protected void onPreExecute() {
			showDialog();
		}
	}

	/*
	 * An asynchronous task that builds an email intent and opens a chooser
	 */
	class classShareEmail extends AsyncTask<String, Void, Void> {

		/**
		 * Set on the background thread and read in onPostExecute, which the AsyncTask runs only
		 * after doInBackground has returned.
		 */
		private Intent emailIntent;
		/**
		 * A separate spinner from progressDialog, so the email flow never replaces or dismisses
		 * the Twitter spinner.
		 */
		private ProgressDialog progress;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// When the activity is finishing, progress stays null and the dismissal in
			// onPostExecute ends in its catch block.
			if (TellAFriendFragmentActivity.this != null
					&& !TellAFriendFragmentActivity.this.isFinishing()) {

				progress = new ProgressDialog(TellAFriendFragmentActivity.this);
				progress.setTitle(getString(R.string.alert_dialog_wait));
				progress.setMessage(getString(R.string.alert_dialog_loading_data));
				progress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
				progress.setCanceledOnTouchOutside(false);
				progress.show();
			}
		}

		@Override
		protected Void doInBackground(String... params) {
			LoggerUtils
					.getInstance()
					.writeLogDebug(logger, "classShareEmail: email");
			// params[0] is the subject and params[1] the body with the link, in the order the mail
			// button passes them.
			emailIntent = EmailSharingUtils.getInstance().emailIntent(
					params[0], params[1], null, null, null,
					null);

			return null;
		}

		@Override
		protected void onPostExecute(Void result) {

			super.onPostExecute(result);

			try {
				if (progress.isShowing()) {
					progress.dismiss();
				}
			} catch (Exception e) {
				LoggerUtils.getInstance()
						.writeLogError(logger,
								"Dialog is not in the context",
										e);
			}
			// Runs after the spinner is dismissed and lets the user pick which app sends the
			// email.
			startActivity(Intent.createChooser(emailIntent,
					getString(R.string.alert_dialog_import_send_email)));

		}
	}

}
