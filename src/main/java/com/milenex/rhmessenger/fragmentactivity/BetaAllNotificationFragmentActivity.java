/*
 * Shows three notification lists on one screen: the main list with the supplied NotificationView
 * kind and channel, and two lists fixed to FlagMessage and FlagChannel. The kind and channel
 * arrive through intent extras or saved state using the same keys as
 * AllNotificationFragmentActivity, but no detail flag is saved. The activity registers itself as
 * the flag-channel listener each time it resumes. New messages and channel events reload only the
 * main list, while flag notifications and RESULT_OK child results reload all three. Back goes home
 * after a push-notification launch, or otherwise returns the kind and channel to
 * NotificationFragmentActivity.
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

public class BetaAllNotificationFragmentActivity extends RHMFragmentActivity implements FlagChannelListener{
	
	/**
	 * These key values match AllNotificationFragmentActivity, so both screens read the same extras
	 * from NotificationFragmentActivity.
	 */
	public static final String TAG_BUNDLE = "notification";
	public static final String TAG_CHANNEL = "channelID";
	private static final Logger logger = LoggerFactory.getLogger(BetaAllNotificationFragmentActivity.class);
	/**
	 * Each list is bound to its own view ID in the ui_notification_all_new layout.
	 */
	private RHMNotificationViewList mNotificationList,mNotificationListFlagChannel,mNotificationListFlagMessage;
	private NotificationView notificationView,notificationViewFlagChannel,notificationViewFlagMessage;
	private String channelID;
	
	@Override
	protected void onResume() {
		super.onResume();
		registerListener();
	}
	
	 @Override
	 protected void onSaveInstanceState(Bundle outState){
		 addBundle(outState);
	     super.onSaveInstanceState(outState);
	 }
	 
	 private void addBundle(Bundle outState){
		// With no kind set, ordinal 0 is written, so a restore then selects the first
		// NotificationView constant.
		outState.putInt(TAG_BUNDLE, notificationView != null ? notificationView.ordinal() : 0);
		outState.putString(TAG_CHANNEL, channelID);
	 }
	 
	 @Override
	 protected void onRestoreInstanceState(Bundle savedInstanceState) {
	     super.onRestoreInstanceState(savedInstanceState);		 
	     populateExtras(savedInstanceState);
	 }
	 
	 private void populateExtras(Bundle savedInstanceState){
		 
		 if (savedInstanceState != null) {
			 						

		     if (savedInstanceState.containsKey(TAG_BUNDLE)) {
		         // The stored int indexes values() directly; an ordinal outside the enum's range
		         // would throw.
		         notificationView = NotificationView.values()[savedInstanceState.getInt(TAG_BUNDLE)];
		         // The two flag kinds are set only when TAG_BUNDLE is present, so without it they
		         // stay null alongside the main kind.
		         notificationViewFlagMessage = NotificationView.FlagMessage;
		         notificationViewFlagChannel = NotificationView.FlagChannel;
		     }				
		     
		     if (savedInstanceState.containsKey(TAG_CHANNEL)) {	
		    	 
		    	 channelID = savedInstanceState.getString(TAG_CHANNEL);
		     }
		     
		     if (savedInstanceState.containsKey("sidebarDirection")) {	
		    	 
		    	 // gcmRedirect is the value onBackPressed passes to redirectHome after a
		    	 // push-notification launch.
		    	 gcmRedirect = savedInstanceState.getString("sidebarDirection");
		     }
		 }
	 }
	 
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : NotificationFragmentActivity is created");
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_notification_all_new);
		findViewUIID();
		setPrecondition();
		
	}
	
	private void findViewUIID(){
		super.findViewUIId();
		
		mNotificationList= (RHMNotificationViewList) findViewById(R.id.all_notification);
		mNotificationListFlagChannel= (RHMNotificationViewList) findViewById(R.id.all_notification_flag_channel);
		mNotificationListFlagMessage= (RHMNotificationViewList) findViewById(R.id.all_notification_flag_message);

	}
	private void setPrecondition(){				
			
		super.initiateActionBar(R.string.channel_notification, 0 , null, null);

	    // If there are no extras, nothing is filled and none of the three lists is initialised.
	    populateExtras(getIntent().getExtras());
	    
	    // All three lists are initialised only when the main kind exists, so the null flag kinds
	    // are never passed in. Each list gets false and true for its flags and shares the same
	    // channelID.
	    if(notificationView != null){
	    	//for subscription
			mNotificationList.initiateContent(notificationView,false, channelID,true);
			
			//for flag message
			mNotificationListFlagMessage.initiateContent(notificationViewFlagMessage,false, channelID,true);
			
			//for flag channel
			mNotificationListFlagChannel.initiateContent(notificationViewFlagChannel,false, channelID,true);
	    }
		

        
        
	}
	
	


    @Override
	public void onBackPressed(){
    	// A push-notification launch goes home using the stored direction instead of sliding back.
    	if(isGCMRedirect()){
    		redirectHome(gcmRedirect);
    	}else{
			Bundle bundle = new Bundle();
			Intent intent = new Intent(this, NotificationFragmentActivity.class);
			// Only the kind and channel go back to the caller; this screen has no detail flag to
			// return.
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
		// New messages reload only the main list, and only when its kind is Message and the model
		// has both a channel and a message.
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
		// A deleted channel is handled like a channel notification.
		onChannelNotification(messageGlobalModel);
			
	}

	@Override
	public void onChannelNotification(final MessageGlobalModel messageGlobalModel) {
			super.onChannelNotification(messageGlobalModel);
		
			if(messageGlobalModel!= null && messageGlobalModel.getChannel()!=null && notificationView!=null){
				// A Subscription main list reloads; the follow-up onMessageReceived then runs only
				// its super logic, because the kind is not Message.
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
			// A RESULT_OK child result reloads all three lists, since the child may have changed a
			// subscription or a flag.
			mNotificationList.loadData();
			mNotificationListFlagChannel.loadData();
			mNotificationListFlagMessage.loadData();
		}

	}

	@Override
	public void onFlagNotification(FlagNotification notification, Message message, MessageGlobalModel messageGlobalModel,boolean isFlagRequest) {
		// Every flag notification refreshes all three lists on the UI thread, whatever its content
		// or isFlagRequest.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				mNotificationList.loadData();
				mNotificationListFlagChannel.loadData();
				mNotificationListFlagMessage.loadData();	
			}
		});		
	}
	
	
	
	

}
