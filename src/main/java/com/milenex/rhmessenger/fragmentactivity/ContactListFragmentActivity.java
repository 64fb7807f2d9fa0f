/*
 * Shows a contact picker backed by the shared RHMContact list. On creation the screen registers
 * itself for presence and find-friend callbacks, reads its mode from the launching intent, and
 * fills an indexable list. If the shared list is still empty, it loads it in the background.
 * Contacts already in the broadcast recipient list are shown as checked. In multiple mode, taps
 * toggle selection and Done replaces the broadcast recipients with the selected users; in single
 * mode a tap opens a chat. While the first find-friend request is outstanding, findFriendPending
 * keeps the progress dialog up until the response arrives, and status updates redraw only the
 * visible row they affect.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.AddFriendListener;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.listener.IRHMStatusChanges;
import com.milenex.rhmessenger.listener.manager.FindFriendListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.StatusTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.IndexScroller;
import com.milenex.rhmessenger.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ContactListFragmentActivity extends RHMFragmentActivity implements AddFriendListener, IRHMStatusChanges {
    private final static Logger logger = LoggerFactory
            .getLogger(ContactListFragmentActivity.class);
	/**
	 * Replaced on every bindListView call, so setListViewItem checks whether this is still the
	 * adapter attached to the list before reusing it.
	 */
	private RHMContactAdapter adapter;
	private boolean isMultiple;
	private EditText searchContact;
	private Button resetContact;
	private IndexableListView mListView;
	private Button btnDone;
	private Button btnCancel;
	private TextView contactNoResult;
	/**
	 * Kept so loadDataUser can tell whether a load is already running and avoid starting a second
	 * one.
	 */
	private LoadDataUser loadDataTask;
	private ProgressDialog progressDialog;
	/**
	 * Set before the first find-friend request is sent and cleared only when its result or error
	 * arrives; while set, contact loads leave the progress dialog showing.
	 */
	private boolean findFriendPending;
    /**
     * Read from the intent's "type" extra and stays 0 when that extra is absent; the value 17
     * enables the group participant cap.
     */
    private int type = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger,
                "onCreate : ContactListFragmentActivity is created");
		// The managers hold this screen as their current implementation, so presence and
		// find-friend callbacks are delivered here.
		PresenceListenerManager.getInstance().setCurrentImplementation(this);
        FindFriendListenerManager.getInstance().setCurrentImplementation(this);
		// Keeps the soft keyboard hidden on entry even though the screen opens with a search
		// field.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pick_contact_list);
		// findViewUIId also runs setPreCondition and createListener, so isMultiple, type and
		// findFriendPending are settled before populateListData decides whether to dismiss the
		// dialog.
		findViewUIId();
		populateListData();
	}

	/**
	 * After the shared load finishes, contacts already in the broadcast recipient list are marked
	 * as checked before the list is shown. The dialog is dismissed whether or not the load
	 * succeeded, unless a find-friend request is still pending.
	 */
	private class LoadDataUser extends RHMContact.LoadDataUser {
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			LoggerUtils.getInstance().writeLogDebug(logger,
                    "LoadDataUser : finish loading select contact user data with result " + result);
			// On a failed load the list is left as it was, and only the dialog handling below
			// still runs.
			if (result) {
				RHMContact.getInstance().populateUserListCheck(
						BroadcastMessage.getInstance().getBroadCastMessageRecipient());
				setListViewItem(RHMContact.getInstance().getAllUserList());
			}
			// When a find-friend request is outstanding, its callback dismisses the dialog
			// instead.
			if (!findFriendPending)
				dismissProgressDialog();
		}
	}

	public void loadDataUser(String type) {
		// A task is created only when none exists or the previous one is pending or finished, so a
		// load that is already running is never duplicated.
		if (loadDataTask == null || loadDataTask.getStatus() == AsyncTask.Status.PENDING
                || loadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
			loadDataTask = new LoadDataUser();
			AsynctaskUtils.executeAsyncTaskParallel(loadDataTask, type);
		}
	}

	/** Populates the contact list */
	public void populateListData() {
		try {
			// When the shared list is empty, the load is started and an adapter is bound to the
			// still-empty list right away. onPostExecute later calls setListViewItem, which finds
			// that adapter attached and updates it in place.
			if (RHMContact.getInstance().getAllUserList().size() == 0) {
				loadDataUser("Chat");
				bindListView(RHMContact.getInstance().getAllUserList());
			} else {
				// Marks the current broadcast recipients as checked before the cached list is
				// shown.
				RHMContact.getInstance().populateUserListCheck(
						BroadcastMessage.getInstance().getBroadCastMessageRecipient());
				setListViewItem(RHMContact.getInstance().getAllUserList());
				if (!findFriendPending)
					dismissProgressDialog();
			}

		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in querying database", e);
		}
	}

	public void setListViewItem(final ArrayList<ContactData> list) {
		try {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// An empty list hides the list view but keeps its layout space (INVISIBLE) and
					// shows the no-result text.
					if (list.size() > 0) {
						// The existing adapter is reused only if it is the one currently attached
						// to the list; otherwise a fresh adapter is bound.
						if (adapter != null && mListView.getAdapter() != null
                                && mListView.getAdapter().equals(adapter)) {
							mListView.setVisibility(View.VISIBLE);
							// The choice between setListSearch and setList depends on whether the
							// search box holds text at the moment the runnable runs.
							if (searchContact.getText().toString().length() > 0)
								adapter.setListSearch(list);
							else
								adapter.setList(list);
							adapter.notifyDataSetChanged();
							contactNoResult.setVisibility(View.INVISIBLE);
						} else
							bindListView(list);
					} else {
						mListView.setVisibility(View.INVISIBLE);
						contactNoResult.setVisibility(View.VISIBLE);
						LoggerUtils.getInstance().writeLogInfo(logger,
                                "Update ListView on Contact with size " + list.size());
					}
				}
			});
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in querying database", e);
		}
	}

	public void bindListView(final ArrayList<ContactData> list) {
		try {
			adapter = new RHMContactAdapter(this, R.layout.ui_rhm_contact_item, true, list);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			// Unlike setListViewItem, an empty list here removes the list view from layout with
			// GONE.
			contactNoResult.setVisibility(list.size() > 0 ? View.GONE : View.VISIBLE);
			mListView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Exception when bind listview", e);
		}
	}

	public void showProgressDialog() {
		// Android can refuse a dialog on a window that is finishing, so nothing is shown while the
		// activity closes.
		if (this != null && !isFinishing()) {
			// Each call builds a new dialog and overwrites the field, so dismissProgressDialog
			// only reaches the most recent one.
			progressDialog = new ProgressDialog(this);
			progressDialog.setMessage(getResources().getString(R.string.alert_dialog_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	public void dismissProgressDialog() {
		try {
			if (progressDialog != null) {
				if (progressDialog.isShowing()) {
					progressDialog.dismiss();
				}
			}
		} catch (Exception e) {
			// Dismissing after the dialog's window has gone can throw; the error is logged and the
			// screen carries on.
			LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the context", e);
		}
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		resetContact = (Button) findViewById(R.id.reset_contact);
		searchContact = (EditText) findViewById(R.id.search_contact);
		contactNoResult = (TextView) findViewById(R.id.contact_no_result);
		mListView = (IndexableListView) findViewById(R.id.list_contact);
		btnDone = (Button) findViewById(R.id.done);
		btnCancel = (Button) findViewById(R.id.cancel);
		setPreCondition();
		createListener();
	}

	public void setPreCondition() {
		try {
			Intent intent = getIntent();
			// If the "message" extra is missing, the resulting exception skips the "type" lookup,
			// so isMultiple stays false and type stays 0.
			if (intent.getStringExtra("message").equalsIgnoreCase("multiple"))
				isMultiple = true;
			if (intent.getExtras().containsKey("type")) {
				type = intent.getExtras().getInt("type");
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
                    "Null pointer in populating broadcast detail", e);
		}

		// The pending flag is raised before the request is sent, so a load that finishes first
		// cannot dismiss the dialog early.
		if (PreferenceManager.getInstance().isFirstFindFriend()) {
			findFriendPending = true;
            FindFriends.getInstance().sendFindFriend(ContactListFragmentActivity.this);
			showProgressDialog();
		}
		// Uses the plural title in multiple mode and the singular title otherwise.
		super.initiateActionBar(isMultiple ? R.string.action_title_select_contacts
				: R.string.action_title_select_contact, 0, null, null);
	}
    @Override
	public void onBackPressed() {
		String state = PreferenceManager.getInstance().getState();
		// When the saved state names a broadcast or group screen, it is resolved by class name and
		// reopened with "blank"; any other state returns to BroadcastFragmentActivity.
		if (state.contains("BroadcastFragmentActivity")
                || state.contains("GroupFragmentActivity")) {
			try {
				Class<?> destination = Class.forName(state);
				customSlide(destination, "blank", false);
			} catch (ClassNotFoundException e) {
				LoggerUtils.getInstance().writeLogError(logger, "Class Not found", e);
			} catch (NullPointerException nPE) {
				LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", nPE);
			}
		} else
			customSlide(BroadcastFragmentActivity.class, "", false);
	}

	public void createListener() {
		mListView.setOnIndexClicked(new IndexScroller.OnIndexClicked() {
			@Override
			public void onIndexClicked(int index) {
				switch (index) {
				case 1:// status
					AsynctaskUtils
							.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(adapter,
									mListView));
					break;
				}
			}
		});
		searchContact.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				// An empty box clears the adapter filter and hides the reset button; any text
				// filters the adapter by the new characters.
				int length = searchContact.getText().toString().length();
				if (length == 0) {
					adapter.resetFilter();
					resetContact.setVisibility(View.INVISIBLE);
				} else {
					adapter.getFilter().filter(s);
					resetContact.setVisibility(View.VISIBLE);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});

		btnDone.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					LoggerUtils.getInstance().writeLogDebug(logger,
                            "createListener : Done is clicked");
					// The old recipients are removed first, then the broadcast recipient list is
					// replaced with the users RHMContact reports as selected, and the screen
					// navigates back.
					BroadcastMessage.getInstance().removeContact();
					BroadcastMessage.getInstance().setBroadCastMessageRecipient(
                            RHMContact.getInstance().getAllSelectedUserList());
					onBackPressed();
				} catch (NullPointerException nPE) {
					LoggerUtils.getInstance().writeLogError(logger,
                            "Null Pointer in sync contact click and broadcast contact", nPE);
				}
			}
		});

		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : Cancel is clicked");
				onBackPressed();
			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
				// Name, jid and selection state are read from the tapped row's text views rather
				// than from the adapter item.
				String name = ((TextView) view.findViewById(R.id.contact_name)).getText()
						.toString();
				String jid = ((TextView) view.findViewById(R.id.contact_jid)).getText().toString();
				String contactSelected = ((TextView) view.findViewById(R.id.contact_selected))
						.getText().toString();
				LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : Listview item is clicked");
				if (isMultiple) {
					// Only the texts "selected" and "unselected" toggle a contact (case ignored);
					// any other value leaves the row as it is.
					if (contactSelected.equalsIgnoreCase("selected")) {
						adapter.setCheckFromJID(jid, false);
						adapter.notifyDataSetChanged();
					} else if (contactSelected.equalsIgnoreCase("unselected")) {
                        // Deselecting is always allowed, but when type is 17 a new selection is
                        // refused once the selected count reaches MAX_GROUP_PARTICIPANTS. For
                        // example, with a cap of 10 and 10 contacts selected, an eleventh tap
                        // shows the error and checks nothing.
                        if(type == 17
                                && RHMContact.getInstance().getAllSelectedUserListCount()
                                >= Constant.MAX_GROUP_PARTICIPANTS) {
                            ResponseErrorUtils.showGlobalError(ContactListFragmentActivity.this,
                                    ContactListFragmentActivity.this
                                            .getString(R.string.alert_dialog_group_max_error_title),
                                    ContactListFragmentActivity.this
                                            .getString(R.string.alert_dialog_group_max_error_content));
                        } else {
                            adapter.setCheckFromJID(jid, true);
                            adapter.notifyDataSetChanged();
                        }
					}
				} else {
					// Single mode passes the tapped contact's name and jid to the chat screen.
					Bundle bundle = new Bundle();
					bundle.putString("name", name);
					bundle.putString("jid", jid);
					customSlideNoSlidingMenu(ChattingFragmentActivity.class, bundle, true);
				}
			}
		});

		resetContact.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : reset search is clicked");
				// Clearing the text triggers onTextChanged with length 0, which resets the filter
				// and hides this button.
				searchContact.setText("");
			}
		});
	}

	@Override
	public void onStatusUpdateChanged(final Bundle params) {
		super.onStatusUpdateChanged(params);
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if (params != null) {
					String from = null;
					String status = null;
					if (params.containsKey("from"))
						from = params.getString("from");
					if (params.containsKey("status"))
						status = params.getString("status");
					// A status change is handled only when both "from" and "status" are present
					// and an adapter exists; the conversion runs in a parallel AsyncTask.
					if (adapter != null && from != null && status != null) {
						StatusTask.ConvertStatusTask convertTask = new StatusTask.ConvertStatusTask(from, status, ContactListFragmentActivity.this);
						AsynctaskUtils.executeAsyncTaskParallel(convertTask);
					}
				}
			}
		});
	}
	@Override
	public void onAddFriendResponse(final Bundle params) {
		// Only responses whose status is "error" are handled here; any other response is ignored
		// by this method.
		if (params != null && params.containsKey("status")
                && params.getString("status").equalsIgnoreCase("error")) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					String title = null;
					String message = null;
					if (params.containsKey("title"))
						title = params.getString("title");
					if (params.containsKey("message"))
						message = params.getString("message");
					// The flag is cleared before dismissing so later loads may close their own
					// dialogs again.
					findFriendPending = false;
					dismissProgressDialog();
					ResponseErrorUtils.showGlobalError(ContactListFragmentActivity.this, title,
							message);
				}
			});
		}
	}
    @Override
	public void onFinishNotification(final Boolean isError) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// On success the list is repopulated to pick up new contacts; on failure an error
				// dialog is shown instead. In both cases the pending flag is cleared and the
				// dialog dismissed.
				if (isError) {
					ResponseErrorUtils.showGlobalError(ContactListFragmentActivity.this,
							ContactListFragmentActivity.this
									.getString(R.string.alert_dialog_find_friend_failure_title),
							ContactListFragmentActivity.this
									.getString(R.string.alert_dialog_find_friend_failure_content));
				} else
					populateListData();

                findFriendPending = false;
                dismissProgressDialog();
			}
		});
	}

	@Override
	public void updateStatus(String jid, String status, NormalMessage normalMessage) {
		if (adapter != null) {
			// A jid not found in the adapter gives -1, and the update is then dropped.
			int position = adapter.getListPositionByJID(jid);
			if (position > -1) {
				// Disabling transcript mode keeps the list from jumping to the bottom when the row
				// data changes.
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.getItem(position).setStatus(status, normalMessage);
				// Only the affected on-screen row is redrawn, instead of notifying the whole
				// adapter.
				updateListViewVisible(position);
			}
		}
	}

	private synchronized void updateListViewVisible(int position) {
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();
		// Converts to adapter positions by subtracting headers. For example, first visible 10 with
		// 1 header gives firstPosition 9, so position 12 maps to child 3; rows that are off screen
		// return without drawing.
		int firstPosition = first - mListView.getHeaderViewsCount();

		int wantedChild = position - firstPosition;
		if (wantedChild < 0 || wantedChild >= mListView.getChildCount() || position < firstPosition
                || position > last)
			return;
		View convertView = mListView.getChildAt(wantedChild);
		updateRow(adapter.getItem(position), convertView, position);
	}

	private void updateRow(ContactData item, View convertView, int position) {
		TextView statusView = (TextView) convertView.findViewById(R.id.contact_status);
		// Registered contacts get their parsed status shown through the adapter, with "Available"
		// as the third argument; unregistered contacts have the status view removed.
		if (item.isRegistered())
			adapter.showMessage(statusView, item.getStatusParse(), "Available");
		else
			statusView.setVisibility(View.GONE);
	}
}
