/*
 * Shows the contact list screen: contacts cached in the RHMContact singleton are bound to an
 * indexable list view, filtered by the search field, and the presence status of visible rows is
 * refreshed. LoadDataThread rebuilds the list off the UI thread. It reads the contact repository,
 * merges in registered users' names and statuses, skips repeated numbers and sorts the result,
 * then hands it to RHMContact and setListViewItem. The fragment registers itself as presence,
 * contact-change and network listener, and those callbacks reach the list through runOnUiThread or
 * small tasks. The view is inflated once and reused until detach. The search text is stored in
 * RHMContact when the view is destroyed or state is saved, and updateSearch puts it back when the
 * list is bound.
 */
package com.milenex.rhmessenger.fragments;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.listener.NetworkChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.ContactsMaker;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.fragmentactivity.ContactViewerFragmentActivity;
import com.milenex.rhmessenger.fragmentactivity.HomeFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMStatusChanges;
import com.milenex.rhmessenger.listener.manager.ContactChangeListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.StatusTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.StateSaver;
import com.milenex.rhmessenger.widget.IndexScroller;
import com.milenex.rhmessenger.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Contacts screen; it implements the listener interfaces so the managers can push presence,
 * contact-change, network and status events to it.
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactFragment extends RHMFragment implements PresenceListener, ContactChangeListener, NetworkChangesListener, IRHMStatusChanges{
	private static final Logger logger = LoggerFactory.getLogger(ContactFragment.class);
	/**
	 * Created in bindListView and replaced on each bind; it is null until the first bind, so
	 * callbacks check it before use.
	 */
	private RHMContactAdapter adapter;
	private Button resetContact;
	private EditText searchContact;
	private TextView contactNoResult;
	private IndexableListView mListView;
	/**
	 * Length of the search text last read, written by both the text watcher and updateSearch.
	 */
	private int size;
	/**
	 * Dialog shown in onCreate while contacts are being processed; dismissProgress closes it once
	 * onContactChangeStatus reports that processing has ended. LoadDataThread has its own dialog,
	 * separate from this one.
	 */
	private ProgressDialog progressDialog;
	/**
	 * Held weakly so the fragment does not keep a finished task alive; a collected task counts as
	 * not running, so a new load can start.
	 */
	private WeakReference<LoadDataThread> taskLoadDataRef;
	private LinearLayout wrapper;

	/**
	 * Makes this instance the current implementation in both listener managers and the network
	 * manager. It is called from onAttach, onCreate and onResume, so the instance is registered
	 * again at each of these points.
	 */
	public void registerListener() {
		PresenceListenerManager.getInstance().setCurrentImplementation(this);
		ContactChangeListenerManager.getInstance().setCurrentImplementation(this);
		NetworkManager.getInstance().setNetworkChangesListener(this);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The instance, and with it adapter and taskLoadDataRef, survives configuration changes.
		// mView is kept while the activity lives, which is why onCreateView inflates only while
		// mView is null.
		setRetainInstance(true);
		LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : Contact is created");
		registerListener();
		// Restores saved state through StateSaver; a failure is only logged and creation goes on.
		if (savedInstanceState != null)
			try {
				StateSaver.getInstance().getState(savedInstanceState);
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}
		// The dialog is shown only while the preference says contact processing is under way, the
		// activity is live and no dialog exists yet, so at most one is created.
		if (PreferenceManager.getInstance().getisProccesingContact() && getActivity() != null && !getActivity().isFinishing() && progressDialog == null) {
			LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : show dialog for loading contact for the first time");
			progressDialog = new ProgressDialog(getActivity());
			progressDialog.setMessage(getString(R.string.alert_dialog_loading_data));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		LoggerUtils.getInstance().writeLogDebug(logger, "onDestroyView : Contact's view is destroyed");
		// A view that still has a parent cannot be added to another container. Detaching it here
		// lets onCreateView return the same view into a new one.
		if(mView.getParent() != null)
			((ViewGroup)mView.getParent()).removeView(mView);
		// Keeps the query so updateSearch can put it back when the list is bound again.
		if(searchContact != null)
			RHMContact.getInstance().setSearch(searchContact.getText().toString());
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Same search persistence as onDestroyView; errors are only logged so saving state goes
		// on.
		try{
			if(searchContact != null){
				RHMContact.getInstance().setSearch(searchContact.getText().toString());
			}
		}catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
		}
	}

	/**
	 * Left empty, so the listeners stay registered after onDetach.
	 */
	public void unRegisterListener() {
		//Please do nothing
	}

	@Override	
	public void onResume() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onResume : Contact is resumed");
		super.onResume();
		// Records Contacts as the current screen in both ContextUtils and SideBar, then asks the
		// host activity, which must be a HomeFragmentActivity, to refresh its side bar.
		ContextUtils.setCurrentFragment("Contacts");
		SideBar.getInstance().setCurrentState("Contacts");
		((HomeFragmentActivity)getActivity()).updateSideBarWhenResume();	
		registerListener();
		updateSideBar();
		// Rebinds from the cached list on every resume. A background load starts only while
		// RHMContact still flags the first load; loadDataThread clears that flag.
		setListViewItem(RHMContact.getInstance().getContactList());
		if (RHMContact.getInstance().isFirst())
			loadDataThread();
	}

	@Override
	public String setCurrentTitle() {
		return getTitle(R.string.sidebar_contacts);
	}

	public void updateSideBar(){
		// Checked because this can be called while the fragment has no activity.
		if(getActivity() != null)
			((HomeFragmentActivity)getActivity()).updateRHMLeftImage();

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		// Inflation, listeners and the first bind run once per activity. Later calls return the
		// same view.
		if (mView == null) {	
			mView = getView(inflater, container, R.layout.ui_pick_contact_list, false);
			findViewUIId();
			setPreCondition();
			createListener();
			// loadData binds the cached list at once and reloads in the background only when
			// needed.
			loadData();
		}

		return mView;
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId(mView);
		resetContact = (Button)mView.findViewById(R.id.reset_contact);
		searchContact = (EditText)mView.findViewById(R.id.search_contact);
		contactNoResult = (TextView) mView.findViewById(R.id.contact_no_result);
		mListView = (IndexableListView) mView.findViewById(R.id.list_contact);
		wrapper = (LinearLayout) mView.findViewById(R.id.wrapper_button);
	}

	/**
	 * Sets up the action bar with the contacts title and an add icon that opens onRightClick, and
	 * hides the wrapper_button layout.
	 */
	public void setPreCondition(){
		super.initiateActionBarDrawable(R.string.sidebar_contacts,R.attr.rhmContactAdd, onBackClick,onRightClick);
		super.updateDefaultRedIcon();
		wrapper.setVisibility(View.GONE);
	}

	/**
	 * Add button. It offers two choices: index 0 opens the contact editor for an existing entry
	 * with REQUEST_EXISTING, and any other index creates a new entry with REQUEST_NEW. The results
	 * go to onActivityResult, which does nothing with them.
	 */
	private final View.OnClickListener onRightClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			if(getActivity() != null) {
				String[] longList = {getResources().getString(R.string.alert_dialog_existing),
						getResources().getString(R.string.alert_dialog_new)};

				// A String[] can be passed as CharSequence[] through array covariance, which is
				// the type setItems takes.
				CharSequence[] longArray = longList;
				AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
				builder.setTitle(getString(R.string.chat_add_modify_contact_confirmation));
				builder.setItems(longArray, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						if(item == 0){
							LoggerUtils.getInstance().writeLogDebug(logger, "showAdd : add Contact Existing is clicked");
							startActivityForResult(ContactsMaker.getInstance().modifyingExistingAccount(""), Constant.REQUEST_EXISTING);
						} else {
							LoggerUtils.getInstance().writeLogDebug(logger, "showAdd : add Contact New is clicked");
							startActivityForResult(ContactsMaker.getInstance().createNewContact(""), Constant.REQUEST_NEW);
						}
					}
				});
				AlertDialog alert = builder.create();
				alert.show();
			}

		}
	};


	public void createListener(){
		// Taps on the index scroller refresh statuses for the rows that become visible.
		mListView.setOnIndexClicked(new IndexScroller.OnIndexClicked() {
			@Override
			public void onIndexClicked(final int action) {
				// Only ACTION_UP refreshes statuses. Other codes are ignored.
				switch (action) {
				case MotionEvent.ACTION_UP:
					setUpdateVisibleStatus();
					break;
				}
			}
		});

		searchContact.addTextChangedListener(new TextWatcher() {	
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// Empty text restores the full list and hides the reset button. Any other text
				// runs the adapter's filter and shows the button. Both branches tolerate an
				// adapter that is not bound yet.
				size = searchContact.getText().toString().length();
				if(size == 0){
					if (adapter != null) {
						adapter.resetFilter();
					}
					resetContact.setVisibility(View.INVISIBLE);
				} else {
					if (adapter != null) {
						adapter.getFilter().filter(s);
					}
					resetContact.setVisibility(View.VISIBLE);
				}

			}
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				//Please do nothing

			}
			@Override
			public void afterTextChanged(Editable s) {
				//Please do nothing

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {	
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : listview item is clicked");
				// Reads jid, type and contact id from text views inside the clicked row rather
				// than from the adapter. They are joined with '?' plus the Contacts button label,
				// e.g. jid?Others?12?label, and passed to the viewer activity.
				String jid = String.valueOf(((TextView)view.findViewById(R.id.contact_jid)).getText());
				String type = String.valueOf(((TextView)view.findViewById(R.id.contact_type)).getText());
				String contactID = String.valueOf(((TextView)view.findViewById(R.id.contact_id)).getText());
				((HomeFragmentActivity)getActivity()).justSlide(ContactViewerFragmentActivity.class, jid + "?" + type + "?" + contactID + "?" + getString(R.string.action_button_contacts), true, Constant.CONTACT_REQUEST);
			}
		});

		resetContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "createListener : Searching contact reset is clicked");
				// Clearing the text fires onTextChanged, which resets the filter and hides this
				// button.
				searchContact.setText("");				
			}
		});
	}

	@SuppressWarnings("unchecked")
	public void setUpdateVisibleStatus() {
		// Starts StatusTask.RequestStatusTask with the adapter and list view so it can refresh row
		// statuses; it is called after binding, index taps and reconnection.
		AsynctaskUtils.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(adapter, mListView), new Void[0]);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	}

	/**
	 * Builds a new adapter over the list, then reapplies any saved search and requests statuses.
	 * Any exception is logged and not rethrown.
	 */
	public void bindListView(ArrayList<ContactData> list) {
		try{
			contactNoResult.setVisibility(View.INVISIBLE);
			adapter = new RHMContactAdapter(getActivity(), R.layout.ui_rhm_contact_item, false, list);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			updateSearch(RHMContact.getInstance().getListSearch());
			setUpdateVisibleStatus();
		}catch(Exception e){
			LoggerUtils.getInstance().writeLogError(logger, "Exception when bind listview", e);	
		}
	}

	/**
	 * Restores the query saved in RHMContact. With a non-empty query it shows the given list,
	 * writes the text back and puts the cursor at its end; a query of length 3 gives selection 3.
	 * Setting the text also fires the text watcher, which runs the filter again. A null or empty
	 * query leaves the view unchanged.
	 */
	public void updateSearch(ArrayList<ContactData> list){
		if (searchContact != null) {
			size = RHMContact.getInstance().getSearch() != null ? RHMContact.getInstance().getSearch().length() : 0;
			if(size > 0){
				setListViewItem(list);
				searchContact.setText(RHMContact.getInstance().getSearch());
				searchContact.setSelection(size);
				resetContact.setVisibility(View.VISIBLE);
			}
		} 
	}

	/**
	 * Shows the cached list right away, then reloads in the background when RHMContact marks the
	 * data as changed or holds no contacts.
	 */
	public void loadData() {
		bindListView(RHMContact.getInstance().getContactList());
		if(RHMContact.getInstance().isChanged() || RHMContact.getInstance().getCount() == 0)
			loadDataThread();
	}

	public void loadDataThread(){
		// Ignored while a load is pending or running, so overlapping triggers start at most one
		// task.
		if (!isAsyncTaskPendingOrRunning()){	
			// Clears the first-load flag before starting, so onResume does not start another load.
			RHMContact.getInstance().setFirst(false);
			LoadDataThread task = new LoadDataThread(getActivity(), this);
			taskLoadDataRef = new WeakReference<LoadDataThread>(task);
			AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
		}
	}
	/**
	 * True only while a task is referenced, not yet collected and not FINISHED.
	 */
	private boolean isAsyncTaskPendingOrRunning() {
		return taskLoadDataRef != null && taskLoadDataRef.get() != null && !taskLoadDataRef.get().getStatus().equals(
				AsyncTask.Status.FINISHED);
	}

	/**
	 * Rebuilds the contact list off the UI thread. Being static, it holds the activity and
	 * fragment only through weak references. Its list and sets are fields shared between
	 * doInBackground and onPostExecute.
	 */
	public static class LoadDataThread extends AsyncTask<Void,Void,Boolean>{
		private ArrayList<ContactData> list = new ArrayList<ContactData>();
		/**
		 * Built contacts; entries that are equal by ContactData's equals and hashCode collapse
		 * into one before sorting.
		 */
		private Set<ContactData> hash = new HashSet<ContactData>();
		private boolean isRegistered;
		/**
		 * Per-entry working values, set again at the start of each loop pass; cImage keeps its
		 * initial value.
		 */
		private String status = "", cName = "", cJid = "", cType = "", cImage = "";
		private List<com.milenex.inphochat.modeldata.Contact> listContact;
		private User user;
		private int cID = 0;
		/**
		 * Formatted numbers already added, used to skip repeated entries.
		 */
		private Set<String> hashJID = new HashSet<String>();
		private ProgressDialog progressDialog;
		private WeakReference<FragmentActivity> mActivity; 
		private WeakReference<ContactFragment> fragmentWeakRef;

		public LoadDataThread(FragmentActivity activity, ContactFragment fragment){
			mActivity = new WeakReference<FragmentActivity>(activity);
			fragmentWeakRef = new WeakReference<ContactFragment>(fragment);
		}

		@Override
		protected void onPreExecute() {
			// The dialog appears only on a first load, when no contacts are cached and the
			// activity is live; later reloads run without one.
			if (mActivity != null && mActivity.get() != null && !mActivity.get().isFinishing() && RHMContact.getInstance().getCount() == 0 
					&& progressDialog == null) {
				progressDialog = new ProgressDialog(mActivity.get());
				progressDialog.setMessage(mActivity.get().getResources().getString(R.string.alert_dialog_loading_data));
				progressDialog.setCancelable(false);
				progressDialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				LoggerUtils.getInstance().writeLogDebug(logger, "LoadDataThread : LoadDataThread is running");
				// An empty result returns false, and onPostExecute then leaves the cached list
				// alone.
				listContact = ContactRepository.getInstance().getAllNoCase();
				if (listContact.size() > 0) {
					for(com.milenex.inphochat.modeldata.Contact aListContact : listContact) {
						cName = aListContact.getName();
						cJid = aListContact.getPhoneNumberFormatted();
						isRegistered = aListContact.isRegister();
						cID = aListContact.getContactID();
						// Defaults for each pass: a contact that is not registered keeps type
						// Others and no status.
						cType = "Others";
						status = "";
						// Entries whose formatted number is already in hashJID are skipped. Only
						// contacts that are actually added record their number, so a nameless entry
						// does not block a later one with the same number.
						if (!hashJID.contains(cJid)) {
							if (isRegistered) {
								// For a registered contact, the number is turned into a JID and
								// looked up. A found user supplies the name if it has one, the
								// JID, and the status, which falls back to Available when empty.
								user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(cJid));
								if (user != null) {
									if (user.getName() != null && user.getName().length() > 0)
										cName = user.getName();
									cJid = user.getUserJID();
									status = user.getStatus() != null && user.getStatus().length() > 0 ? user.getStatus() : "Available";
								}	
								// Runs even when no user was found, in which case it uses the
								// number-based cJid. If no phone matches, the type becomes an
								// empty string instead of Others.
								cType = getContactType(cJid, cID);
							}
							// Entries without a name are dropped.
							if(cName.length() > 0){
								// Records the repository's formatted number rather than cJid,
								// which may now hold the user's JID. The check above compares
								// against the same formatted form.
								hashJID.add(aListContact.getPhoneNumberFormatted());
								hash.add(new ContactData(
										cName,
										cJid,
										cType,
										isRegistered,
										status,
										cImage,
										"",
										XMPPClientConnection.getInstance().getUserIDfromJID(cJid),
										cID));		
							}
						}
					}

					// The set is copied into the list, sorted by lowercased name, and passed
					// through RHMContact.resort, whose result replaces the list.
					list.clear();
					list.addAll(hash);
					Collections.sort(list, new CustomComparator());
					list = RHMContact.resort(list);
					return true;
				}
			}catch(NullPointerException e){	
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer when loading contact", e);	
			}
			return false;
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			// Publishes to RHMContact even if the fragment is gone, so the next bind uses the new
			// list.
			if (result) {
				RHMContact.getInstance().setContactList(list);
				// The weak reference is read twice; the inner check covers the fragment being
				// collected between the two reads.
				if(fragmentWeakRef.get() != null){
					ContactFragment fragment = fragmentWeakRef.get();
					if(fragment != null)
						fragment.setListViewItem(list);
				}
			}

			// Wrapped because the dialog's window may already be gone when the task ends.
			try{
				if(progressDialog!= null && progressDialog.isShowing()){
					LoggerUtils.getInstance().writeLogDebug(logger, "dismissProgress : dismiss dialog");
					progressDialog.dismiss();
				}
			}catch(Exception e){
				LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
			}
		}
	}

	/**
	 * Does its work on the UI thread. With a bound adapter it shows RHMContact's search list while
	 * a query is entered, or else the given list, then notifies the adapter. Without a bound
	 * adapter it binds a new one. An empty list changes nothing and is only logged.
	 */
	public void setListViewItem(final ArrayList<ContactData> list){
		try {
			if(getActivity() != null){
				getActivity().runOnUiThread(new Runnable() {
					@Override
					public void run() {
						if(list.size() > 0){
							if (isAdapterExistForListView()) {
								if (searchContact.getText().length() > 0)
									adapter.setListShow(RHMContact.getInstance().getListSearch());
								else{
									adapter.setList(list);
								}
								adapter.notifyDataSetChanged();
							} else {
								bindListView(list);
							}
						}else{
							LoggerUtils.getInstance().writeLogInfo(logger, "Update ListView on Contact with size " + list.size());
						}
					}
				});
			}else{
				LoggerUtils.getInstance().writeLogInfo(logger, "Context when updating contact in Contact fragment is : " + getActivity());
			}
		} catch(NullPointerException e){
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in querying database", e);

		} catch(SQLException e){
			LoggerUtils.getInstance().writeLogError(logger, "Failed in querying database", e);

		} catch (IllegalArgumentException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Adapter isn't registered to the observer");

		}
	}

	/**
	 * Orders names ignoring case with the default locale, so alice sorts before Bob. A null name
	 * would throw here.
	 */
	private static class CustomComparator implements Comparator<ContactData> {
		@Override
		public int compare(ContactData o1, ContactData o2) {
			return o1.getName().toLowerCase(Locale.getDefault()).compareTo(o2.getName().toLowerCase(Locale.getDefault()));
		}
	}

	public boolean isAdapterExistForListView(){
		// True only when the adapter field is the one the list view shows; otherwise
		// setListViewItem binds a new adapter.
		return adapter != null && mListView.getAdapter() != null && mListView.getAdapter().equals(adapter);
	}

	public void updateStatusVisible(String jid, String status) {
	}

	@Override
	public void onAttach(Activity activity) {
		LoggerUtils.getInstance().writeLogDebug(logger, "onAttach : Contact Fragment is attached to activity");
		super.onAttach(activity);
		// Registers again each time the fragment is attached to an activity.
		registerListener();
	}

	@Override
	public void onDetach() {
		LoggerUtils.getInstance().writeLogDebug(logger, "onDetach : Contact Fragment is detached to activity");
		super.onDetach();
		unRegisterListener();
		// The kept view holds the old activity's context, so it is dropped here.
		mView = null;
	}

	@Override
	public void onStatusUpdateChanged(final Bundle params) {
		if(getActivity() != null){
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					RHMContact.getInstance().updateStatusFromListener(params);
					if(params != null){
						String from = null, status = null;
						if(params.containsKey("from"))
							from = params.getString("from");
						if(params.containsKey("status"))
							status = params.getString("status");

						if(adapter != null && from != null && status != null){
							StatusTask.ConvertStatusTask task = new StatusTask.ConvertStatusTask(from, status, ContactFragment.this);
							AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
						}
					}
				}
			});
		}
	}

	@Override
	public void onUserAcceptFriendRequest(Bundle params) {
		//Please do nothing

	}

	@Override
	public void onRequestConfirm(Bundle params) {
		//Please do nothing

	}


	@Override
	public void onGroupKickNotification(String roomJId, String roomName) {
		// Group kick notices go to onGroupKick.
		onGroupKick(roomJId, roomName);
	}

	public void reloadAdapter(){
		// Sends the cached list through setListViewItem, which still shows the search list while a
		// query is entered.
		setListViewItem(RHMContact.getInstance().getContactList());
	}

	@Override
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public void onContactChangeStatus(Boolean isProccessing) {
		// When processing ends, it closes the first-time dialog, clears the changed flag and
		// reloads. While processing goes on, it only logs. The reload is skipped if a load is
		// already running.
		if(!isProccessing) {
			dismissProgress();
			LoggerUtils.getInstance().writeLogDebug(logger, "onContactChangeStatus : Contact Changed");
			RHMContact.getInstance().setChanged(false);
			loadDataThread();
		} else {
			LoggerUtils.getInstance().writeLogInfo(logger, "onContactChangeStatus with isProcessing : " + isProccessing);
		}
	}

	public void dismissProgress(){
		if(getActivity() !=null){
			// Dialogs are dismissed on the UI thread; errors from a dialog whose window is gone
			// are logged.
			getActivity().runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try{
						if(progressDialog!= null && progressDialog.isShowing()){
							LoggerUtils.getInstance().writeLogDebug(logger, "dismissProgress : dismiss dialog");
							progressDialog.dismiss();
						}
					}catch(Exception e){
						LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
					}
				}
			});
		}	
	}

	/**
	 * Returns the type of the first phone of the shared contact whose number occurs anywhere in
	 * jid; for example, jid 5551234@host matches number 5551234. It returns an empty string when
	 * the contact, its phones or a match are missing. Being static, LoadDataThread can call it
	 * from the background.
	 */
	public static String getContactType(String jid, int contactID){
		Contact contact = ShareContact.getInstance().getContactData(""+contactID);
		if(contact != null && contact.getPhone() != null){
			for(Phone phone : contact.getPhone()){
				if(jid.contains(phone.getNumber()))
					return phone.getType();
			}
		}
		return "";
	}

	@Override
	public String setCurrentFragment() {
		return "Contacts";
	}

	@Override
	public void onNetworkChanges(Boolean isConnected) {
		// Only a reconnection refreshes statuses; losing the network changes nothing here.
		if(isConnected){
			setUpdateVisibleStatus();
		}
	}

	@Override
	public void onContactUpdate(Integer contactID) {
		// Ids of zero or below are ignored; any other id goes to UpdateContactRegister.
		if(contactID > 0){
			AsynctaskUtils.executeAsyncTaskParallel(new UpdateContactRegister(this), new Integer[]{contactID});
		}
	}

	/**
	 * Runs the base RHMContact task and then, if the fragment still exists, refreshes its view.
	 * The weak reference lets the fragment be collected while the task runs.
	 */
	private static class UpdateContactRegister extends RHMContact.updateUserFromListenerTask{
		private WeakReference<ContactFragment> fragmentRef;

		public UpdateContactRegister(ContactFragment contactFragment) {
			fragmentRef = new WeakReference<ContactFragment>(contactFragment);
		}

		@Override
		protected Boolean doInBackground(Integer... params) {
			return super.doInBackground(params);
		}

		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			if(fragmentRef != null){

				ContactFragment contactfragment = fragmentRef.get();   
				if(contactfragment != null){
					contactfragment.updateView();
				}
			}
		}
	}	

	public void updateView(){
		// Shows the search list while a query is entered, and the full list otherwise.
		if(searchContact.getText().length() > 0){
			setListViewItem(RHMContact.getInstance().getListSearch());
		}else{
			setListViewItem(RHMContact.getInstance().getContactList());
		}
	}

	@Override
	public void updateStatus(String jid, String status, NormalMessage normalMessage) {
		// Updates a single row in place. It finds the row by JID, disables transcript mode so the
		// list does not scroll on its own, stores the status on the item and redraws only that
		// row. A JID that is not found gives -1 and is ignored.
		if (adapter != null) {
			int position = adapter.getListPositionByJID(jid);
			if(position > -1){
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.getItem(position).setStatus(status, normalMessage);
				updateListViewVisible(position);
			}
		}	
	}

	/**
	 * Maps an adapter position to a child view as position minus (first visible minus header
	 * count). With first visible 10, one header and position 12, firstPosition is 9 and the child
	 * is 3. Positions off screen return without redrawing.
	 */
	private synchronized void updateListViewVisible(int position){
	    int first = mListView.getFirstVisiblePosition();
	    int last = mListView.getLastVisiblePosition();
	    int firstPosition = first - mListView.getHeaderViewsCount(); 
	    int wantedChild = position - firstPosition;
	    if (wantedChild < 0 || wantedChild >= mListView.getChildCount() || position < firstPosition || position > last)
	        return;
        View convertView = mListView.getChildAt(wantedChild);
        ContactData item = adapter.getItem(position); 
        updateRow(item, convertView, position);
	}
	
	private void updateRow(ContactData item, View convertView, int position){
		TextView statusView = (TextView) convertView.findViewById(R.id.contact_status);
		// Registered contacts show their parsed status with Available passed as the default; other
		// contacts hide the status line.
		if (item.isRegistered()) 
			adapter.showMessage(statusView, item.getStatusParse(), "Available");
		else 
			statusView.setVisibility(View.GONE);
	}
}
