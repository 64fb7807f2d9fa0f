package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.listener.ChangesStatusListener;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.UserStatus;
import com.milenex.rhmessenger.listener.manager.StatusChangeListenerManager;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.TextLabel;
import com.milenex.rhmessenger.widget.EmoticonView;
import com.milenex.rhmessenger.widget.RHMEditText;

import java.lang.ref.WeakReference;

/**
 * The class makes the logic of the Layout ui_profile_edit
 */

@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ProfileEditFragmentActivity extends RHMFragmentActivity  implements ChangesStatusListener{
	
	/**
	 * The Logger
	 */
	private static final Logger logger = LoggerFactory.getLogger(ProfileEditFragmentActivity.class);
	
	/**
	 * The edit text where user can insert their Status
	 */
	private RHMEditText statusText;
	
	/**
	 * The Button for inserting smiley
	 */
	private ImageButton emo;
	
	/**
	 *  A View used to inflate the view for emoticon picker
	 */
	private EmoticonView emoView;
	
	/**
	 *  Variable to determine whether if the emoticon is shown
	 */
	private boolean isEmoShown = false;
	
	/**
	 * Variable to determine whether the keyboard button is clicked
	 */
	private boolean isKeyBoardShown = false;
	
	/**
	 *  The Progress Dialog
	 */
	private ProgressDialog dialog;
		
	/**
	 * The Override Method from FragmentActivity
	 * Method called when the state restarted
	 */
	@Override
	protected void onResume() {
		super.onResume();
		// Registered on every resume so that status-change callbacks are delivered to this screen
		// while it is in front.
		StatusChangeListenerManager.getInstance().setCurrentImplementation(this);
	}

	
	/**
	 * The Override Method from FragmentActivity
	 * @param savedInstanceState
	 * Method called when the state is created
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger,"onCreate : ProfileEditFragmentActivity is created");
		// Set before super.onCreate and setContentView, so the keyboard stays hidden when the
		// screen first opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_profile_edit);		
		findViewUIId();
	}
	
	/**
	 * The Override Method from the parent activity
	 * Method to initiate the view inside the Layout
	 */
	@Override
	public void findViewUIId(){	
		super.findViewUIId();
		statusText = (RHMEditText) findViewById(R.id.chat_message);
		emo = (ImageButton) findViewById(R.id.btn_emo);
		emoView = (EmoticonView) findViewById(R.id.emoticon_view);
		// Runs after the views are found, because setPreCondition and createListener use statusText,
		// emo and emoView.
		setPreCondition();
		createListener();
	}

	/**
	 * Method to set the Precondition before loading the layout
	 */
	public void setPreCondition() {
		super.initiateActionBar (R.string.profile_edit_profile, R.string.action_chat_button_done, null, onRightClick);
		super.updateHighLine();
		// The emoticon view gets the status field, so the emoticons picked from it go into that
		// field.
		emoView.init(getSupportFragmentManager(), statusText, true);
		emoView.updateEmoticonFragment();
		emoView.setEmoticonType(EmoticonView.TYPE_EMOTICON);
		if(UserStatus.getInstance().getCurrentStatus() != null){
			statusText.setText(TextLabel.getInstance().getTextSpannable(UserStatus.getInstance().getCurrentStatus()), TextView.BufferType.SPANNABLE);
			// Puts the cursor at the end of the restored status. The length is taken from the
			// plain string.
			statusText.setSelection(statusText.getText().toString().length());
		}
	}
	
	/**
	 * The Override Method from FragmentActivity
	 * Method called when the back pressed is clicked
	 */
	@Override
    public void onBackPressed() {
		// The first back press only closes the emoticon panel or the keyboard. A later press
		// leaves with RESULT_CANCELED.
		if (isEmoShown || isKeyBoardShown){
			setFlag(false, false);
		}
		else {
			slideBack(RESULT_CANCELED);
		}
	}
	
	/**
	 * Method to create listener
	 */
	public void createListener(){
		emoView.setEmoticonListener(new EmoticonView.EmoticonListener(){
			@Override
			public void onEmoticonKeyboardClicked() {
				setFlag(false, true);
				
			}
		});
		
		statusText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				boolean handled = false;
		        // The Done key presses the action bar Done button only when that button exists, is
		        // enabled and is clickable. The method returns false, so the event is never
		        // consumed here.
		        if (actionId == EditorInfo.IME_ACTION_DONE){
		        	Button button = getActionBarRightText();
		        	if (button != null){
		        		if (button.isEnabled() && button.isClickable())
		        			button.performClick();
		        	}
		            handled = false;
		        }
		        return handled;
			}
		});
		
		emo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger,"createListener : emo button is clicked");
				// Toggles the panel and always hides the keyboard, so both are never shown
				// together.
				setFlag(!isEmoShown, false);
			}
		});
		
		statusText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger,"createListener : status bar is clicked");
				setFlag(false, true);
			}
		});
	}
	
	/**
	 * Method to make sure the screen only shown one either keyboard or emoticon not both
	 * @param isEmoshow
	 * @param isKeyBoardShown
	 */
	public void setFlag(boolean isEmoshow , boolean isKeyBoardShown){
		// Every caller in this class passes at most one true, so only one of the panel and the
		// keyboard is shown.
		this.isEmoShown = isEmoshow;
		this.isKeyBoardShown = isKeyBoardShown;
		showEmo();
	}
	
	/**
	 * Method to set the condition either to show the emoticon or the keyboard
	 */
	public void showEmo(){
		emoView.setVisibility(isEmoShown ? View.VISIBLE : View.GONE);
		// The activity is passed through a WeakReference, so the emoticon view does not hold it
		// strongly.
		emoView.showKeyboard(new WeakReference<>(this), isKeyBoardShown);
	}
	
	/**
	 * Method to set the progress dialog 
	 */
	public void showProgressDialog(){
		if (this != null && !isFinishing()){
			dialog = new ProgressDialog (this);
			dialog.setMessage(getString(R.string.profile_dialog_loading));
			dialog.setCancelable(false);
			dialog.show();
		}
	}
	
	/**
     * The Override Method from ChangesStatusListener
	 * @param isSucess
	 * @param currentStatus
	 */
	@Override
	public void onSetStatusCallback(final Boolean isSucess,final String currentStatus){
		// The callback may arrive off the main thread. The dialog and the navigation must run on
		// the UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Dismissing can throw if the dialog's window is gone. The error is only logged.
				try {
					if (dialog != null && dialog.isShowing())
						dialog.dismiss();
				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger,"Dialog is not in the context", e);
				}
				
				// A success that comes with a null status is shown as an error.
				if(isSucess && currentStatus != null){
					try{
						// The account's previous status is added before the current one is
						// replaced. If there is no active account, the NullPointerException is
						// logged and the screen stays open.
						UserStatus.getInstance().addStatus(Cache.getActiveAccount().getStatus());
						UserStatus.getInstance().setCurrentStatus(currentStatus);
						slideBack(RESULT_OK);
					}catch(NullPointerException e){
						LoggerUtils.getInstance().writeLogError(logger,"Null pointer in getting user account", e);
					}
				}else{
					ResponseErrorUtils.showGlobalError(ProfileEditFragmentActivity.this,getString(R.string.profile_dialog_error_title), 
							getString(R.string.profile_dialog_error_content));
				}
			}
		});
	}
	
	/**
	 *  Onclick listener to call the Asynctask for send status 
	 */
	private final View.OnClickListener onRightClick = new View.OnClickListener() {	
		@Override
		public void onClick(View v) {
			if(NetworkManager.getInstance().isConnectingToInternet()){
				try{
					// The status is sent in the form returned by getTextEmoticon. The screen
					// closes only from onSetStatusCallback, not when this task ends.
					AsynctaskUtils.executeAsyncTaskParallel(new SetStatus(ProfileEditFragmentActivity.this), new String[]{statusText.getTextEmoticon().toString()});
				}catch(NullPointerException e){
					LoggerUtils.getInstance().writeLogError(logger,"Null Pointer exception", e);
				}
			}else{
				if (ProfileEditFragmentActivity.this != null && !ProfileEditFragmentActivity.this.isFinishing()){
					ResponseErrorUtils.noInternetConnection(ProfileEditFragmentActivity.this);
				}
			}
		}
	};

	/**
	 * The AsyncTask to send the user status
	 * 
	 */
	private static class SetStatus extends AsyncTask<String, Integer, Boolean> {
		
		/**
		 * Global Variable to store context (the Activity) inside the Asynctask
		 */
		private final WeakReference<ProfileEditFragmentActivity> mActivity;
		
		/**
		 * The Status user want to post
		 */
		private String status = "";
		
		/**
		 * Constructor keeping a weak reference to the activity
		 */
		public SetStatus(ProfileEditFragmentActivity activity){
			// The task is static and holds only a weak reference, so it does not keep the activity
			// alive. onPreExecute shows the dialog only if the activity still exists.
			mActivity = new WeakReference<ProfileEditFragmentActivity>(activity);
		}
		
		/**
	     * The Override Method from AsyncTask 
		 */
		@Override
		protected void onPreExecute (){
			if(mActivity != null){
				ProfileEditFragmentActivity activity = mActivity.get();
				if(activity !=null){
					activity.showProgressDialog();
				}
			}
		}
		
		/**
		 * The Override Method from AsyncTask
		 * @param params
		 */
		@Override
		protected Boolean doInBackground(String... params) {
			Boolean isSuccess = false;
			try{
				LoggerUtils.getInstance().writeLogDebug(logger,"SetStatus : Set Status");
				status = params[0];
				// Success here only means setStatus returned without a NullPointerException.
				// onPostExecute reports a failure to the screen.
				ListFriendManager.getInstance().setStatus(status, TextLabel.getInstance().getStatus(status));
				isSuccess = true;
			}catch(NullPointerException e){
				LoggerUtils.getInstance().writeLogError(logger,"Null Pointer in setting user status", e);
				isSuccess = false;
			}
			return isSuccess;
		}
		
		/**
		 * The Override Method from AsyncTask
		 * @param result
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			ProfileEditFragmentActivity activity = mActivity.get();
			if (!result && activity != null) {
				activity.onSetStatusCallback(false, null);
			}
		}
				
	}
}
