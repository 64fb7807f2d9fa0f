/*
 * Shows the user's current status text and a list of saved statuses, and lets the user pick one,
 * reset to "Available" or delete checked entries. On first view creation the fragment binds its
 * views, sets up the action bar and starts LoadData, which fills the UserStatus singleton off the
 * UI thread and then calls setListViewItem to show the status and attach the adapter. Picking or
 * clearing a status runs SetStatus, which sends the value through ListFriendManager. Because
 * onResume registers the fragment with StatusChangeListenerManager, the outcome arrives in
 * onSetStatusCallback. Delete mode is kept in the isDelete field and mirrored into UserStatus for
 * the adapter, and DeleteProfile removes checked entries.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.ProgressDialog;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.listener.ChangesStatusListener;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.StatusAdapter;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.UserStatus;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.ProfileEditFragmentActivity;
import com.milenex.rhmessenger.listener.manager.StatusChangeListenerManager;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.util.TextLabel;

import java.lang.ref.WeakReference;

@TargetApi(11)
public class StatusFragment extends RHMFragment implements ChangesStatusListener{	
	
	/**
	 * Static so the static nested task classes can log through it without holding the fragment.
	 */
	private static final Logger logger = LoggerFactory.getLogger(StatusFragment.class);
	private RelativeLayout wrapperStatus;
	private TextView status;	
	private ListView listview;
	private Button clear;
	private WeakReference<LoadData> taskLoadDataRef;
	private StatusAdapter adapter;
	/**
	 * True while the list is in selection-for-delete mode; change it only through setFlag so the
	 * action bar and the UserStatus delete flag stay in step.
	 */
	private boolean isDelete=false; 
	/**
	 * Replaced on every showProgressDialog call, so dismissProgressDialog only reaches the most
	 * recently shown dialog.
	 */
	private ProgressDialog dialog;
	/**
	 * Read by isAsyncTaskPendingOrRunning to refuse a second status update while one is still in
	 * flight.
	 */
	private WeakReference<SetStatus> setStatusRef;
	
	/**
	 * In delete mode the back button only leaves delete mode; otherwise it hands off to the host
	 * activity, but only when that host is a HomeFragmentActivity.
	 */
	private final View.OnClickListener onBackClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {

			if (isDelete) {
				setFlag(false);
			} else {
				if (getActivity() != null
						&& getActivity() instanceof HomeFragmentActivity) {
					((HomeFragmentActivity) getActivity()).doLeftImage();
				}
			}
		}
	};	
	
	/**
	 * One right-hand button with two meanings: the first press enters delete mode, and a press
	 * while in delete mode deletes the checked items.
	 */
	private final View.OnClickListener onRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if (isDelete) {
				deleteCheckedProfile();
			} else {
				showDelete();
			}
		}
	};
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		super.onCreateView(inflater, container, savedInstanceState);
		// Setup, including the data load, runs only while no view exists yet; later calls return
		// the same view with its listeners already attached.
		if (mView == null) {
			mView = super.getView(inflater, container, R.layout.ui_profile,
					false);
			findViewUIId();
			setPreCondition();
			createListener();
		}
		return mView;
	}
	@Override
	public void onDestroyView() {

		super.onDestroyView();

		// The view is reused by onCreateView, so it is detached from its old parent here; adding a
		// view that still has a parent makes Android throw IllegalStateException.
		if (mView.getParent() != null) {
			((ViewGroup) mView.getParent()).removeView(mView);
		}
	}	
	
	 @Override
	 public void onCreate(Bundle savedInstanceState) {
		 super.onCreate(savedInstanceState);
		 // Shared state is restored only when the fragment is being re-created, not on a fresh
		 // start.
		 if(savedInstanceState!=null){
			 try {
				 StateSaver.getInstance().getState(savedInstanceState);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger,e.getMessage(),e);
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
		ContextUtils.setCurrentFragment("Profile");
		SideBar.getInstance().setCurrentState("Profile");		
		// Routes status-change callbacks to this instance, so onSetStatusCallback reaches the
		// fragment that is on screen.
		StatusChangeListenerManager.getInstance().setCurrentImplementation(this);
		((HomeFragmentActivity)getActivity()).updateSideBarWhenResume();
		updateSideBar();
	}
	
	@Override
	public String setCurrentTitle() {
		return super.getTitle(R.string.action_title_status);
	}
	
	public void updateSideBar()
	{
		if(getActivity()!=null)
		{
			((HomeFragmentActivity)getActivity()).updateRHMLeftImage();
		}
	}
	
	@Override
	public void onGroupKickNotification(String roomJId, String roomName) {
		super.onGroupKick(roomJId, roomName);
	}
	
	/**
	 * Runs on the UI thread from LoadData.onPostExecute after populateStatus. An empty stored
	 * status falls back to "Available" as plain text, while a non-empty one goes through
	 * setTextStatus.
	 */
	public void setListViewItem()
	{
		try {
			String temp=Cache.getActiveAccount().getStatus();
			if(temp.length()>0)
			{
				UserStatus.getInstance().setCurrentStatus(temp);				
				setTextStatus(status,UserStatus.getInstance().getCurrentStatus());								
			}
			else
			{
				UserStatus.getInstance().setCurrentStatus("Available");	
				status.setText("Available", TextView.BufferType.SPANNABLE);
			}
			adapter=new StatusAdapter(getActivity(),R.layout.ui_profile_item);
			listview.setAdapter(adapter);
		
		}catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
		}
	}
	
	@Override
	public void findViewUIId() {
		status=(TextView)mView.findViewById(R.id.status); 
		listview=(ListView)mView.findViewById(R.id.list_status);
		super.findViewUIId(mView);
		clear=(Button)mView.findViewById(R.id.clear_status); 
		wrapperStatus=(RelativeLayout)mView.findViewById(R.id.wrapper_status);
	}

	public void setPreCondition() {
		// The right button starts with the delete drawable; setDelete swaps it for a text label
		// while delete mode is on.
		super.initiateActionBarDrawable(R.string.action_title_status, R.attr.rhmActionBarButtonDelete, 
				onBackClick, onRightClick);
						
		super.updateDefaultRedIcon();
		// Resets the shared delete flag so the adapter starts in normal mode whatever state an
		// earlier screen left.
		UserStatus.getInstance().setDelete(false);
		loadData();
		
	}
	
	public void loadData()
	{
		LoadData task = new LoadData(getActivity(),this);
		taskLoadDataRef=new WeakReference<LoadData>(task);
		AsynctaskUtils.executeAsyncTaskParallel(task);
	}

	public void showDelete()
	{
		// With no saved statuses, delete mode is refused and an explanatory dialog is shown
		// instead.
		if(UserStatus.getInstance().getCount()==0 && getActivity()!=null)
		{
			ResponseErrorUtils.showGlobalError(getActivity(),getString(R.string.profile_dialog_title),
					getString(R.string.profile_dialog_content));
		}
		else
		{
			// Earlier check marks are cleared before entering delete mode so stale selections
			// cannot be deleted.
			UserStatus.getInstance().clearCheckItem();
			setFlag(true);
		}
	}

	public void updateStatusAdapter()
	{
		// Only notifies when this adapter is the one attached to the list; before setListViewItem
		// has run, adapter is null and the call does nothing.
		if(adapter!=null && listview.getAdapter()!=null)
		{
			if(listview.getAdapter().equals(adapter))
				adapter.notifyDataSetChanged();
		}		
	}
	
	@TargetApi(11)
	public void createListener() {

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NetworkManager mNetworkManager = NetworkManager.getInstance();
				if (mNetworkManager.isConnectingToInternet()) {
					// The status is read back from the clicked row's own TextView rather than from
					// the adapter's data.
					String text = ((TextView) view.findViewById(R.id.status)).getText()
							.toString();
					updateStatus(text);					
				} else {
					if (getActivity() != null && !getActivity().isFinishing()) {
						ResponseErrorUtils.noInternetConnection(getActivity());
					}
				}
			}
		});

		wrapperStatus.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Leaves delete mode before opening the profile editor; Constant.PROFILE_REQUEST
				// tags the request for the host activity.
				setFlag(false);
				((HomeFragmentActivity) getActivity())
						.justSlide(
								ProfileEditFragmentActivity.class,
								"",
								true,
								Constant.PROFILE_REQUEST);

			}
		});

		clear.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				
				NetworkManager mNetworkManager = NetworkManager.getInstance();
				if (mNetworkManager.isConnectingToInternet()) {
					// The shared current status is set to "Available" first, and that same value
					// is then sent.
					UserStatus.getInstance().setCurrentStatus("Available");
					updateStatus(UserStatus.getInstance().getCurrentStatus());
				} else {
					if (getActivity() != null && getActivity() != null
							&& !getActivity().isFinishing()) {
						ResponseErrorUtils.noInternetConnection(getActivity());
					}
				}
			}
		});
	}

	public boolean isDelete() {
		return isDelete;
	}

	public void updateStatus(String text) {
	
		// At most one SetStatus runs at a time. For example, if two rows are tapped quickly, the
		// second tap is dropped because the first task is not yet FINISHED.
		if (!isAsyncTaskPendingOrRunning()) {

			SetStatus task = new SetStatus(this);
			setStatusRef = new WeakReference<SetStatus>(task);
			AsynctaskUtils.executeAsyncTaskParallel(task, text);
		}
	}	
	
	/**
	 * Holds the fragment through a weak reference so a running task does not keep a destroyed
	 * fragment alive.
	 */
	private static class SetStatus extends AsyncTask<String, Integer, Boolean> {

		private WeakReference<StatusFragment> fragmentRef;
		private String mStatus="";

		public SetStatus(StatusFragment fragment) {
			fragmentRef = new WeakReference<StatusFragment>(fragment);
		}		
		
		@Override
		protected void onPreExecute() {
			if(fragmentRef!=null)
			{
				StatusFragment fragment=fragmentRef.get();
				if(fragment!=null)
				{
					// Any leftover dialog is closed before a new one replaces the field; otherwise
					// the old one could no longer be dismissed.
					fragment.dismissProgressDialog();
					fragment.showProgressDialog();
				}
				
			}
		}

		@Override
		protected Boolean doInBackground(String ... params) {

			try {
				mStatus = params[0];
				// Sends both the raw status and the label TextLabel gives for it.
				ListFriendManager.getInstance().setStatus(mStatus,TextLabel.getInstance().getStatus(mStatus));
				return true;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Null Pointer in setting user status", e);
			}
			return false;
		}

		/**
		 * On failure no callback arrives, so the dialog is dismissed here; on success the result
		 * comes back through onSetStatusCallback, which also dismisses the dialog.
		 */
		@Override
		protected void onPostExecute(Boolean result) {
			StatusFragment fragment = fragmentRef.get();
			if (!result && fragment != null) {
				fragment.dismissProgressDialog();
			}
		}
	}
	
	private boolean isAsyncTaskPendingOrRunning() {
		// A cleared weak reference counts as not running, so a collected task never blocks new
		// updates.
		return setStatusRef != null && setStatusRef.get() != null
				&& !setStatusRef.get().getStatus().equals(AsyncTask.Status.FINISHED);
	}
	
	public void showProgressDialog() {
		
		if(getActivity()!=null && !getActivity().isFinishing())
		{
			// Not cancelable, so the user cannot act again until the callback or a failed task
			// closes it.
			dialog = new ProgressDialog(getActivity());
			dialog.setMessage(getString(R.string.profile_dialog_loading));
			dialog.setCancelable(false);
			dialog.show();
		}
	}	
	
	private void setTextStatus(TextView view, String text) {

		// Status text goes through EmoticonUtils instead of a plain setText call.
		EmoticonUtils.setText(view, text);
	}	
	
	/**
	 * Leaves delete mode and refreshes the label and the list from the shared current status.
	 */
	public void updateProfile() {
		setFlag(false);
		setTextStatus(status,UserStatus.getInstance().getCurrentStatus());
		updateStatusAdapter();
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
	}

	@Override
	public void onDetach() {
		super.onDetach();
	}
	
	/**
	 * The order matters: the field is set first because setDelete reads it to choose the button
	 * form, and showDelete then pushes the same value to the adapter.
	 */
	public void setFlag(final boolean isDelete) { 
		
		this.isDelete=isDelete;		
		setDelete();
		showDelete(isDelete);
	}
	
	public void showDelete(final boolean isDelete)
	{
		super.showDeleteState(isDelete);
		// The base-class delete state is still updated when the fragment is detached; only the
		// adapter update is skipped.
		if (getActivity() == null) {
			return;
		}
		// Posted to the UI thread so the adapter refresh is safe whichever thread calls setFlag.
		getActivity().runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				// Before LoadData has attached an adapter, the shared delete flag is left
				// untouched as well.
				if(adapter!=null)
				{
					UserStatus.getInstance().setDelete(isDelete);
					updateStatusAdapter();
				}
				
			}
		});
	}
	
	public void setDelete() {
		
		if (isDelete) {
			
			// In delete mode the button shows a text label wired to the same onRightClick, so the
			// next press deletes.
			super.updateActionBar(R.string.action_chat_button_delete,onRightClick);	
			super.showRightButtonText(true);
			super.showRightButtonImage(false);
		}
		else
		{	
			super.showRightButtonText(false);
			super.showRightButtonImage(true);
		}
	}	
	
	public void deleteCheckedProfile()
	{
		NetworkManager mNetworkManager = NetworkManager.getInstance();
		if (mNetworkManager.isConnectingToInternet()) {
			// The activity may be null here; DeleteProfile checks its weak reference before it
			// shows its dialog.
			AsynctaskUtils.executeAsyncTaskParallel(new DeleteProfile(getActivity(),this));
		} else {
			if (getActivity() != null && getActivity() != null
					&& !getActivity().isFinishing()) {
				ResponseErrorUtils.noInternetConnection(getActivity());
			}
		}
	}
	
	public void dismissProgressDialog()
	{
		if (getActivity() != null) {
			// Dismissal is posted to the UI thread so the method can be called from any thread;
			// when the fragment is detached, nothing is dismissed.
			getActivity().runOnUiThread(new Runnable() {
	
				@Override
				public void run() {
					try {
						Log.d("waiting ack5","Dialog is "+dialog);
						if (dialog != null && dialog.isShowing()) {
							dialog.dismiss();
						}
					} catch (Exception e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Dialog is not in the context", e);
					}
				}
			});
		}
	}	
	
	/**
	 * Owns its own progress dialog, separate from the fragment's dialog field.
	 */
	private static class DeleteProfile extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		private WeakReference<FragmentActivity> mActivity;
		private boolean flag;
		private WeakReference<StatusFragment> fragmentWeakRef;

		public DeleteProfile(FragmentActivity activity, StatusFragment fragment) {
			mActivity = new WeakReference<FragmentActivity>(activity);
			fragmentWeakRef = new WeakReference<StatusFragment>(fragment);
		}

		@Override
		protected void onPreExecute() {
			if (mActivity != null && mActivity.get() != null
					&& !mActivity.get().isFinishing()) {
				dialog = new ProgressDialog(mActivity.get());
				dialog.setMessage(mActivity.get().getString(
						R.string.profile_dialog_processing));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// The boolean from removeSelectedThread decides in onPostExecute whether the
				// current status is sent again.
				flag=UserStatus.getInstance().removeSelectedThread();
				return true;
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer",
						e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// On failure, or once the fragment is gone, delete mode is left as it was and only the
			// dialog is handled.
			if (result && fragmentWeakRef.get() != null) {
				StatusFragment fragment = fragmentWeakRef.get();
				if (fragment != null) {
					fragment.setFlag(false);
					if (flag) {
						// Goes through updateStatus, so the resend is skipped if another SetStatus
						// is still pending or running.
						fragment.updateStatus(UserStatus.getInstance().getCurrentStatus());
					} 

				}
			}
			// Any exception from closing the dialog is logged rather than propagated.
			try {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Dialog is not in the context", e);
			}
		}
	}
	
	private static class LoadData extends AsyncTask<Void, Void, Boolean> {

		private ProgressDialog dialog;
		private WeakReference<FragmentActivity> mActivity;
		private WeakReference<StatusFragment> fragmentWeakRef;

		public LoadData(FragmentActivity activity, StatusFragment fragment) {
			mActivity = new WeakReference<FragmentActivity>(activity);
			fragmentWeakRef = new WeakReference<StatusFragment>(fragment);
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (mActivity != null && mActivity.get() != null
					&& !mActivity.get().isFinishing()) {
				// The loading dialog appears only while RHMContact is empty.
				if (RHMContact.getInstance().getCount() == 0) {
					dialog = new ProgressDialog(mActivity.get());
					dialog.setMessage(mActivity.get().getString(
							R.string.alert_dialog_loading_data));
					dialog.setCancelable(false);
					dialog.show();
				}
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {			
				// Runs off the UI thread; any exception yields false, and the list is then not
				// filled.
				UserStatus.getInstance().populateStatus();
				return true;

			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Loading status error", e);
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// The list is filled only on success and while the fragment is still reachable.
			if (result && fragmentWeakRef.get() != null) {
				StatusFragment fragment = fragmentWeakRef.get();
				if (fragment != null) {
					fragment.setListViewItem();
				}
			}

			try {
				if (dialog != null && dialog.isShowing()) {
					dialog.dismiss();
				}
			} catch (Exception e) {
				LoggerUtils.getInstance().writeLogError(logger,
						"Dialog is not in the context", e);
			}
		}
	}
	
	@Override
	public String setCurrentFragment() {
		// The same key that onResume stores in ContextUtils and SideBar.
		return "Profile";
	}

	@Override
	public void onSetStatusCallback(final Boolean isSucess, final String currentStatus) {
		
		if(getActivity()!=null)
		{		
			getActivity().runOnUiThread(new Runnable() {
				
				@Override
				public void run() 
				{
					dismissProgressDialog();
					if(isSucess)
					{
						try {							
							// On success, the value supplied by the callback becomes the shared
							// current status, then the label and the list are refreshed.
							UserStatus.getInstance().setCurrentStatus(currentStatus);
							if (status != null) {
								setTextStatus(status,currentStatus);
							}
							updateStatusAdapter();
						} catch (NullPointerException e) {
							LoggerUtils.getInstance().writeLogError(logger,
									"Null pointer in getting user account", e);
						}
					}
					else
					{
						// On failure the shown status is left unchanged and an error dialog is
						// shown, provided an activity is still attached.
						if (getActivity() != null) {
							ResponseErrorUtils.showGlobalError(getActivity(),
									getString(R.string.profile_dialog_error_title),
									getString(R.string.profile_dialog_error_content));
						}
					}
				}
			});
			
		}		
		
	}
}
