/*
 * Hosts one RHMNotificationViewList whose kind (a NotificationView ordinal), channel ID and detail
 * flag come from the launching intent's extras or, after recreation, from saved state. addBundle
 * writes and populateExtras reads the same bundle keys. The list is initialised only when a kind
 * was supplied. Each time the activity resumes it registers itself as the flag-channel listener.
 * Message, channel, flag and child-result callbacks reload the list, and background callbacks are
 * posted to the UI thread. Back goes home after a push-notification launch, or otherwise returns
 * the current state to NotificationFragmentActivity.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.client.handler.presence.channel.PresenceChannelHandler;
import com.milenex.inphochat.listener.FlagChannelListener;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.widget.RHMNotificationView.NotificationView;
import com.milenex.rhmessenger.widget.RHMNotificationViewList;

public class AllNotificationFragmentActivity extends RHMFragmentActivity implements FlagChannelListener{

	/**
	 * These keys are shared by addBundle and populateExtras; TAG_BUNDLE holds the NotificationView
	 * ordinal, not the enum.
	 */
	public static final String TAG_BUNDLE = "notification";
	public static final String TAG_CHANNEL = "channelID";
	public static final String TAG_SOURCE = "source";
	private static final Logger logger = LoggerFactory.getLogger(AllNotificationFragmentActivity.class);
	private String channelID;
	private RHMNotificationViewList mNotificationList;
	private NotificationView notificationView;
	/**
	 * Passed as the last argument of initiateContent; it starts false unless extras or saved state
	 * set it.
	 */
	private Boolean isDetailNeeded = false;
	@Override
	protected void onResume() {
		super.onResume();
		// Re-registers on every resume, so this screen takes back the handler's flag-channel
		// listener slot whenever it returns to the front.
		registerListener();
	}
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState){
		 addBundle(outState);
	     super.onSaveInstanceState(outState);
	 }
	 
	 private void addBundle(Bundle outState){
		// With no kind set, ordinal 0 is stored, so a later restore yields the first
		// NotificationView constant rather than null.
		outState.putInt(TAG_BUNDLE, notificationView != null ? notificationView.ordinal() : 0);
		outState.putString(TAG_CHANNEL, channelID);
		outState.putBoolean(TAG_SOURCE, isDetailNeeded);		
	 }
	 
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	     super.onRestoreInstanceState(savedInstanceState);		 
	     populateExtras(savedInstanceState);
	 }
	 
	 private void populateExtras(Bundle savedInstanceState){
		 
		 if (savedInstanceState != null) {
			 						

		     if (savedInstanceState.containsKey(TAG_BUNDLE)) {
		         // The stored int indexes values() directly, so it must be a valid ordinal of the
		         // same enum order, or the lookup throws.
		         notificationView = NotificationView.values()[savedInstanceState.getInt(TAG_BUNDLE)];
		     }				
		     
		     if (savedInstanceState.containsKey(TAG_CHANNEL)) {	
		    	 
		    	 channelID = savedInstanceState.getString(TAG_CHANNEL);
		     }
		     
		     if (savedInstanceState.containsKey("sidebarDirection")) {	
		    	 
		    	 // The key "sidebarDirection" fills gcmRedirect, the value onBackPressed later
		    	 // passes to redirectHome.
		    	 gcmRedirect = savedInstanceState.getString("sidebarDirection");
		     }
		     
		     if (savedInstanceState.containsKey(TAG_SOURCE)) {	
		    	 
		    	 isDetailNeeded = savedInstanceState.getBoolean(TAG_SOURCE);
		     }		 
		 }
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : NotificationFragmentActivity is created");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_notification_all);
		findViewUIID();
		// Must run after findViewUIID, because it uses mNotificationList.
		setPrecondition();
		
	}
	
	private void findViewUIID(){
		super.findViewUIId();
		
		mNotificationList= (RHMNotificationViewList) findViewById(R.id.all_notification);
			

	}
	private void setPrecondition(){				
			
		super.initiateActionBar(R.string.channel_notification, 0 , null, null);

	    // If the intent has no extras, populateExtras does nothing, notificationView stays null
	    // and the list is never initialised.
	    populateExtras(getIntent().getExtras());
	    
	    if(notificationView != null){

			mNotificationList.initiateContent(notificationView,true, channelID,isDetailNeeded);
	    }
		

        
        
	}
	
	


    @Override
	public void onBackPressed(){
    	// A push-notification launch has no screen behind it to slide back to, so this goes home
    	// with the stored direction instead.
    	if(isGCMRedirect()){
    		redirectHome(gcmRedirect);
    	}else{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, NotificationFragmentActivity.class);
			// The result intent carries the same keys as saved state, so the caller can read back
			// the kind, channel and detail flag.
			addBundle(bundle);
			intent.putExtras(bundle);
			slideBackWithBundle(Activity.RESULT_OK, intent);
    	}
	}
    
    
    
    
	@Override
	public void registerListener() {
		PresenceChannelHandler.getInstance().setFlagChannelListener(this);
			
	}

	@Override
	public void onMessageReceived(final MessageGlobalModel messageGlobalModel) {
		super.onMessageReceived(messageGlobalModel);
		// Only a Message-kind list reloads on new messages, and only when the model has both a
		// channel and a message.
		if(messageGlobalModel != null && messageGlobalModel.getChannel()!=null && messageGlobalModel.getMessage()!=null && notificationView!=null){
			if(mNotificationList!= null && notificationView == NotificationView.Message){
				runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						mNotificationList.loadData();						
					}
				});

			}
		}	
		
	}

	@Override
	public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel) {
		// A deleted channel is handled like any other channel notification.
		onChannelNotification(messageGlobalModel);
			
	}

	@Override
	public void onChannelNotification(final MessageGlobalModel messageGlobalModel) {
			super.onChannelNotification(messageGlobalModel);
		
			if(messageGlobalModel!= null && messageGlobalModel.getChannel()!=null && notificationView!=null){
				// Only a Subscription-kind list reloads. The follow-up onMessageReceived call then
				// runs only its super logic, because the Message-kind check there fails for
				// Subscription.
				if(mNotificationList!= null && notificationView == NotificationView.Subscription){
					runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							mNotificationList.loadData();
							onMessageReceived(messageGlobalModel);
						}
					});

				}
			}		
		
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		///Check to detail view of each page
		if(resultCode == Activity.RESULT_OK ){
			// Any RESULT_OK from a child screen reloads the list, whatever the request code.
			mNotificationList.loadData();
		}

	}

	@Override
	public void onFlagNotification(FlagNotification notification, Message message, MessageGlobalModel messageGlobalModel,boolean isFlagRequest) {
		// Every flag notification reloads the list, whatever its kind or isFlagRequest.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mNotificationList.loadData();
			}
		});		
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
