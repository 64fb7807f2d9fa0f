/*
 * Shows the settings menu: a cached layout with buttons that open the about, chat settings,
 * ImportContactFragmentActivity, profile, tell-a-friend and debug log screens, plus one that
 * clears all chat data after confirmation. The view is inflated once through RHMFragment.getView.
 * findViewUIId then binds the buttons and the action bar, sets up the bar and attaches the click
 * listeners, in that order. On resume the fragment records itself as the current "Settings" screen
 * and asks the HomeFragmentActivity host to refresh the sidebar. Clearing runs on a named
 * background thread that empties the message database and the chat stores.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.message.MessageDeletedManager;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.data.ChatCache;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.fragmentactivity.AboutUSFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.DebugLogFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ImportContactFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ProfileSettingFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.SettingApplicationFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.TellAFriendFragmentActivity;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

import java.util.List;

@TargetApi(11)
public class SettingFragment extends RHMFragment{
	private static final Logger logger = LoggerFactory.getLogger(SettingFragment.class);
	private Button settingAbout;
	private Button settingChat;
	private Button settingClear;
	private Button settingEmail;
	private Button settingProfile;
	private Button settingTell;
	private Button settingDebug;
	/*
	 * ================== setting fragment's life cycle
	 * ====================
	 */
	@Override
	public void onCreate(Bundle bundle) {
		// On recreation the saved bundle goes to StateSaver. A failure is logged and creation
		// continues.
		super.onCreate(bundle);
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : Setting is created");
		if (bundle != null)
		{
			try {
				StateSaver.getInstance().getState(bundle);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onResume() {
		super.onResume();

		// super.onResume has already refreshed the title. The "Settings" key written here matches
		// setCurrentFragment, and the cast below assumes the host is a HomeFragmentActivity.
		LoggerUtils.getInstance().writeLogDebug(logger, "onResume : Setting is resumed");
		ContextUtils.setCurrentFragment("Settings");
		SideBar.getInstance().setCurrentState("Settings");
		((HomeFragmentActivity) getActivity()).updateSideBarWhenResume();
		updateSideBar();
	}

	/*
	 * ================= FindViewById =================
	 */
	@Override
	public void findViewUIId() {
		
		// Needs mView already inflated. super.findViewUIId(mView) must bind the action bar before
		// setPreCondition configures it, and every button must be bound before createListener sets
		// the listeners, so this order has to stay.
		settingAbout=(Button)mView.findViewById(R.id.setting_about);
		settingChat=(Button)mView.findViewById(R.id.setting_chat);
		settingClear=(Button)mView.findViewById(R.id.setting_clear);
		settingEmail=(Button)mView.findViewById(R.id.setting_email);
		settingProfile=(Button)mView.findViewById(R.id.setting_profile);
		settingTell=(Button) mView.findViewById(R.id.setting_tell);
		super.findViewUIId(mView);
		
		settingDebug = (Button) mView.findViewById(R.id.setting_debug);
		setPreCondition();
		createListener();
		
	}

	/*
	 * View Creation & inflate
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// The super call runs first so that a pending theme change can clear mView. Otherwise the
		// cached view, with its bound buttons and listeners, is returned again without inflating
		// or rebinding.
		super.onCreateView(inflater, container, savedInstanceState);
		if (mView == null) {
			// attachToRoot is false because the framework adds the returned view to the container
			// itself.
			mView = getView(inflater, container, R.layout.ui_settings, false);
			findViewUIId();
		}
		return mView;

	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if(mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeAllViews();
			LoggerUtils.getInstance().writeLogDebug(logger, "onDestroyView : Setting's view has been detroyed");
		}
	}
	
	/**
	 * Read by RHMFragment.onResume. When detached, getTitle falls back to the current fragment
	 * name.
	 */
	@Override
	public String setCurrentTitle() {
		return getTitle(R.string.sidebar_settings);
	}
	
	public void updateSideBar(){
		if (getActivity() != null){
			((HomeFragmentActivity)getActivity()).updateRHMLeftImage();
		}
	}

	/*
	 * ================= UIListener ===============
	 */
	public void createListener() {
		// Most buttons open their activity through the host's customSlideNotFinishSlideINOUT with
		// an empty string and true, and the chat settings call also passes 23. These clicks cast
		// getActivity() to HomeFragmentActivity without a null check.
		settingAbout.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : about here is clicked");
				((HomeFragmentActivity)getActivity()).customSlideNotFinishSlideINOUT(AboutUSFragmentActivity.class, "", true);
			}
		});
		
		settingChat.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Chat Setting is clicked");
				((HomeFragmentActivity)getActivity()).customSlideNotFinishSlideINOUT(SettingApplicationFragmentActivity.class, "", true,23);
			}
		});
		settingClear.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Clear Chat is clicked");
				showConfirmation(getString(R.string.alert_dialog_chat_clear_title),getString(R.string.alert_dialog_chat_clear_content),getActivity(),getActivity());
			}
			
		});
		settingEmail.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : email chat is clicked");
				((HomeFragmentActivity)getActivity()).customSlideNotFinishSlideINOUT(ImportContactFragmentActivity.class, "", true);
			}
			
		});
		settingProfile.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : profile is clicked");
				((HomeFragmentActivity)getActivity()).customSlideNotFinishSlideINOUT(ProfileSettingFragmentActivity.class, "", true);		
			}
		});
		settingTell.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Tell a friend is clicked");
				((HomeFragmentActivity)getActivity()).customSlideNotFinishSlideINOUT(TellAFriendFragmentActivity.class, "", true);
			}
		});
		
		// The debug button calls IntentUtils.justSlide directly rather than going through the
		// host, passing null as the third argument.
		settingDebug.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				IntentUtils.justSlide(getActivity(), DebugLogFragmentActivity.class, null, true);
			}
		});
		
	}

	/**
	 * Titles the bar with the settings string and passes 0 for the right item and no right
	 * listener. It uses onBackClick, so back goes to the host's doLeftImage instead of
	 * defaultBack, and then applies the red default icon.
	 */
	public void setPreCondition() {
		super.initiateActionBar(R.string.sidebar_settings, 0, onBackClick, null);
		super.updateDefaultRedIcon();
	}
	
	@Override
	public void onAttach(Activity activity) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onAttach : SettingFragment is attached to activity");
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onDettach : SettingFragment is detached from activity");
		super.onDetach();
	}
	public void showConfirmation(String title, String message, final Context context, final Activity activity){
		LoggerUtils.getInstance().writeLogDebug(logger, "showConfirmation : show confirmation");
		// Nothing is shown when context is null or the activity is finishing. The dialog itself is
		// built on getActivity(), not on the context argument.
		if (context != null && !activity.isFinishing()){
			ErrorMessage dlg = new ErrorMessage(getActivity(), title,message,true,RHMToast.ToastButtonType.Double,null,getString(R.string.action_chat_button_delete),null, new View.OnClickListener(){
				@Override
				public void onClick(View v) {
					// The clear runs off the UI thread. All messages are read and passed to
					// MessageDeletedManager first, so they are recorded before the database, the
					// RHMDataChat threads, the broadcast threads and the chat cache are emptied.
					Runnable runnable = new Runnable(){
					@Override
						public void run() {
							LoggerUtils.getInstance().writeLogDebug(logger, "runnable : thread clear conversation is executed");
							List<Message> messages = MessageRepository.getInstance().getAll();
							MessageDeletedManager.getInstance().addDeletedMessages(messages);
							DatabaseHelper.getInstance().clearConversataion();
							RHMDataChat.getInstance().removeAllThreadConversation();
							BroadcastThread.getInstance().removeAll();
							ChatCache.getInstance().deleteAllChats();
						}
					};
					// The thread name serves as a guard. If ThreadDetection already finds a thread
					// named Clear_Conversation, a second confirmation starts no new clear.
					if (!ThreadDetection.getInstance().isThreadExist("Clear_Conversation")){
						Thread thread = new Thread(runnable);
						thread.setName("Clear_Conversation");
						thread.start();
					}
				}		
			});
			dlg.show();

		}
	}
	
	/**
	 * Dismisses the dialog only when it is showing. Any exception, including the one a null dialog
	 * causes, is logged instead of thrown.
	 */
	public void dismissAlertDialog(Dialog dialog){
		try {
			LoggerUtils.getInstance().writeLogDebug(logger, "dismissAlertDialog : Dialog is dimissed");
			if (dialog.isShowing()) {	
				dialog.dismiss();
			}
		}catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
		}

	}

	/**
	 * Same "Settings" key that onResume writes to ContextUtils and SideBar.
	 */
	@Override
	public String setCurrentFragment() {
		return "Settings";
	}

	/**
	 * Relays a kick to the host through RHMFragment.onGroupKick, which drops it when the fragment
	 * is detached.
	 */
	@Override
	public void onGroupKickNotification(String roomJId, String roomName) {
		onGroupKick(roomJId,roomName);		
	}
}
