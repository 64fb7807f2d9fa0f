/*
 * Lets the user pick contacts to invite into a group chat and writes the picks into GroupInfo as
 * participants. onCreate registers the activity for presence and network callbacks, then
 * findViewUIId looks up the views, reads the group jid and participant count from the intent and
 * wires every listener. After that, populateListData either shows the cached invitation list or
 * starts LoadDataUser to fill it. Selection state is held in the RHMContact singleton and the
 * adapter; Done copies it into GroupInfo, while back and Cancel return without it. Presence
 * updates reach the rows through StatusTask work and updateStatus, which redraws a single visible
 * row.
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
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.listener.NetworkChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.RHMContactAdapter;
import com.milenex.rhmessenger.data.GroupInfo;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.listener.IRHMStatusChanges;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.GroupData;
import com.milenex.rhmessenger.task.StatusTask;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.IndexScroller;
import com.milenex.rhmessenger.widget.IndexableListView;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class InvitationListFragmentActivity extends RHMFragmentActivity implements PresenceListener, NetworkChangesListener, IRHMStatusChanges {
    
    private static final Logger logger = LoggerFactory.getLogger(InvitationListFragmentActivity.class);

    private Button resetContact, btnCancel, btnDone;
    private EditText searchContact;
    private TextView contactNoResult;
    private IndexableListView mListView;

    private RHMContactAdapter adapter;
    /**
     * Kept so loadDataUser can tell whether a load is already running and avoid starting a second
     * one.
     */
    private LoadDataUser loadDataTask;

    // group room jid passed in by the calling activity
    private String jid;
    // number of participants already in the group
    private int count;

    private ProgressDialog progressDialog;
    /**
     * Item clicks change the selection only while this is true; it starts as true.
     */
    boolean isMultiple = true;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {

        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : InvitationListFragmentActivity is created");
        // The listeners are registered before super.onCreate and before the views exist, so
        // callbacks that arrive during setup can still find a null adapter; the handlers below
        // check for that.
        PresenceListenerManager.getInstance().setCurrentImplementation(
                InvitationListFragmentActivity.this);
        NetworkManager.getInstance().setNetworkChangesListener(this);
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_pick_contact_list);
        // Must run before populateListData, because it sets jid and mListView, which
        // populateListData uses.
        findViewUIId();
        populateListData();
    }

     /**
     * Start load all data user asynchronously using thread
     */
    public void loadDataUser(String param) {
        // A new task is made when there is none or the old one is PENDING or FINISHED. A RUNNING
        // task is left alone, so calls made during a load are dropped rather than queued.
        if(loadDataTask== null ||
                loadDataTask.getStatus() == AsyncTask.Status.PENDING ||
                loadDataTask.getStatus() == AsyncTask.Status.FINISHED) {
            loadDataTask = new LoadDataUser();
            AsynctaskUtils.executeAsyncTaskParallel(loadDataTask,new String[]{param});
        }
    }

    public void showProgressDialog(){
    	// The dialog is created only while the activity is not finishing, because showing a dialog
    	// on a closing window can throw.
    	if(this != null && !isFinishing()){
            progressDialog = new ProgressDialog(this);	   
    	    progressDialog.setMessage(getString(R.string.alert_dialog_wait));
    	    progressDialog.setCancelable(false);
    	    progressDialog.show();
    	}
	   }

    public void dismissProgressDialog(){
    	 // Dismissal can fail if the dialog's window is already detached, so any exception is
    	 // logged and ignored.
    	 try{        	 
	            if(progressDialog != null && progressDialog.isShowing()){
	            	progressDialog.dismiss();
	            }
		   }catch(Exception er){
				LoggerUtils.getInstance().writeLogError(logger,
			                "Dialog is not in the context", er);		   
		   }
	   }

     /**
     * Populate the invitation list; if it is still empty, load the contact data first,
     * otherwise mark the contacts for the group given by jid and show them
     */
    public void populateListData() {
        try {
            // An empty cache first gets an empty adapter bound so the list view has one. The data
            // then loads in the background, and LoadDataUser.onPostExecute repeats the else branch
            // once the load succeeds.
            if (RHMContact.getInstance().getAllInvitationList().size() == 0) {
                bindListView(RHMContact.getInstance().getAllInvitationList());
                loadDataUser("Chat");

            } else {
                RHMContact.getInstance().populateInvitationGroupList(jid);
                setListViewItem(RHMContact.getInstance().getAllInvitationList());
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Null Pointer in querying database", e);
        }
    }

    /**
     * get all ui ids from the contact picker layout
     */
    @Override
    public void findViewUIId() {
        // setPreCondition and createListener are called here, after every view has been found,
        // because the listeners dereference these fields.
        super.findViewUIId();
        resetContact = (Button) findViewById(R.id.reset_contact);
        searchContact = (EditText) findViewById(R.id.search_contact);
        contactNoResult = (TextView) findViewById(R.id.contact_no_result);
        mListView = (IndexableListView) findViewById(R.id.list_contact);
        btnDone = (Button) findViewById(R.id.done);
        btnCancel  = (Button) findViewById(R.id.cancel);

        setPreCondition();
        createListener();
    }

    /**
     * Set up the action bar and read the group jid and the current participant count
     * passed in by the calling activity.
     */
    public void setPreCondition() {
        super.initiateActionBar(R.string.action_title_select_contacts, 0, null, null);
        super.updateActionBarLeft(true);

        try {
            Intent intent = getIntent();
            // The group jid travels in the "message" extra. If it is absent, jid stays null and
            // onGroupKickNotification never treats a kick as belonging to this screen.
            jid = intent.getStringExtra("message");

	        // When there are no extras at all, getExtras() returns null and the
	        // NullPointerException below is caught, so count keeps its default of 0, as it does
	        // when the key is missing.
	        if(intent.getExtras().containsKey("count"))
	        	count = intent.getExtras().getInt("count", 0);
           
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Null pointer in populating brr detail", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Back, Cancel and the left icon all end here with RESULT_CANCELED, and none of them
        // touches GroupInfo.
        slideBack(RESULT_CANCELED);
    }
    

    /**
     * Sends the left action-bar icon through onBackPressed so it gives the same cancelled result
     * as the back key.
     */
    public void doLeftImage(View v) {
        LoggerUtils.getInstance().writeLogDebug(logger, "doLeftImage : RHM Left Icon is clicked");
        onBackPressed();
    }

    /**
     * Create several listener for included object 
     * 1. listener for index clicks and scrolling in the listview, so it will request the contact statuses
     * 2. listener for searching item in listview
     * 3. listener for all information about listview item,choose the items from listview into 
     * selected items, if over maximum item, showing the alert dialog for group chat only.
     */
    public void createListener() {
        // Statuses are requested once per index gesture, when the finger lifts off the index
        // scroller.
        this.mListView
                .setOnIndexClicked(new IndexScroller.OnIndexClicked() {
                    @Override
                    public void onIndexClicked(int action) {
                        // Only ACTION_UP requests statuses. Every other action is ignored.
                        switch (action) {
                            case MotionEvent.ACTION_UP:
                                AsynctaskUtils.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(
                                        adapter, mListView), new Void[0]);
                                break;

                            default:
                                break;
                        }
                    }
                });

        this.mListView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view,
                                             int scrollState) {
                // Statuses are requested only when scrolling comes to rest, not for every scroll
                // frame.
                if (scrollState == SCROLL_STATE_IDLE) {
                    AsynctaskUtils.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(
                            adapter, mListView), new Void[0]);
                }
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {
            }
        });

        this.searchContact.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {
                // Reads the field's current text instead of s. An empty field clears the filter
                // and hides the reset button, and any text applies the adapter filter and shows
                // the button.
                int size = searchContact.getText().toString().length();
                if (size == 0) {
                    adapter.resetFilter();
                    resetContact.setVisibility(View.INVISIBLE);
                } else {
                    adapter.getFilter().filter(s);
                    resetContact.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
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
                            "createListener : button Done is clicked");

                    // Participants are cleared first and each selected contact is then added as
                    // "participant". A contact whose add throws is logged and skipped, so with
                    // three selected contacts and one failing, GroupInfo ends up with two.
                    GroupInfo.getInstance().removeAllParticipant();
                    for(ContactData contact : RHMContact.getInstance().getAllSelectedInvitationList()) {
                        try {
                            GroupInfo.getInstance().addParticipant(new GroupData(contact,false,"participant"));
                        } catch(Exception e) {
                            LoggerUtils.getInstance().writeLogError(logger,e.getMessage(),e);
                        }
                    }

                    // This is the only path that returns RESULT_OK, and it runs only after
                    // GroupInfo has been rebuilt.
                    slideBack(RESULT_OK);
                } catch (NullPointerException e) {
                    LoggerUtils
                            .getInstance()
                            .writeLogError(
                                    logger,
                                    "Null Pointer in sync contact click and brr contact",
                                    e);
                }
            }
        });
        
        this.btnCancel.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : button Cancel is clicked");
                onBackPressed();
            }
        });

        this.mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The jid and the selection flag come from hidden TextViews in the clicked row,
                // not from the adapter item, so the row layout must keep contact_jid and
                // contact_selected filled in.
                String jid = ((TextView) view
                        .findViewById(R.id.contact_jid)).getText()
                        .toString();
                String contactSelected = ((TextView) view
                        .findViewById(R.id.contact_selected)).getText()
                        .toString();
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : ListView item  is clicked");

                if (isMultiple) {
                    // Deselecting is always allowed. Text that is neither "selected" nor
                    // "unselected" does nothing.
                    if (contactSelected
                            .equalsIgnoreCase("selected")) {
                        adapter.setCheckFromJID(jid, false);
                        adapter.notifyDataSetChanged();
                    } else if (contactSelected
                            .equalsIgnoreCase("unselected")) {

                    	// The existing participants plus the current picks must stay below the
                    	// limit. For example, with count 7, three picks and a limit of 10, 7 + 3
                    	// >= 10, so a fourth pick shows the error and nothing is checked.
                    	if((count + RHMContact.getInstance().getAllSelectedInvitationListCount()) >= Constant.MAX_GROUP_PARTICIPANTS){
                    		ResponseErrorUtils.showGlobalError(
                                    InvitationListFragmentActivity.this,
                                    getString(R.string.alert_dialog_group_max_error_title),
                                    getString(R.string.alert_dialog_group_max_error_content));
                    	} else {                    	

                        adapter.setCheckFromJID(jid, true);
                        adapter.notifyDataSetChanged();
                    }}
                }
            }
        });

        this.resetContact.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                LoggerUtils.getInstance().writeLogDebug(logger,
                        "createListener : reset contact is clicked");
                // Clearing the field triggers onTextChanged with an empty string, which resets the
                // filter and hides this button.
                searchContact.setText("");
            }
        });
    }

    /**
     * update the data set inside list view into new set of data (call from outside of thread, it
     * must be whole data that will set)
     */
    public void setListViewItem(final ArrayList<ContactData> list) {
        // Posts the work to the UI thread, so background callers may use it. The try block only
        // covers posting the Runnable, not exceptions thrown later inside run.
        try {
            // bind a new adapter if the list view has none yet
            runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (list.size() > 0) {
                        // This is the same test as isAdapterExistForListView. Any other state
                        // rebuilds the adapter through bindListView.
                        if (adapter != null
                                && mListView.getAdapter() != null
                                && mListView.getAdapter().equals(
                                adapter)) {
                            mListView.setVisibility(View.VISIBLE);
                            // While a search is active the list goes in through setListSearch
                            // instead of setList, so the search text decides which of the two
                            // adapter calls is used.
                            if (searchContact.getText().toString()
                                    .length() > 0) {
                                adapter.setListSearch(list);
                            } else {
                                adapter.setList(list);
                            }
                            adapter.notifyDataSetChanged();
                            contactNoResult
                                    .setVisibility(View.INVISIBLE);
                        } else {
                            bindListView(list);
                        }
                    } else {
                        // An empty list hides the list view but keeps its layout space
                        // (INVISIBLE), whereas bindListView uses GONE for the same case.
                        mListView.setVisibility(View.INVISIBLE);
                        contactNoResult.setVisibility(View.VISIBLE);
                        LoggerUtils.getInstance().writeLogInfo(logger,
                                "Update ListView on Contact with size "
                                        + list.size());
                    }
                }
            });
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Null Pointer in querying database", e);
        }
    }

    /**
     * Create a new adapter for the given data set and bind it to the listview
     */
    public void bindListView(ArrayList<ContactData> list) {
        try {
            // Every call replaces the adapter, so any filter set on the old adapter is dropped.
            this.adapter = new RHMContactAdapter(this, R.layout.ui_rhm_contact_item, true, list);
            this.mListView.setAdapter(this.adapter);
            this.mListView.setFastScrollEnabled(true);
            this.contactNoResult.setVisibility(list.size() > 0 ? View.GONE
                    : View.VISIBLE);
            this.mListView.setVisibility(list.size() <= 0 ? View.GONE
                    : View.VISIBLE);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "Exception when bind listview", e);
        }
    }

    /**
     * Returns true only when this screen's adapter is the one currently attached to mListView.
     */
    public boolean isAdapterExistForListView() {
        if (adapter == null) {
            return false;
        } else {
            if (mListView.getAdapter() == null) {
                return false;
            } else {
                return mListView.getAdapter().equals(adapter);
            }
        }
    }

    @Override
    public void onStatusUpdateChanged(final Bundle params) {
        super.onStatusUpdateChanged(params);
        // The Bundle is read on the UI thread. A conversion task starts only when both "from" and
        // "status" are present and an adapter exists, and it is given this activity.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                String from = null;
                String status = null;

                if (params != null) {
                    if (params.containsKey("from")) {
                        from = params.getString("from");
                    }

                    if (params.containsKey("status")) {
                        status = params.getString("status");
                    }

                    if (adapter != null) {
                        if (from != null && status != null) {
                            StatusTask.ConvertStatusTask convertTask = new StatusTask.ConvertStatusTask(
                                    from, status,
                                    InvitationListFragmentActivity.this);
                            AsynctaskUtils.executeAsyncTaskParallel(convertTask, new Void[0]);
                        }
                    }
                }
            }
        });
    }

    /**
     * Called when the user is kicked from a group; if it is the group this screen was opened for,
     * return to the caller with a kick result, otherwise show a notification.
     */
    @Override
    public void onGroupKickNotification(String roomJId, String roomName) {
        // A null jid never matches. The room comparison ignores case, so a kick for this room
        // returns RESULT_KICK, and a kick for any other room only shows a notification.
        if (jid != null && roomJId.equalsIgnoreCase(jid)) {
            slideBackWithBundle(Constant.RESULT_KICK,
                    buildIntentKick(getIntent(),
                            roomJId,
                            roomName));
        } else
            showGroupKickInNotification(roomJId, roomName);
    }    
    
    @Override
    public void onNetworkChanges(Boolean isConnected) {
        // After a reconnect, statuses are requested again with the current adapter and list view.
        // A disconnect does nothing.
        if(isConnected) {
            AsynctaskUtils.executeAsyncTaskParallel(new StatusTask.RequestStatusTask(this.adapter,this.mListView), new Void[0]);
        }
    }

    /**
     * Updates the status of the contact with the given jid and refreshes its row if it is visible
     */
    @Override
    public void updateStatus(String jid, String status, NormalMessage normalMessage) {
        if (adapter != null) {
            // -1 means the jid is not in the adapter's list, and the update is then ignored.
            int position = adapter.getListPositionByJID(jid);
            if(position > -1) {
                // Turning off transcript mode keeps the list from scrolling to the bottom when a
                // row changes.
                this.mListView.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
                // The status is stored on the item before the redraw, so an off-screen row picks
                // it up the next time it is bound.
                this.adapter.getItem(position).setStatus(status, normalMessage);
                updateListViewVisible(position);
            }
        }
    }

    /**
     * Converts an adapter position to a child index of the list view. For example, with first
     * visible position 12 and one header, firstVisibleIndex becomes 11, so position 14 maps to
     * child 3. Positions outside the attached children are ignored.
     */
    private synchronized void updateListViewVisible(int position)   {
        int firstVisibleIndex = mListView.getFirstVisiblePosition();
        int lastVisibleIndex = mListView.getLastVisiblePosition();

        firstVisibleIndex -= mListView.getHeaderViewsCount();

        int wantedChild = position - firstVisibleIndex;

        if (wantedChild < 0 || wantedChild >= mListView.getChildCount()) {
            return;
        }

        if(position < firstVisibleIndex || position > lastVisibleIndex)
            return;

        View wantedView = mListView.getChildAt(wantedChild);

        // Only this row's status view is refreshed, without notifyDataSetChanged, so the rest of
        // the list is not rebound.
        updateRow(this.adapter.getItem(position),wantedView,position);
    }

    private void updateRow(ContactData item, View convertView, int position) {
        TextView textStatus = (TextView) convertView.findViewById(R.id.contact_status);
        // A registered contact shows its parsed status, with "Available" passed as the third
        // argument, and an unregistered contact has its status view hidden.
        if(item.isRegistered()) {
            this.adapter.showMessage(textStatus, item.getStatusParse(),"Available");
        } else {
            textStatus.setVisibility(View.GONE);
        }
    }    
    
    
    /**
     * This thread intended to load all RH contact user data asynchronously
     */
    private class LoadDataUser extends RHMContact.LoadDataUser {
        /**
         * Adds the progress dialog and list refresh to the inherited RHMContact.LoadDataUser
         * loading task. The dialog is shown before the load and dismissed after it whatever the
         * result, and on failure the empty adapter bound earlier stays in place.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            showProgressDialog();
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);

            LoggerUtils.getInstance().writeLogDebug(logger, "LoadDataUser : finish loading select contact user data with result " + result);

            if(result) {
            	// On success this does the same marking and display as the else branch of
            	// populateListData, using the jid read from the intent.
            	RHMContact.getInstance().populateInvitationGroupList(jid);
            	setListViewItem(RHMContact.getInstance().getAllInvitationList());
            }
            dismissAlertDialog(progressDialog);
        }
    }
}
