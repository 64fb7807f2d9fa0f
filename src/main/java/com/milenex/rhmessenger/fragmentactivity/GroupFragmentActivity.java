/*
 * Screen for building a new group chat: the user enters a subject (with emoticons), picks an
 * optional photo and adds members, then asks for the group to be created. Draft data is kept in
 * the BroadcastMessage singleton (subject, thumbnail, image model, recipients), so it survives
 * trips to the contact picker and back. onCreate lays out the views, findViewUIId binds them, and
 * setPreCondition starts a background contact load and builds the member list. Every text or
 * member change runs setFlag(), which enables the done action only when a subject and at least one
 * member exist. Done starts a background create request under a progress dialog;
 * onCreatedGroupCallBack then invites the members on success or offers a retry on error.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.ProgressDialog;
import android.content.Intent;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUIData;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.GroupDetailsChangesListener;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.AppConstant;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.BroadCastContactAdapter;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.ContactList;
import com.milenex.rhmessenger.data.GalleryData;
import com.milenex.rhmessenger.data.SideBar;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.FragmentListener;
import com.milenex.rhmessenger.listener.manager.GroupChatListenerManager;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.EmoticonView;
import com.milenex.rhmessenger.widget.RHMEditText;
import com.milenex.rhmessenger.widget.RHMImagePhoto;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;
import java.util.List;

@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class GroupFragmentActivity extends RHMFragmentActivity implements
        FragmentListener, GroupDetailsChangesListener {
    /** Variables *******************************************************************/
    private static final Logger logger = LoggerFactory.getLogger(GroupFragmentActivity.class);
    /**
     * Progress dialog shown while a create or retry request runs; createDialog builds it, and
     * dismissDialog closes it from the worker or from the callback.
     */
    private ProgressDialog dialog;
    private EmoticonView emoView;
    /**
     * Together with isKeyboardShown, this is written only by setFlag(boolean, boolean) and then
     * applied by showOrHideEmoticon; onBackPressed reads both flags to close the panel or keyboard
     * first.
     */
    private boolean isEmoticonShown;
    private boolean isKeyboardShown;

    /******************************************************************************/
    /** UI Variables **************************************************************/
    private ImageButton emoButton;
    private RHMEditText groupText;
    private TextView groupNumber;
    private RHMTextView brSearch;
    private ImageButton brAdd;
    private ListView listview;
    private RHMImagePhoto mImagePhoto;
    private BroadCastContactAdapter brAdapter;

    /******************************************************************************/
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        // isCreate is saved under the key "isCreate" and read back by restoreData when the
        // activity is recreated.
        savedInstanceState.putBoolean("isCreate", isCreate);
        super.onSaveInstanceState(savedInstanceState);
    }

    private void restoreData(Bundle savedInstanceState) {
        isCreate = savedInstanceState.getBoolean("isCreate");

    }

    /**
     * True only when the subject is non-empty and BroadcastMessage holds at least one recipient;
     * it drives the action bar's done state and the member list visibility.
     */
    private boolean isCreate;

    @Override
    protected void onResume() {
        LoggerUtils.getInstance().writeLogDebug(logger,"onResume : GroupFragmentActivity is resumed");
        super.onResume();

        // The thumbnail is checked for both null and empty, because deleting the photo sets it to
        // "". Because this runs on every resume, a photo stored while another screen was open is
        // shown on return.
        if (BroadcastMessage.getInstance().getThumbnail() != null && BroadcastMessage.getInstance().getThumbnail().length() > 0) {
            mImagePhoto.setImageBitmap(BitmapLoader.loadBitmapThumbnailEfficient(BroadcastMessage.getInstance().getThumbnail(), BitmapHelper.LARGE_SIZE, BitmapHelper.LARGE_SIZE));
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger,"onCreate : GroupFragmentActivity is created");
        // hide keyboard automatically
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        super.onCreate(savedInstanceState);

        // Saved state exists only on recreation, so a first launch skips restoreData.
        if (savedInstanceState != null)
            restoreData(savedInstanceState);

        // create view and initiate ui
        setContentView(R.layout.ui_group);
        // This must follow setContentView, because it looks up views in the ui_group layout and
        // then wires up the whole screen.
        findViewUIId();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        // The back-press hook and the text are cleared before the field reference is dropped.
        groupText.setOnEditTextBackPressed(null);
        groupText.setText(null);
        groupText = null;

    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();

        // find id of the view
        groupText = (RHMEditText) findViewById(R.id.chat_message);
        groupNumber = (TextView) findViewById(R.id.group_number);
        brAdd = (ImageButton) findViewById(R.id.group_add);
        brSearch = (RHMTextView) findViewById(R.id.group_search);
        listview = (ListView) findViewById(R.id.group_contact_selected);
        mImagePhoto = (RHMImagePhoto) findViewById(R.id.group_img);
        emoButton = (ImageButton) findViewById(R.id.group_emoticon);
        emoView = (EmoticonView) findViewById(R.id.emoticon_view);
        // initiate and create the view
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {

        // set pre condition
        PreferenceManager.getInstance().setState(GroupFragmentActivity.class.getName());

        // assign action bar and image header
        super.initiateActionBar(R.string.action_title_create_group, R.string.action_chat_button_done, null, onRightClick);
        // The photo widget starts in edit mode with the default group drawable and no image model,
        // so no photo is attached until a crop result arrives.
        mImagePhoto.initiate(RHMImagePhoto.ImageType.Edit, DefaultDrawable.getInstance().getGroupImage(), true);
        mImagePhoto.setImageModel(null);
        mImagePhoto.setButtonText(getString(R.string.edit_profile_text), Gravity.CENTER);
        mImagePhoto.updateTextColor(getResources().getColor(android.R.color.black));

        // set emoticon
        emoView.init(getSupportFragmentManager(), groupText, true);
        emoView.updateEmoticonFragment();
        emoView.setEmoticonType(EmoticonView.TYPE_EMOTICON);
        emoView.setVisibility(View.GONE);
        // MAX_GROUP_NAME caps the subject; the same limit feeds the counter text and the
        // TextWatcher through getMaxLength.
        groupText.setMaxLength(Constant.MAX_GROUP_NAME);

        // setup item
        populateContact();
        setViewItem();
        setFlag();

    }

    /**
     * Refreshes the member header, restores any saved subject, updates the counter and attaches a
     * new adapter for the selected members.
     */
    public void setViewItem() {

        setCustomState();
        setTextSubject();
        setTextNumber();

        // Setup Adapter
        brAdapter = new BroadCastContactAdapter(this, R.layout.ui_group_info_item);
        listview.setAdapter(brAdapter);
    }

    public void setTextNumber() {
        // Shows typed count against the limit; for example, 12 characters shows "12/" followed by
        // MAX_GROUP_NAME.
        groupNumber.setText(String.format("%d/%d", groupText.getEditTextCount(), Constant.MAX_GROUP_NAME));
    }

    public void populateContact() {
        // LoadContact runs on the parallel executor through AsynctaskUtils.
        LoadContact contact = new LoadContact();
        AsynctaskUtils.executeAsyncTaskParallel(contact);

    }

    public void setTextSubject() {
        try {
            // The subject comes back from BroadcastMessage, which the add button fills before
            // leaving for the contact list. EmoticonUtils renders it so emoticons reappear; a
            // NullPointerException is only logged.
            if (BroadcastMessage.getInstance().getMessage() != null) {
                EmoticonUtils.setText(groupText, BroadcastMessage.getInstance().getMessage());
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger,"Null pointer when reload group subject",e);
        }
    }

    /**
     * when back button is pressed
     */
    @Override
    public void onBackPressed() {
        // The first back press only closes the emoticon panel or keyboard. When both are hidden,
        // it discards the draft and returns with RESULT_CANCELED if the side bar exists, or goes
        // to HomeFragmentActivity otherwise.
        if (isEmoticonShown || isKeyboardShown)
            setFlag(false, false);
        else {
            BroadcastMessage.getInstance().removeAll();
            if (SideBar.getInstance().isCreated())
                slideBack(RESULT_CANCELED);
            else {
                customSlide(HomeFragmentActivity.class, "", false);
            }
        }
    }

    @Override
    public void registerListener() {
        // Makes this activity the current group-chat listener, so group events such as the create
        // result reach the overrides below.
        GroupChatListenerManager.getInstance().setCurrentImplementation(this);
    }

    /**
     * Both flags are replaced together; for example, (false, false) hides the panel and keyboard,
     * and (true, false) shows the panel with the keyboard down.
     */
    public void setFlag(boolean isEmoticonShown, boolean isKeyboardShown) {

        this.isEmoticonShown = isEmoticonShown;
        this.isKeyboardShown = isKeyboardShown;
        showOrHideEmoticon();
    }

    public void showOrHideEmoticon() {

        // GONE rather than INVISIBLE, so the hidden panel takes no layout space; the keyboard gets
        // only a weak reference to this activity.
        emoView.setVisibility(isEmoticonShown ? View.VISIBLE : View.GONE);

        // toggle keyboard
        emoView.showKeyboard(new WeakReference<>(GroupFragmentActivity.this), isKeyboardShown);
    }

    /**
     * create the object listener
     */
    public void createListener() {
        // emoticon button is clicked
        emoButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Toggles the panel and always drops the keyboard, so the two are never shown
                // together from here.
                setFlag(!isEmoticonShown, false);
            }
        });
        // edit text is clicked
        groupText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the field switches to the keyboard and hides the panel.
                setFlag(false, true);
            }
        });
        // show keyboard in emoticon
        emoView.setEmoticonListener(new EmoticonView.EmoticonListener() {
            @Override
            public void onEmoticonKeyboardClicked() {
                // The panel's own keyboard key does the same switch as tapping the field.
                setFlag(false, true);
            }
        });
        // set photo click listener
        mImagePhoto.setOnPhotoClick(new RHMImagePhoto.OnPhotoClickListener() {

            @Override
            public void onPhotoDelete() {
                // Clears the draft photo; the empty thumbnail makes onResume skip redrawing.
                BroadcastMessage.getInstance().setImagesModel(null);
                BroadcastMessage.getInstance().setThumbnail("");
            }

            @Override
            public void onPhotoCamera() {
                // Marks the gallery as current before the external picker opens; onActivityResult
                // resets it when a result comes back.
                GalleryData.getInstance().setCurrentGallery(true);
            }

            @Override
            public void onPhotoGallery() {
                GalleryData.getInstance().setCurrentGallery(true);
            }

        });
        // add listener to subject edit text
        groupText.addTextChangedListener(new TextWatcher() {

            // preText is a snapshot of the text taken while the field is at its limit. justChange
            // blocks a fresh snapshot during the watcher's own setText call.
            private String preText;
            private boolean justChange = false;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // If the text has shrunk below the snapshot, the snapshot is stale and is dropped.
                if (preText != null) {
                    if (s.length() < preText.length()) {
                        preText = null;
                    }
                }
                // A count above max minus one means the field is full; for example, with a limit
                // of 25 and 25 characters typed, the text before this change is captured once.
                if (groupText.getEditTextCount() > groupText.getMaxLength() - 1) {
                    if (preText == null) {
                        if (!justChange) {
                            preText = groupText.getText().toString();
                        }
                    }
                }

                // justChange lasts for a single beforeTextChanged call.
                justChange = false;
            }

            @Override
            public void afterTextChanged(Editable s) {

                // If the field is still full and a snapshot exists, the text is reset to the
                // captured text, converted back to emoticon spans. justChange is set first, so the
                // nested watcher pass from setText takes no new snapshot.
                if (groupText.getEditTextCount() > groupText.getMaxLength() - 1) {
                    if (preText != null) {
                        EmoticonUIData data = EmoticonUtils.convertEmoticon(preText);

                        if (data != null) {
                            if (data.getEmoticon() != null) {
                                preText = null;
                                justChange = true;

                                groupText.setText(data.getEmoticon(), TextView.BufferType.SPANNABLE);
                            }
                        }
                    }
                }

                // Keeps the cursor at the end after every change, including the reset above.
                groupText.setSelection(groupText.getText().length());

                // show how many char typed
                setTextNumber();
                setFlag();
            }

        });
        // if add is clicked
        brAdd.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The subject is stored before leaving, so setTextSubject can restore it when this
                // screen returns.
                BroadcastMessage.getInstance().setMessage(
                        groupText.getTextEmoticon().toString());

                LoggerUtils.getInstance().writeLogDebug(logger,"createListener : add contact is clicked with no search");
                Bundle bundle = new Bundle();
                // The picker gets "message" = "multiple" and "type" = 17, and these values are
                // passed as they are.
                bundle.putString("message", "multiple");
                bundle.putInt("type", 17);
                customSlideNoSlidingMenu(ContactListFragmentActivity.class, bundle, true);
            }
        });

    }

    private final View.OnClickListener onRightClick = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // The subject is stored in BroadcastMessage first, because the worker reads it
                    // from there on its background thread.
                    BroadcastMessage.getInstance().setMessage(
                            groupText.getTextEmoticon().toString());
                    RequestCreateGroupChatWorker task = new RequestCreateGroupChatWorker(GroupFragmentActivity.this);
                    requestCreateTaskRef = new WeakReference<GroupFragmentActivity.RequestCreateGroupChatWorker>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    };

    @Override
    public void onGroupUpdateDetails(String roomJID, Boolean error) {
        // not used
    }

    @Override
    public void onGroupKickNotification(String roomJID, String roomName) {
        super.onGroupKickNotification(roomJID, roomName);
    }

    public void createDialog() {
        // A finishing activity gets no dialog. Because the dialog is not cancelable, only
        // dismissDialog closes it.
        if (GroupFragmentActivity.this != null) {
            if (!isFinishing()) {
                dialog = new ProgressDialog(GroupFragmentActivity.this);
                dialog.setMessage(getString(R.string.alert_dialog_create_group));
                dialog.setCancelable(false);
                dialog.show();
            }
        }
    }

    public void dismissDialog() {
        // Any exception from dismissing is logged and ignored.
        try {
            if (dialog != null) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,"Dialog is not in the context",e);
        }
    }

    private WeakReference<RequestCreateGroupChatWorker> requestCreateTaskRef;

    /**
     * A static class holding only a weak reference, so a running request does not keep the
     * activity alive. A false result dismisses the progress dialog in onPostExecute(); otherwise it
     * is dismissed in onCreatedGroupCallBack(), which arrives through the listener set in
     * registerListener().
     */
    private static class RequestCreateGroupChatWorker extends AsyncTask<Void, Void, Boolean> {

        private final WeakReference<GroupFragmentActivity> mActivity;

        public RequestCreateGroupChatWorker(GroupFragmentActivity activity) {
            mActivity = new WeakReference<GroupFragmentActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                GroupFragmentActivity activity = mActivity.get();
                if (activity != null) {
                    activity.createDialog();
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // True means only that the call returned without throwing; the created group arrives
            // later through onCreatedGroupCallBack.
            Boolean result = false;
            try {
                NewGroupChatManager.getInstance().requestCreateGroupChat(BroadcastMessage.getInstance().getMessage(), BroadcastMessage.getInstance().getImagesModel());
                result = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger,"Exception",e);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // Only a failed or null result closes the dialog here; on success it stays up until
            // the callback.
            if (result == null || !result) {
                GroupFragmentActivity activity = mActivity.get();
                if (activity != null) {
                    activity.dismissDialog();
                }
            }
        }
    }

    private WeakReference<RequestRetryCreateGroupChatWorker> requestRetryCreateGroupChatWorker;

    /**
     * Works like the create worker, but takes the ImagesModel from the failed callback as its
     * single parameter and calls retryCreatingGroupChat.
     */
    private static class RequestRetryCreateGroupChatWorker extends AsyncTask<ImagesModel, Void, Boolean> {

        private final WeakReference<GroupFragmentActivity> mActivity;

        public RequestRetryCreateGroupChatWorker(GroupFragmentActivity activity) {
            mActivity = new WeakReference<GroupFragmentActivity>(activity);
        }

        @Override
        protected void onPreExecute() {
            if (mActivity != null) {
                GroupFragmentActivity activity = mActivity.get();
                if (activity != null) {
                    activity.createDialog();
                }
            }
        }

        @Override
        protected Boolean doInBackground(ImagesModel... params) {
            Boolean result = false;
            try {
                // params[0] is the model passed to executeAsyncTaskParallel in the retry handler.
                ImagesModel imageModel = params[0];
                NewGroupChatManager.getInstance().retryCreatingGroupChat(imageModel);
                result = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger,"Exception",e);
                result = false;
            }

            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result == null || !result) {
                GroupFragmentActivity activity = mActivity.get();
                if (activity != null) {
                    activity.dismissDialog();
                }
            }
        }
    }

    public void resetSearch() {
        // Clears the header text that setCustomState otherwise fills with the member count.
        brSearch.setText("");
    }

    @Override
    public void onFragmentCallBack(Bundle params) {

    }

    @Override
    public void onCreatedGroupCallBack(final ImagesModel imagesModel, final Boolean isError) {
        // after group room is created
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Boolean state = isError;
                // The dialog is closed on both success and error.
                dismissDialog();
                if (!state) {
                    // On success the draft photo is cleared, so a following group starts without
                    // it.
                    BroadcastMessage.getInstance().clearThumbnail();
                    BroadcastMessage.getInstance().setImagesModel(null);
                    String jid = "";
                    // Recipient JIDs are joined with a trailing semicolon; for example, a@x and
                    // b@x give "a@x;b@x;". Null entries are skipped, and the joined string is sent
                    // as invites to the new room's JID.
                    for (ContactData data : BroadcastMessage.getInstance().getBroadCastMessageRecipient()) {
                        if (data != null) {
                            jid += data.getJid() + ";";
                        }
                    }
                    NewGroupChatManager.getInstance().requestInviteMember(imagesModel.getJid(), jid, true);
                    // Flags RHMDataChat for update after the new group exists.
                    RHMDataChat.getInstance().setUpdate(true);
                    // Shows an information dialog whose button runs the finish listener to leave
                    // this screen.
                    ResponseErrorUtils.showGlobalError(GroupFragmentActivity.this, getString(R.string.information_title),
                            getString(R.string.tips_group_create), finish);

                } else {
                    if (GroupFragmentActivity.this != null) {
                        if (!isFinishing()) {
                            // On error, a two-button toast offers cancel on the left and retry on
                            // the right, but only while the activity is not finishing.
                            final RHMToast mRetryToast = new RHMToast(GroupFragmentActivity.this, RHMToast.ToastButtonType.Double);
                            mRetryToast.setContent(getString(R.string.alert_dialog_group_failed_retry_title),
                                    getString(R.string.alert_dialog_group_failed_retry_content),
                                    getString(R.string.action_button_cancel),
                                    getString(R.string.alert_dialog_message_failed_retry));
                            mRetryToast.setDialogButtonClickListener(new DialogListener() {

                                @Override
                                public void onRightButtonClick() {
                                    LoggerUtils.getInstance().writeLogDebug(logger, "showRetryDialog : retry ");
                                    // Retry reuses the imagesModel from this callback and closes
                                    // the toast after starting.
                                    RequestRetryCreateGroupChatWorker task = new RequestRetryCreateGroupChatWorker(GroupFragmentActivity.this);
                                    requestRetryCreateGroupChatWorker = new WeakReference<GroupFragmentActivity.RequestRetryCreateGroupChatWorker>(task);
                                    AsynctaskUtils.executeAsyncTaskParallel(task, imagesModel);

                                    dismissAlertDialog(mRetryToast);

                                }

                                @Override
                                public void onLeftButtonClick() {
                                    LoggerUtils.getInstance().writeLogDebug(logger,"showRetryDialog : cancel ");

                                    // Cancel only closes the toast; the draft stays so the user
                                    // can press done again.
                                    dismissAlertDialog(mRetryToast);

                                }
                            });
                            dismissAlertDialog(mRetryToast);
                            mRetryToast.show();
                        }
                    }
                }
            }
        });
    }

    private final View.OnClickListener finish = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Same exit route as back, but reports RESULT_OK to the previous screen.
            if (SideBar.getInstance().isCreated())
                slideBack(RESULT_OK);
            else {
                customSlide(HomeFragmentActivity.class, "", false);
            }
        }
    };


    @Override
    public void onDeleteThread(Bundle params) {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger,"onDeleteThread : group contact delete is clicked");
            // Removes the recipient whose JID is under the key "jid", refreshes the list and
            // recomputes the create state; a NullPointerException is only logged.
            BroadcastMessage.getInstance().removeItem(params.getString("jid"));
            brAdapter.notifyDataSetChanged();
            setFlag();
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger,"Null Pointer exception",e);
        }
    }


    public void setCustomState() {
        // The header reads the member label plus the count; for example, 3 members give " (3/"
        // followed by MAX_GROUP_PARTICIPANTS and ")".
        int count = BroadcastMessage.getInstance().getCount();

        brSearch.setVisibility(View.VISIBLE);
        brSearch.setText(getResources().getString(R.string.chat_group_member) + String.format(" (%d/%d)", count, Constant.MAX_GROUP_PARTICIPANTS));


    }

    public void setFlag() {

        // For example, subject "Team" with 2 members gives true; an empty subject or zero members
        // gives false.
        if (groupText.getText().toString().length() > 0) {
            if (BroadcastMessage.getInstance().getCount() > 0)
                isCreate = true;
            else
                isCreate = false;
        } else
            isCreate = false;

        changeState();
    }

    public void changeState() {

        setCustomState();
        // The list is visible whenever there is at least one member and INVISIBLE (still taking
        // space) when there are none. isCreate alone decides the done button.
        if (isCreate) {
            listview.setVisibility(View.VISIBLE);
        } else {
            if (BroadcastMessage.getInstance().getCount() > 0) {
                listview.setVisibility(View.VISIBLE);
            } else
                listview.setVisibility(View.INVISIBLE);
        }
        super.updateActionBar(isCreate);

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The gallery flag is reset on every result, including cancelled ones.
        GalleryData.getInstance().setCurrentGallery(false);

        if (resultCode != RESULT_OK)
            return;

        // Only successful results with request codes 100, 102, 103 or 113 reach the photo widget.
        if (requestCode != 102
                && requestCode != 103
                && requestCode != 113
                && requestCode != 100)
            return;

        try {
            if (mImagePhoto != null) {
                // The widget handles the result under the name "temp_group" and the flag is set
                // back to true; only the CROP_CONSTANT result copies the model and thumbnail into
                // BroadcastMessage and clears the flag.
                mImagePhoto.onActivityResult(requestCode, resultCode, data, "temp_group", GroupFragmentActivity.this);
                GalleryData.getInstance().setCurrentGallery(true);

                if (requestCode == AppConstant.CROP_CONSTANT) {
                    ImagesModel model = mImagePhoto.getImageModel();

                    BroadcastMessage.getInstance().setThumbnail(model.getThumbnail());
                    BroadcastMessage.getInstance().setImagesModel(model);

                    GalleryData.getInstance().setCurrentGallery(false);
                }
            }
        } catch (Exception e) {
            // Any exception here is logged without its stack trace.
            LoggerUtils.getInstance().writeLogError(logger,"Exception null");
        }
    }

    /**
     * Inner task that rebuilds ContactList from the account's users: it clears the draft
     * attachment and the list, adds one ContactData per user, then copies the list to its clone.
     * It returns false when a NullPointerException or SQLException stops it, which can leave the
     * list partly filled.
     */
    private class LoadContact extends AsyncTask<Void, Void, Boolean> {


        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                BroadcastMessage.getInstance().removeAttachment();
                ContactList.getInstance().removeAll();

                List<User> listUser = UserRepository.getInstance().getUsersByAccountID();

                for (User item : listUser) {
                    // Only name, JID, status and image come from the user; the other constructor
                    // arguments are fixed values ("0", true, "", "", 0).
                    ContactList.getInstance().addContact(
                            new ContactData(item.getName(),
                                    item.getUserJID(), "0", true, item
                                    .getStatus(), item.getImage(), "", "", 0));
                }

                // copy all original to clone
                ContactList.getInstance().copyClone();

                return true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger,"Null Pointer",e);
                return false;
            } catch (SQLException e) {
                LoggerUtils.getInstance().writeLogError(logger,"Failed in querying database",e);
                return false;
            }

        }

    }

    @Override
    public void onGroupStateUpdate(String groupJID) {

    }
}
