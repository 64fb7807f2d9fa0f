/*
 * Builds the recipient list for a new broadcast. On creation it clears the pending broadcast,
 * fills ContactList with the account's users and binds two adapters: one for the autocomplete
 * search field and one for the list of chosen recipients. Recipients are added either by tapping a
 * suggestion, which is matched by the JID read from its row, or by typing text and pressing add;
 * pressing add with an empty field opens the contact list screen in "multiple" mode instead. After
 * every add or remove, setFlag recomputes isCreate from the recipient count and switches between
 * the list and the hint. The right action button moves on to BroadcastEditFragmentActivity.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.database.SQLException;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AutoCompleteTextView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.AutoCompleteAdapter;
import com.milenex.rhmessenger.adapter.BroadCastContactAdapter;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.ContactList;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.ResponseErrorUtils;

import java.util.List;

@SuppressLint("HandlerLeak")
public class BroadcastFragmentActivity extends RHMFragmentActivity implements FragmentListener {

	private static final Logger logger = LoggerFactory.getLogger(BroadcastFragmentActivity.class);

	private ListView listview;
	private ImageButton brAdd;
	private AutoCompleteTextView brSearch;
	private TextView brHint;
	private BroadCastContactAdapter brAdapter;
	private AutoCompleteAdapter acAdapter;
	/**
	 * True when BroadcastMessage holds at least one recipient. It is saved and restored, but
	 * setFlag recomputes it from the count during findViewUIId, so the restored value only lasts
	 * until then.
	 */
	private boolean isCreate;

	public final View.OnClickListener onRightClick = new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			customSlide(BroadcastEditFragmentActivity.class, "blank", true);
		}
	};

	@Override
	public void onSaveInstanceState(Bundle savedInstanceState) {
		savedInstanceState.putBoolean("isCreate", isCreate);

		super.onSaveInstanceState(savedInstanceState);
	}

	private void restoreData(Bundle savedInstanceState) {
		isCreate = savedInstanceState.getBoolean("isCreate");
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		LoggerUtils.getInstance().writeLogDebug(logger,
				"onCreate : BroadcastFragmentActivity is created ");

		// Set before super.onCreate and setContentView so the keyboard stays hidden when the
		// screen opens, even though it has an autocomplete field.
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		super.onCreate(savedInstanceState);
		if (savedInstanceState != null) {
			restoreData(savedInstanceState);
		}
		// The layout must be set before findViewUIId, because every findViewById call there would
		// otherwise return null.
		setContentView(R.layout.ui_broadcast);

		findViewUIId();

	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void findViewUIId() {
		super.findViewUIId();
		brAdd = (ImageButton) findViewById(R.id.broadcast_add);
		brSearch = (AutoCompleteTextView) findViewById(R.id.broadcast_search);
		listview = (ListView) findViewById(R.id.broadcast_contact_selected);
		brHint = (TextView) findViewById(R.id.broadcast_hint);

		// setPreCondition uses brHint and listview, so it has to run after the lookups above, and
		// createListener needs brSearch and brAdd to be set.
		setPreCondition();
		createListener();
	}

	public void setPreCondition() {
		PreferenceManager.getInstance().setState(
				BroadcastFragmentActivity.class.getName());
		super.initiateActionBar(R.string.action_title_broadcast,
				R.string.action_chat_button_done, null, onRightClick);

		// Joins four parts as hint1 + country code + one space + state message + hint2, with no
		// separator other than that single space.
		brHint.setText(String.format(
				"%s%s %s%s",
				getString(R.string.broadcast_hint_1),
				PreferenceManager.getInstance().getCountryCode(),
				PreferenceManager.getInstance().getStateMessage(),
				getString(R.string.broadcast_hint_2)));

		// ContactList is filled before the adapters are built and setFlag runs, so the first
		// setFlag sees a recipient count taken after populateContact cleared the message and
		// attachment.
		populateContact();

		acAdapter = new AutoCompleteAdapter(this, R.layout.ui_broadcast_item);
		brSearch.setAdapter(acAdapter);
		brAdapter = new BroadCastContactAdapter(this, R.layout.ui_broadcast_item);
		listview.setAdapter(brAdapter);
		setFlag();
	}

	public void populateContact() {
		try {
			BroadcastMessage.getInstance().removeAttachment();
			BroadcastMessage.getInstance().removeMessage();
			// The list is emptied first, so repeated calls do not duplicate users. If the query
			// fails, the list stays empty or partly filled, because the catch only logs.
			ContactList.getInstance().removeAll();
			List<User> listUser = UserRepository.getInstance().getUsersByAccountID();
			for (User user : listUser) {
				ContactList.getInstance().addContact(
						new ContactData(user.getName(), user.getUserJID(), "0",
								true, user.getStatus(), user.getImage(),"","",0));
			}
			// Runs once, after every user has been added, so the copy holds the full list.
			ContactList.getInstance().copyClone();
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer", e);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Failed in querying database", e);
		}
	}

	public void doLeftImage() {
		onBackPressed();
	}

	@Override
	public void onBackPressed() {
		// Clears all broadcast state before leaving. It slides back with RESULT_CANCELED when
		// SideBar reports it was created, and otherwise goes to HomeFragmentActivity.
		BroadcastMessage.getInstance().removeAll();
		if (SideBar.getInstance().isCreated()) {
			slideBack(RESULT_CANCELED);
		} else {
			customSlide(HomeFragmentActivity.class, "", false);
		}
	}

	public void createListener() {
		brSearch.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The JID is taken from the clicked suggestion's own view, not from the typed
				// text, so the match does not depend on what is in the field.
				String jid = ((TextView) view.findViewById(R.id.broadcast_user_jid)).getText()
						.toString();
				try {
					ContactData contact = ContactList.getInstance().getRecipientFromJID(jid);
					BroadcastMessage.getInstance()
							.addRecipient(contact);
					brAdapter.notifyDataSetChanged();
					resetSearch();
					setFlag();
				} catch (Exception e) {
					ResponseErrorUtils.showGlobalError(
							BroadcastFragmentActivity.this,
							getString(R.string.alert_dialog_error_user_not_found_title), 
							brSearch.getText() + getResources().getString(R.string.alert_dialog_error_user_not_found_content));
					LoggerUtils.getInstance().writeLogError(logger,
							"Null Pointer Exception", e);
				}
			}
		});

		brAdd.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger,
						"createListener : Add contact is clicked");
				// Non-empty text is looked up as a name. For example, typing "Ann" and pressing
				// add tries getRecipientFromName("Ann"), while an empty field opens the contact
				// picker instead.
				if (brSearch.getText().length() > 0) {
					try {
						ContactData contact = ContactList
								.getInstance()
								.getRecipientFromName(
										brSearch.getText().toString());
						BroadcastMessage.getInstance()
								.addRecipient(contact);
						brAdapter.notifyDataSetChanged();
						resetSearch();
						setFlag();
					} catch (Exception e) {
						ResponseErrorUtils.showGlobalError(
								BroadcastFragmentActivity.this,
								getString(R.string.alert_dialog_error_user_not_found_title), 
								brSearch.getText() + getResources().getString(R.string.alert_dialog_error_user_not_found_content));
						LoggerUtils.getInstance().writeLogError(logger,
								"Null Pointer Exception", e);
					}
				} else {
					customSlide(ContactListFragmentActivity.class, "multiple",
							true);
				}
			}
		});
	}

	public void resetSearch() {
		brSearch.setText("");
	}

	@Override
	public void onFragmentCallBack(Bundle params) {
	}

	@Override
	public void onDeleteThread(Bundle params) {
		try {
			// Removes the recipient whose JID comes in params. A null params raises a
			// NullPointerException, which is only logged.
			BroadcastMessage.getInstance().removeItem(params.getString("jid"));
			brAdapter.notifyDataSetChanged();
			setFlag();
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"Null Pointer exception", e);
		}
	}

	public void setFlag() {
		// With count 0, isCreate becomes false, so the list is hidden and the hint shown; with
		// count 2, the reverse. INVISIBLE keeps the space the view occupies in the layout.
		isCreate = BroadcastMessage.getInstance().getCount() > 0;
		listview.setVisibility(isCreate ? View.VISIBLE : View.INVISIBLE);
		brHint.setVisibility(!isCreate ? View.VISIBLE : View.INVISIBLE);
		super.updateActionBar(isCreate);
	}
}
