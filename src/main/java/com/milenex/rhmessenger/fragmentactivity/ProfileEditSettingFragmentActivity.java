package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.listener.SetNameListener;
import com.milenex.inphochat.serverservices.SetName;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.util.Locale;

/**
 * The class makes the logic of the Layout ui_profile_edit_settings
 */
public class ProfileEditSettingFragmentActivity extends RHMFragmentActivity implements SetNameListener{
	
	/**
	 * The logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(ProfileEditFragmentActivity.class);
	
	/**
	 * Progress Dialog
	 */
	private ProgressDialog progressDialog;
	
	/**
	 * The text view for defining username
	 */
	private TextView userName;
	
	/**
	 * The Override Method from FragmentActivity
	 * @param savedInstanceState
	 * Method called when the state is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger,"onCreate : ProfileEditSettingFragmentActivity is created");
		
		// Set before super.onCreate, so the keyboard is hidden when the screen opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_profile_edit_settings);	
		findViewUIId();
	}

	/**
	 * The Override Method from FragmentActivity
	 * Method called when the back button is pressed
	 */
	@Override
	public void onBackPressed() {
		// Back always returns RESULT_OK, whether or not the name was saved.
		slideBack(RESULT_OK);
	}
	
	/**
	 * The Override Method from the parent activity
	 * Method to initiate the view inside the Layout
	 */
	@Override
	public void findViewUIId(){
		super.findViewUIId();
		userName = (EditText) findViewById(R.id.user_name);
		setPreCondition();
	}
	
	
	/**
	 *  Method to set the Precondition before loading the layout
	 */
	public void setPreCondition() {
		// This screen becomes the receiver of SetName responses through onFinishNotification.
		SetName.getInstance().setSetNameListener(this);
		
		super.initiateActionBar (R.string.profile_your_name, R.string.action_chat_button_done, null, onRightClick);
		super.updateHighLine();
		// Needs an active account. A null account throws here during onCreate.
		userName.setText(Cache.getActiveAccount().getNickname());
	}
	
	/**
	 * Method to close the layout and return the result to the parent
	 * @param bundle
	 */
	@Override
	public void onFinishNotification(Bundle bundle){
		try{
			// progressDialog is null if onPreExecute skipped it because the activity was
			// finishing. The resulting exception is only logged.
			if (progressDialog.isShowing()) {
				progressDialog.dismiss();
			}
		}catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger,"Dialog is not showing in the context", e);
		}
		try{
			String respondStatus = bundle.getString("status");
			String respondTitle = bundle.getString("title");
			String respondMessage = bundle.getString("message");
			
			// Java asserts are normally off at runtime. A missing status then throws in
			// equalsIgnoreCase, and the outer catch logs it.
			assert respondStatus != null;
			// Only "error", in any case, keeps the screen open. An error without a message shows
			// nothing. Any other status closes the screen.
			if (respondStatus.equalsIgnoreCase("error")){
				if (respondMessage != null && !isFinishing()){
					ResponseErrorUtils.showGlobalError(this,respondTitle, respondMessage);
				} 
			} else {
				onBackPressed();
			}
		}catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger,"Exception", e);
		}
	}

	/**
	 * OnClickListener to call Asynctask to set user name
	 */
	private final View.OnClickListener onRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// No parameters are passed. The name is read from userName inside
					// doInBackground.
					AsynctaskUtils.executeAsyncTaskParallel(new doSetName(),new String[]{});
				}
			});
		}
	};
	
	/**
	 * AsyncTask to set Name to the user name
	 */
	private class doSetName extends AsyncTask<String, Void, Boolean> {

		/**
		 * The Override Method from AsyncTask
		 */
		@Override
		protected void onPreExecute (){
			super.onPreExecute ();
			
			if (ProfileEditSettingFragmentActivity.this != null && !ProfileEditSettingFragmentActivity.this.isFinishing()){
				progressDialog = new ProgressDialog (ProfileEditSettingFragmentActivity.this);
				progressDialog.setMessage(ProfileEditSettingFragmentActivity.this.getString(R.string.alert_dialog_send_data));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}
		
		/**
		 * The Override Method from AsyncTask
		 * @param params
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = true;
			LoggerUtils.getInstance().writeLogDebug(logger,"doSetName: set Name");
			// The language is the first two characters of the default locale, for example "en_US"
			// gives "en". The call always reports true, and the real outcome arrives through
			// onFinishNotification.
			SetName.getInstance().setNameRespond(ContextUtils.getContext(),
			Locale.getDefault().toString().substring(0, 2),Cache.getActiveAccount().getJid(),
			String.valueOf(userName.getText()));
			return isSuccess;
		}
	}
}
