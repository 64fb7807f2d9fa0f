/*
 * Shows the contact list held by RHMContact so the user can pick one contact, and either opens a
 * chat with it or blocks it, depending on the "message" extra. Each resume registers this activity
 * for find-friend, presence and network callbacks, binds the cached list at once, then starts a
 * LoadDataUser refresh whose result goes through setListViewItem. The search box filters the
 * adapter. Presence updates go through StatusTask and come back to updateStatus, which redraws
 * only the row currently on screen. A progress dialog covers the first find-friend request and is
 * dismissed by onFinishNotification or by an add-friend error.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.AddFriendListener;
import com.milenex.inphochat.listener.NetworkChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.serverservices.FindFriends;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.listener.IRHMStatusChanges;
import com.milenex.rhmessenger.listener.manager.FindFriendListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.StatusTask;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.IndexScroller;
import com.milenex.rhmessenger.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class PickContactFragmentActivity extends RHMFragmentActivity implements
		AddFriendListener, PresenceListener, NetworkChangesListener,
		IRHMStatusChanges
{
	/**
	 * Read once in onCreate from the launching intent. It is passed as the type to every
	 * LoadDataUser run and compared case-insensitively with "Chat" to choose between chat and
	 * block behaviour.
	 */
	private String message = null;
	private IndexableListView mListView;
	private EditText searchContact;
	private Button resetContact;
	private TextView contactNoResult;
	private ProgressDialog progressDialog;
	/**
	 * Each loadDataUser call overwrites this with the task it just started, without keeping that
	 * task reachable.
	 */
	private WeakReference<LoadDataUser> loadDataTask;
	private static final Logger logger = LoggerFactory
			.getLogger(PickContactFragmentActivity.class);
	/**
	 * Replaced with a new instance on every bindListView call and null until the first one, which
	 * is why the callbacks check it before use.
	 */
	private RHMContactAdapter adapter;

	@Override
	protected void onResume()
	{
		// Registration happens on every resume, before loading, so these callbacks reach this
		// screen again each time it comes back to the foreground.
		super.onResume();
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : PickContactFragmentActivity is resumed");
		registerListener();
		loadData();
	};

	@Override
	public void registerListener()
	{
		FindFriendListenerManager.getInstance().setCurrentImplementation(this);
		PresenceListenerManager.getInstance().setCurrentImplementation(this);
		NetworkManager.getInstance().setNetworkChangesListener(this);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : PickContactFragmentActivity is created");
		// Set before the layout is inflated so the keyboard starts hidden even though the screen
		// contains the search EditText.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ui_pick_contact_list_1);
		final Bundle extras = getIntent().getExtras();
		if (extras != null)
		{
			message = extras.getString("message");
		}
		// Must follow setContentView because it looks up views. It also runs setPreCondition and
		// createListener, which depend on those views.
		findViewUIId();
	}

	public void loadData()
	{
		// The cached list is shown synchronously so the screen is filled at once; the asynchronous
		// reload then replaces it.
		bindListView(RHMContact.getInstance().getAllUserList());
		loadDataUser(message);
	}

	/**
	 * Builds a new adapter each time. An empty list hides the ListView and shows the no-result
	 * label; for example, a size of 0 gives list GONE and label VISIBLE. Any exception is only
	 * logged.
	 */
	public void bindListView(ArrayList<ContactData> list)
	{
		try
		{
			adapter = new RHMContactAdapter(PickContactFragmentActivity.this,
					R.layout.ui_rhm_contact_item, false, list);
			mListView.setAdapter(adapter);
			mListView.setFastScrollEnabled(true);
			contactNoResult.setVisibility(list.size() > 0 ? View.GONE
					: View.VISIBLE);
			mListView.setVisibility(list.size() > 0 ? View.VISIBLE : View.GONE);
		} catch (Exception e)
		{
			LoggerUtils.getInstance().writeLogError(logger,
					"Exception when bind listview", e);
		}
	};

	/**
	 * Show progress dialog
	 */

	public void showProgressDialog()
	{
		// No dialog is created once the activity is finishing. Each call replaces the
		// progressDialog field, so only the last dialog can be dismissed.
		if (PickContactFragmentActivity.this != null
				&& !PickContactFragmentActivity.this.isFinishing())
		{
			progressDialog = new ProgressDialog(PickContactFragmentActivity.this);
			progressDialog.setMessage(PickContactFragmentActivity.this
					.getString(R.string.alert_dialog_wait));
			progressDialog.setCancelable(false);
			progressDialog.show();
		}
	}

	/**
	 * Dismiss progress dialog
	 */

	public void dismissProgressDialog()
	{
		try
		{
			// Does nothing when no dialog was ever created or it is already hidden. A failed
			// dismiss is logged instead of thrown.
			if (progressDialog != null && progressDialog.isShowing())
				progressDialog.dismiss();
		} catch (Exception e)
		{
			LoggerUtils.getInstance().writeLogError(logger,
					"Dialog is not in the context", e);
		}
	}

	@Override
	public void findViewUIId()
	{
		super.findViewUIId();
		resetContact = (Button) findViewById(R.id.reset_contact);
		searchContact = (EditText) findViewById(R.id.search_contact);
		contactNoResult = (TextView) findViewById(R.id.contact_no_result);
		mListView = (IndexableListView) findViewById(R.id.list_contact);
		setPreCondition();
		createListener();
	}

	public void setPreCondition()
	{
		super.initiateActionBar(R.string.action_title_select_contact, 0, null,
				null);
		LoggerUtils.getInstance().writeLogInfo(
				logger,
				"isFindFriend ? "
						+ PreferenceManager.getInstance().isFirstFindFriend());
		// Only on the first find-friend run is a request sent and a non-cancelable dialog shown.
		// onFinishNotification dismisses that dialog when the request completes.
		if (PreferenceManager.getInstance().isFirstFindFriend())
		{
			FindFriends.getInstance().sendFindFriend(
					PickContactFragmentActivity.this);
			showProgressDialog();
		}
	}

	@Override
	public void onBackPressed()
	{
		// In "Chat" mode the caller gets RESULT_CANCELED; in any other mode back slides to
		// BlockedUserFragmentActivity.
		if (message.equalsIgnoreCase("Chat"))
		{
			slideBack(RESULT_CANCELED);
		} else
		{
			customSlide(BlockedUserFragmentActivity.class, "", false);
		}
	}

	public void createListener()
	{
		mListView.setOnIndexClicked(new IndexScroller.OnIndexClicked()
		{
			@Override
			public void onIndexClicked(int action)
			{
				switch (action)
				{
				// Only the finger lift starts a parallel RequestStatusTask. A drag across the
				// index therefore triggers one request, not one per move.
				case MotionEvent.ACTION_UP:
					AsynctaskUtils.executeAsyncTaskParallel(
							new StatusTask.RequestStatusTask(adapter, mListView),
							new Void[0]);
					break;
				default:
					break;
				}
			}
		});

		searchContact.addTextChangedListener(new TextWatcher()
		{
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count)
			{
				// Uses the length of the whole field, not the count argument. Empty text restores
				// the unfiltered list and hides the reset button; any other text filters by s.
				final int size = searchContact.getText().toString().length();
				if (adapter != null)
				{
					if (size == 0)
					{
						adapter.resetFilter();
						resetContact.setVisibility(View.INVISIBLE);
					} else
					{
						adapter.getFilter().filter(s);
						resetContact.setVisibility(View.VISIBLE);
					}
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after)
			{

			}

			@Override
			public void afterTextChanged(Editable s)
			{

			}
		});

		mListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int pos,
					long id)
			{
				// Name and jid are read from the tapped row's own TextViews, so they are the
				// values that row displays.
				final String name = ((TextView) view
						.findViewById(R.id.contact_name)).getText().toString();
				final String jid = ((TextView) view
						.findViewById(R.id.contact_jid)).getText().toString();
				LoggerUtils.getInstance().writeLogDebug(logger,
						"createListener : ListView item is clicked");
				final Bundle bundle = new Bundle();
				bundle.putString("jid", jid);
				bundle.putString("type", "chat");
				bundle.putString("name", name);
				// "Chat" opens ChattingFragmentActivity with the jid, type and name bundle; any
				// other mode blocks that jid in a parallel blockFriend task.
				if (message.equalsIgnoreCase("Chat"))
				{
					customSlide(ChattingFragmentActivity.class, bundle, true);
				} else
				{
					AsynctaskUtils.executeAsyncTaskParallel(
							new blockFriend(), new String[]
							{ jid });
				}
			}
		});

		resetContact.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				LoggerUtils.getInstance().writeLogDebug(logger,
						"createListener : Reset number is clicked");
				resetNumber();
			}
		});
	}

	@Override
	public void onGroupKickNotification(final String roomJID,
			final String roomName)
	{
		super.onGroupKickNotification(roomJID, roomName);
	}

	/**
	 * An "error" status shows the title and message, if present, on the UI thread and dismisses
	 * the progress dialog. Every non-null response, error or not, then reloads the list.
	 */
	@Override
	public void onAddFriendResponse(final Bundle params)
	{
		if (params != null)
		{
			if (params.containsKey("status"))
			{
				if (params.getString("status").equalsIgnoreCase("error"))
				{
					runOnUiThread(new Runnable()
					{

						@Override
						public void run()
						{
							// These locals shadow the field of the same name; the loadDataUser
							// call below still receives the field.
							String title = null, message = null;

							if (params.containsKey("title"))
								title = params.getString("title");

							if (params.containsKey("message"))
								message = params.getString("message");

							dismissProgressDialog();

							ResponseErrorUtils.showGlobalError(
									PickContactFragmentActivity.this, title,
									message);
						}

					});
				}
			}

			loadDataUser(message);
		}
	}

	@Override
	public void onFinishNotification(final Boolean isError)
	{
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onFinishNotification : finish find friends with isError : " + isError);
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{

				// On failure an error dialog is shown; on success the list is reloaded. The
				// progress dialog is dismissed in both cases.
				if (isError)
				{
					ResponseErrorUtils.showGlobalError(
							PickContactFragmentActivity.this,
							getString(R.string.alert_dialog_find_friend_failure_title),
							getString(R.string.alert_dialog_find_friend_failure_content));
				} else
				{
					loadDataUser(message);
				}

				dismissProgressDialog();
			}
		});
	}

	/**
	 * The task is started from the UI thread because callers include network callbacks. The type
	 * is passed as the task's single parameter.
	 */
	public void loadDataUser(final String type)
	{
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				LoadDataUser task = new LoadDataUser();
				loadDataTask = new WeakReference<PickContactFragmentActivity.LoadDataUser>(task);
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new String[]
						{ type });
			}
		});
	}

	public void resetNumber()
	{
		// Clearing the text fires onTextChanged with length 0, which resets the filter and hides
		// the reset button.
		searchContact.setText("");
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// When the screen started with request code 15 returns RESULT_OK, this screen also closes
		// with RESULT_OK.
		if (requestCode == 15
				&& resultCode == RESULT_OK)
		{
			slideBack(RESULT_OK);
		}
	}

	@Override
	public void onStatusUpdateChanged(final Bundle params)
	{
		super.onStatusUpdateChanged(params);
		runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				if (params != null)
				{
					String from = null, status = null;
					if (params.containsKey("from"))
					{
						from = params.getString("from");
					}
					if (params.containsKey("status"))
					{
						status = params.getString("status");
					}
					// A ConvertStatusTask starts only when both "from" and "status" are present
					// and an adapter exists; otherwise the update is dropped.
					if (adapter != null && from != null && status != null)
					{
						StatusTask.ConvertStatusTask task = new StatusTask.ConvertStatusTask(from, status,
										PickContactFragmentActivity.this);
						AsynctaskUtils.executeAsyncTaskParallel(
								task, new Void[0]);
					}
				}
			}
		});

	}

	/**
	 * The catch covers only posting the Runnable; exceptions thrown later inside run are not
	 * caught here.
	 */
	public void setListViewItem(final ArrayList<ContactData> list)
	{
		try
		{
			runOnUiThread(new Runnable()
			{

				@Override
				public void run()
				{
					if (list.size() > 0)
					{
						// The existing adapter is refilled only while it is still the list's
						// adapter; otherwise a new one is bound. While a search is active,
						// setListSearch is used so the filtered view is refilled instead of the
						// full list.
						if (adapter != null && mListView.getAdapter() != null
								&& mListView.getAdapter().equals(adapter))
						{
							mListView.setVisibility(View.VISIBLE);
							if (searchContact.getText().toString().length() > 0)
								adapter.setListSearch(list);
							else
								adapter.setList(list);
							adapter.notifyDataSetChanged();
							contactNoResult.setVisibility(View.INVISIBLE);
						} else
						{
							bindListView(list);
						}
					} else
					{
						mListView.setVisibility(View.INVISIBLE);
						contactNoResult.setVisibility(View.VISIBLE);
						LoggerUtils.getInstance().writeLogInfo(logger,
								"Update ListView on Contact with size " + list.size());
					}
				}
			});
		} catch (Exception e)
		{
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer in querying database", e);
		}
	}

	/**
	 * Do block friend action
	 */
	private class blockFriend extends AsyncTask<String, Integer, Boolean>
	{
		String exception;
		private ProgressDialog dialog;

		@Override
		protected void onPreExecute()
		{
			super.onPreExecute();
			if (!PickContactFragmentActivity.this.isFinishing())
			{
				dialog = new ProgressDialog(PickContactFragmentActivity.this);
				dialog.setMessage(PickContactFragmentActivity.this
						.getString(R.string.alert_dialog_loading_data));
				dialog.setCancelable(false);
				dialog.show();
			}
		}

		@Override
		protected Boolean doInBackground(String... params)
		{
			try
			{

				LoggerUtils.getInstance().writeLogDebug(logger,
						"blockFriend : Block friends");

				// The blacklist call comes first, so if it throws InphoChatException the local
				// user record is left unchanged and false is returned.
				ListFriendManager.getInstance().setBlackList(params[0]);
				User user = UserRepository.getInstance()
						.getUserByJID(params[0]);
				user.setType(User.UserType.blocked_Friend);
				UserRepository.getInstance().update(user);
				return true;
			} catch (InphoChatException e)
			{
				exception = e.getMessage();
				return false;
			}
		}

		@Override
		protected void onPostExecute(Boolean result)
		{
			try
			{
				// onPreExecute leaves dialog null when the activity was finishing. The catch also
				// absorbs that case, so the result is still handled.
				if (dialog.isShowing())
				{
					dialog.dismiss();
				}
			} catch (Exception e)
			{
				LoggerUtils.getInstance().writeLogError(logger,
						"Dialog is not in the context", e);
			}
			if (result)
			{
				customSlide(BlockedUserFragmentActivity.class, "", true);
			} else
			{
				ResponseErrorUtils.showGlobalError(
						PickContactFragmentActivity.this,
						getString(R.string.alert_dialog_block_error_title),
						getString(R.string.alert_dialog_block_error_content));
			}
		}
	}

	@Override
	public void onNetworkChanges(Boolean isConnected)
	{
		// Statuses are re-requested only when connectivity returns; losing the connection changes
		// nothing here.
		if (isConnected)
			AsynctaskUtils.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(
					adapter, mListView), new Void[0]);
	}

	@Override
	public void updateStatus(String jid, String status,
			NormalMessage normalMessage)
	{
		if (adapter != null)
		{
			// -1 means the jid is not in the adapter's list, so the update is ignored. Transcript
			// mode is disabled so redrawing the row does not scroll the list.
			final int position = adapter.getListPositionByJID(jid);
			if (position > -1)
			{
				mListView.setTranscriptMode(ListView.TRANSCRIPT_MODE_DISABLED);
				adapter.getItem(position).setStatus(status, normalMessage);
				updateListViewVisible(position);
			}
		}
	}

	/**
	 * Redraws a single visible row instead of calling notifyDataSetChanged. position is an adapter
	 * index and is shifted by the header count.
	 */
	private synchronized void updateListViewVisible(final int position)
	{
		int first = mListView.getFirstVisiblePosition();
		int last = mListView.getLastVisiblePosition();

		/* Change position to reflect position of maintained list */
		int firstPosition = first - mListView.getHeaderViewsCount();
		int wantedChild = position - firstPosition;

		/*
		 * Say, first visible position is 8, you want position 10, wantedChild
		 * will now be 2 So that means your view is child #2 in the ViewGroup
		 * created by the ListView
		 */

		/* Check that this view is visible */
		if (wantedChild < 0 || wantedChild >= mListView.getChildCount()
				|| position < firstPosition || position > last)
		{
			return;

		}

		final View convertView = mListView.getChildAt(wantedChild);
		updateRow(adapter.getItem(position), convertView, position);
	}

	/**
	 * Registered contacts get their parsed status through the adapter's showMessage, with
	 * "Available" as the third argument. Unregistered contacts have their status view hidden.
	 */
	private void updateRow(ContactData item, final View convertView,
			int position)
	{
		final TextView statusView = (TextView) convertView
				.findViewById(R.id.contact_status);
		if (item.isRegistered())
		{
			adapter.showMessage(statusView, item.getStatusParse(), "Available");
		} else
		{
			statusView.setVisibility(View.GONE);
		}
	}

	/**
	 * Asynctask update data user
	 */

	private class LoadDataUser extends RHMContact.LoadDataUser
	{
		@Override
		protected void onPostExecute(final Boolean result)
		{
			super.onPostExecute(result);
			LoggerUtils.getInstance().writeLogDebug(logger,
					"LoadDataUser : finish loading select contact user data with" +
					" result "+result);
			if (result)
			{
				setListViewItem(RHMContact.getInstance().getAllUserList());
			}
		}
	}
}
