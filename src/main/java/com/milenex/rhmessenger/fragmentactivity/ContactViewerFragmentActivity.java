/*
 * Shows the details of one contact named by the intent extra "message", which holds a jid, a row
 * label type and a phone-book contact ID separated by '?'. onCreate registers the activity for
 * presence, network and profile-picture callbacks, reads the extra through findViewUIId and
 * setPreCondition, then setListViewItem draws a quick placeholder and starts LoadData. LoadData
 * gathers the phone-book entry, user data and a cached photo off the UI thread, and its
 * onPostExecute sets the photo and calls setContact. setContact shows either a message button with
 * status, media and channel rows (jid in the default domain) or an invite button. Later status
 * updates refresh the status row and set the result that onBackPressed returns.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.RequestStatusUser;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ImagesList;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.listener.NetworkChangesListener;
import com.milenex.inphochat.listener.PresenceListener;
import com.milenex.inphochat.listener.ProfilePictureChangeListener;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Email;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.inphochat.utils.ImageViewerUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerFragmentActivity.ImageViewerContent;
import com.milenex.rhmessenger.fragmentactivity.ImageViewerFragmentActivity.ImageViewerType;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.listener.manager.ProfilePictureChangeListenerManager;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChatThreadUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageURILoader;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMCircleImageView;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.contact.ContactViewRow;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.List;

/**
 * Activity for displaying a RHM contact details
 */
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ContactViewerFragmentActivity extends RHMFragmentActivity implements PresenceListener, NetworkChangesListener, ProfilePictureChangeListener {

    /**
     * Static so that the static PopulateImageListTask can log through it too.
     */
    private static final Logger logger = LoggerFactory.getLogger(ContactViewerFragmentActivity.class);

    private TextView contactEdit, contactCompany, contactName;
    private RHMCircleImageView contactImg;
    /**
     * Each row starts hidden in setPreCondition and becomes visible only when its update method
     * runs.
     */
    private ContactViewRow mRowMobile;
    private ContactViewRow mRowStatus;
    private ContactViewRow mRowChannel;
    private ContactViewRow mRowEmail, mRowMedia;

    /**
     * jid and type come from the intent extra; status keeps the last status string from
     * onStatusUpdateChanged, whichever user it was for.
     */
    private String type = "", jid = "", status;
    /**
     * Third segment of the extra; LoadData uses it for phone-book lookups and parses it as an int.
     */
    private String contactID = "";

    private Button actionLabelInvite;
    private Button actionLabelMessage;
    /**
     * True only when jid contains the default_domain string; it chooses between the message and
     * invite layouts and gates the status requests.
     */
    private boolean isRegister;
    /**
     * Stays RESULT_CANCELED until a status update arrives; onBackPressed hands it to slideBack.
     */
    private int result = RESULT_CANCELED;

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : ContactViewerFragmentActivity is created");
        // All three listeners are registered before the layout exists. Callbacks that arrive early
        // find jid still at its initial empty value and do not match it.
        PresenceListenerManager.getInstance().setCurrentImplementation(this);
        NetworkManager.getInstance().setNetworkChangesListener(this);
        ProfilePictureChangeListenerManager.getInstance().setCurrentImplementation(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_contact_viewer);
        // findViewUIId also parses the intent, so jid, type, contactID and isRegister are set
        // before setListViewItem and before the status request below.
        findViewUIId();
        setListViewItem();
        // Only registered contacts get a status request; the reply comes back through
        // onStatusUpdateChanged.
        if (jid != null && jid.length() > 0 && isRegister) {
            RequestStatusUser.getInstance().gettingUserStatus(jid);
        }
    }

    @Override
    public void findViewUIId() {
        super.findViewUIId();
        contactEdit = (TextView) findViewById(R.id.contact_edit);
        contactImg = (RHMCircleImageView) findViewById(R.id.contact_img);
        contactName = (TextView) findViewById(R.id.contact_name);
        contactCompany = (TextView) findViewById(R.id.contact_company);
        actionLabelInvite = (Button) findViewById(R.id.action_label_invite);
        actionLabelMessage = (Button) findViewById(R.id.action_label_message);
        mRowMobile = (ContactViewRow) findViewById(R.id.contact_list_mobile);
        mRowStatus = (ContactViewRow) findViewById(R.id.contact_list_status);
        mRowChannel = (ContactViewRow) findViewById(R.id.contact_list_channel);
        mRowEmail = (ContactViewRow) findViewById(R.id.contact_list_email);
        mRowMedia = (ContactViewRow) findViewById(R.id.contact_list_media);
        // Must run after every lookup above, because it hides those views and reads the intent
        // that later steps depend on.
        setPreCondition();
        createListener();
    }

    public void setPreCondition() {
        super.initiateActionBar(R.string.action_title_contact_info, 0, null, null);
        // Everything starts hidden; setContact and the update methods reveal only what applies to
        // this contact.
        contactEdit.setVisibility(View.INVISIBLE);
        actionLabelInvite.setVisibility(View.GONE);
        actionLabelMessage.setVisibility(View.GONE);
        mRowMobile.setVisibility(View.GONE);
        mRowStatus.setVisibility(View.GONE);
        mRowChannel.setVisibility(View.GONE);
        mRowEmail.setVisibility(View.GONE);
        mRowMedia.setVisibility(View.GONE);
        try {
            // Example: "123@host?Home?42" gives jid "123@host", type "Home" and contactID "42". A
            // missing extra makes split throw NullPointerException. A string with fewer segments
            // throws inside the try after jid and isRegister are already set, so type and
            // contactID stay "".
            String[] resultSplit = getIntent().getStringExtra("message").split("\\?");
            jid = resultSplit[0];
            // A plain substring test, so the domain may appear anywhere in the jid.
            if (jid.contains(getString(R.string.default_domain)))
                isRegister = true;
            type = resultSplit[1];
            contactID = resultSplit[2];
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in intent", e);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error at ContactViewerFragment ", e);
        }
    }

    @Override
    public void onBackPressed() {
        // Clears the shared image list filled by PopulateImageListTask before leaving. result
        // becomes RESULT_OK once any status update has arrived.
        ImagesList.getInstance().deleteCache();
        slideBack(result);
    }

    public void createListener() {
        // The name sent to the chat screen is whatever text setContact last put in contactName.
        actionLabelMessage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Bundle bundle = new Bundle();
                bundle.putString("jid", jid);
                bundle.putString("name", contactName.getText().toString());
                customSlide(ChattingFragmentActivity.class, bundle, true);
            }
        });
        actionLabelInvite.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The SMS invite goes to the user ID part of the jid, not to a number from the
                // phone book.
                String number = XMPPClientConnection.getInstance().getUserIDfromJID(jid);
                startActivity(ContactUtils.getInstance().SmsUser(ContactViewerFragmentActivity.this, number));
            }
        });
    }

    public void setListViewItem() {
        // Only users of type others get an immediate placeholder built from the jid. LoadData
        // always runs afterwards and fills the screen again through setContact.
        User user = UserRepository.getInstance().getUserByJID(jid);
        if (user != null) {
            ContactData contactData = new ContactData();
            if (user.getType().equals(User.UserType.others)) {
                contactData.setJid(jid);
                contactData.setName(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
                contactData.setNumber(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
                contactData.setRegistered(true);
                contactData.setType(type);
                setContact(contactData);
            }

        }
        // doInBackground reads the activity fields (jid, contactID, isRegister, type) rather than
        // this parameter.
        AsynctaskUtils.executeAsyncTaskParallel(new LoadData(), new String[]{jid});
    }

    /**
     * Runs on the UI thread from setListViewItem and from LoadData.onPostExecute. A null name
     * hides the name view; an empty name falls back to the user ID taken from the number.
     */
    public void setContact(ContactData contactData) {
        if (contactData != null) {
            if (contactData.getName() != null) {
                if (contactData.getName().length() > 0)
                    contactName.setText(contactData.getName());
                else
                    contactName.setText(XMPPClientConnection.getInstance().getUserIDfromJID(contactData.getNumber()));
            } else {
                contactName.setVisibility(View.INVISIBLE);
            }
            if (contactData.getCompany() != null) {
                if (contactData.getCompany().length() > 0)
                    contactCompany.setText(contactData.getCompany());
                else {
                    contactCompany.setVisibility(View.INVISIBLE);
                }
            } else {
                contactCompany.setVisibility(View.INVISIBLE);
            }
            // Each call in the registered branch starts new media and channel tasks. A user of
            // type others who is registered passes through here twice, once from the placeholder
            // and once from LoadData.
            if (isRegister) {
                actionLabelInvite.setVisibility(View.GONE);
                actionLabelMessage.setVisibility(View.VISIBLE);
                actionLabelMessage.setText(getString(R.string.contact_send_message) + contactData.getName());
                updateMobile(contactData.getNumber());
                updateStatus(contactData.getStatus());
                updateEmail(contactData.getEmail());
                requestMedia(jid);
                requestChannel(jid);
            } else {
                actionLabelInvite.setVisibility(View.VISIBLE);
                actionLabelMessage.setVisibility(View.GONE);
                actionLabelInvite.setText(getString(R.string.contact_invite_message) + contactData.getName() + getString(R.string.contact_invite_message_content));
                updateMobile(contactData.getNumber());
                updateEmail(contactData.getEmail());
            }
        }
    }

    /**
     * Starts the worker from the UI thread whatever thread calls this; updateManagedChannel is the
     * method here that displays a channel list.
     */
    private void requestChannel(final String jid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelTask1.RequestManagedChannelWorker task = new ChannelTask1.RequestManagedChannelWorker(ContactViewerFragmentActivity.this, jid);
                AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
            }
        });
    }

    /**
     * The task keeps only a weak reference to the activity; its result reaches the screen through
     * updateMediaCount.
     */
    private void requestMedia(final String jid) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                PopulateImageListTask task = new PopulateImageListTask(ContactViewerFragmentActivity.this, jid);
                AsynctaskUtils.executeAsyncTaskParallel(task, new String[0]);
            }
        });
    }

    /**
     * Public and safe to call from a background thread, because the view work is posted to the UI
     * thread. Channel text is linkified as web URLs.
     */
    public void updateManagedChannel(final List<ChannelData> channelList) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRowChannel != null) {
                    mRowChannel.initiateContent(getString(R.string.contact_list_channel), channelList);
                    mRowChannel.enableLink(Linkify.WEB_URLS);
                    mRowChannel.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateEmail(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRowEmail != null) {
                    // The email string from LoadData ends with blank lines after each address, and
                    // trim removes the trailing ones; a null value passes through unchanged.
                    mRowEmail.initiateContent(getString(R.string.contact_list_email), (content != null) ? content.trim() : content, null, false);
                    mRowEmail.enableLink(Linkify.EMAIL_ADDRESSES);
                    mRowEmail.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateStatus(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRowStatus != null) {
                    mRowStatus.initiateContent(getString(R.string.contact_list_status), content, null, false);
                    // Used both by setContact and by presence updates, so the row is
                    // re-initialised each time.
                    mRowStatus.enableLink(Linkify.ALL);
                    mRowStatus.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    private void updateMobile(final String content) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                if (mRowMobile != null) {
                    // The label is the type segment from the intent when it is non-empty,
                    // otherwise the default mobile label.
                    mRowMobile.initiateContent(type != null && type.length() > 0 ? type : getString(R.string.contact_list_mobile), content, new OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                            // Skips the call dialog when the activity is finishing, since its
                            // window may already be gone.
                            if ((ContactViewerFragmentActivity.this != null) && !ContactViewerFragmentActivity.this.isFinishing()) {
                                // Asks for confirmation first; the listener passed last starts the
                                // call intent for the displayed number.
                                ErrorMessage callDialog = new ErrorMessage(ContactViewerFragmentActivity.this, getString(R.string.alert_dialog_call_title), content, true,
                                        RHMToast.ToastButtonType.Double, getString(R.string.alert_dialog_no), getString(R.string.alert_dialog_yes), null, new OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        startActivity(ContactUtils.getInstance().callUser(content));
                                    }
                                });
                                callDialog.show();
                            }
                        }
                    }, false);
                    mRowMobile.enableLink(Linkify.PHONE_NUMBERS);
                    mRowMobile.setVisibility(View.VISIBLE);
                }
            }
        });
    }

    /**
     * The enums travel as ordinals, so the viewer must map them back in the same order, and
     * reordering those constants changes what is opened.
     */
    public void onImageClick(final ImageViewerFragmentActivity.ImageViewerType type, final String detail, final ImageViewerContent content) {
        Intent intent = new Intent(this, ImageViewerFragmentActivity.class);
        intent.putExtra("imageviewertype", type.ordinal());
        intent.putExtra("imagedetail", detail);
        intent.putExtra("imageviewercontent", content.ordinal());
        startActivity(intent);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    /**
     * Builds a bundle of the row type and its display text, using the not-available string
     * whenever no usable text exists.
     */
    public Bundle populate(ContactData contact, String type, String contactType) {
        Bundle bundle = new Bundle();
        bundle.putString("type", type);

        String text;

        // Case-insensitive, so "Mobile" and "mobile" choose the same branch.
        if (type.equalsIgnoreCase("mobile")) {
            text = contact.getNumber();
        } else if (type.equalsIgnoreCase("status")) {
            text = contact.getStatus();
        } else if (type.equalsIgnoreCase("email")) {
            text = contact.getEmail();
        } else if (type.equalsIgnoreCase("channel")) {
            text = "";
        } else {
            text = getString(R.string.contact_not_available);
        }

        // Examples: "channel" always sets text to "", which becomes the not-available string two
        // checks below. A registered contact with status "" shows "Available", and an unregistered
        // one shows the not-available string.
        if (text == null) {
            text = getString(R.string.contact_not_available);
        } else if (text.length() == 0 && type.equalsIgnoreCase("status")) {
            if (contact.isRegistered())
                text = "Available";
            else {
                text = getString(R.string.contact_not_available);
            }
        } else if (text.length() == 0) {
            text = getString(R.string.contact_not_available);
        }
        bundle.putString("text", text);
        return bundle;
    }

    @Override
    public void onStatusUpdateChanged(final Bundle params) {
        super.onStatusUpdateChanged(params);
        // Any status update marks the result as RESULT_OK for slideBack, even one for a different
        // user.
        result = RESULT_OK;
        final String from = params.getString("from");
        // Stored before the sender check, so the field can hold another user's status.
        status = params.getString("status");
        if (from != null && jid != null) {
            if (jid.equalsIgnoreCase(XMPPClientConnection.getInstance().getJIDofUserID(from))) {
                updateStatus(status);
            }
        }
    }

    @Override
    public void onNetworkChanges(Boolean isConnected) {
        // The status is asked for again on every change, whether isConnected is true or false, as
        // long as the contact is registered.
        if (jid != null && jid.length() > 0 && isRegister) {
            RequestStatusUser.getInstance().gettingUserStatus(jid);
        }
    }

    @Override
    public void onProfileChange(final String fullJID) {
        // Only a change for this exact jid, ignoring case, reloads the avatar.
        if (jid != null && fullJID.equalsIgnoreCase(jid)) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Reloads the low-resolution avatar with the default image as fallback, then
                    // wires the click to the full-size viewer for this jid.
                    ChatThreadUtils.getImageUserBitmapLow(ContactViewerFragmentActivity.this, fullJID, contactImg, DefaultDrawable.getInstance().getSingleImage());
                    contactImg.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            onImageClick(ImageViewerType.XMPP, fullJID, ImageViewerContent.UserImage);
                        }
                    });
                }
            });
        }
    }

    /**
     * Left empty; a successful picture change is not shown on this screen.
     */
    @Override
    public void onProfileChangedSuccess(boolean isError, String path, Bitmap bitmap, String name) {

    }

    /**
     * Inner class, so it reads and writes the activity's jid, contactID, isRegister and type.
     * Everything it collects is applied on the UI thread in onPostExecute.
     */
    class LoadData extends AsyncTask<String, Integer, Boolean> {

        private Contact contact;
        private ContactData contactData = new ContactData();
        private Uri uri;
        private Bitmap image;
        /**
         * Starts empty and collects unique addresses, each followed by two newlines.
         */
        private String email = "";

        @Override
        protected Boolean doInBackground(String... params) {
            boolean isSuccess;
            try {
                // Clears an image from the shared ImagesList before this contact is loaded.
                ImagesList.getInstance().removeImage();
                // If no contact is found, the first call on it throws NullPointerException, and
                // the catch returns false so nothing more is shown.
                contact = ShareContact.getInstance().getContactData(contactID);
                // Keys equal values, so the map works as a set of addresses already seen. Example:
                // a, b, a gives "a\n\nb\n\n".
                HashMap<String, String> emailHashMap = new HashMap<>();
                if (contact.getEmail() != null) {
                    for (Email emailItem : contact.getEmail()) {
                        if (emailItem.getAddress() != null && !emailHashMap.containsValue(emailItem.getAddress())) {
                            emailHashMap.put(emailItem.getAddress(), emailItem.getAddress());
                            email += emailItem.getAddress();
                            for (int i = 0; i < 2; i++) {
                                email += "\n";
                            }
                        }
                    }
                    email.trim();
                }
                if (isRegister) {
                    // A registered jid missing from the repository makes user null and ends in the
                    // same false result. The name is taken in order from the repository name, the
                    // phone-book display name, then the user ID.
                    User user = UserRepository.getInstance().getUserByJID(jid);
                    // Registered photos are cached under the jid, unregistered ones under the
                    // photo URI string.
                    image = BitmapCache.getInstance().getBitmapFromMemCache(jid);
                    contactData.setJid(jid);
                    contactData.setStatus(user.getStatus());
                    contactData.setStatusParse(EmoticonUtils.populateEmoticon(null, null, user.getStatus()));
                    // Reassigns jid to the value set just above, so it does not change.
                    jid = contactData.getJid();
                    if (user.getName() != null && user.getName().length() > 0)
                        contactData.setName(user.getName());
                    else if (contact.getDisplayName() != null)
                        contactData.setName(contact.getDisplayName());
                    else
                        contactData.setName(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
                } else {
                    // Unregistered contacts take their photo from the phone book, and uri may be
                    // null when there is none.
                    uri = ShareContact.getInstance().getPhotoURi("" + contactID);
                    if (uri != null)
                        image = BitmapCache.getInstance().getBitmapFromMemCache(uri.toString());
                    if (contact.getDisplayName() != null)
                        contactData.setName(contact.getDisplayName());
                    else
                        contactData.setName(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
                }
                if (contact.getOrganization() != null)
                    contactData.setCompany(contact.getOrganization().getOrganization());
                contactData.setType(type);
                // In both branches the number comes from the jid, not from the phone-book entry.
                contactData.setNumber(XMPPClientConnection.getInstance().getUserIDfromJID(jid));
                contactData.setRegistered(isRegister);
                contactData.setEmail(email);
                // contactID must be numeric here, because this catch handles only
                // NullPointerException.
                contactData.setId(Integer.parseInt(contactID));
                isSuccess = true;
            } catch (NullPointerException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Null pointer in getting rhmcontact", e);
                isSuccess = false;
            }
            // On false, the screen keeps only what setListViewItem drew.
            return isSuccess;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            if (result) {
                // When a cached bitmap was found, it is read again from the cache under the same
                // key (jid or URI) before being set, and a click opens the matching viewer.
                if (image != null) {
                    if (isRegister) {
                        image = BitmapCache.getInstance().getBitmapFromMemCache(contactData.getJid());
                        contactImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImageClick(ImageViewerType.XMPP, contactData.getJid(), ImageViewerContent.UserImage);
                            }
                        });
                    } else {
                        image = BitmapCache.getInstance().getBitmapFromMemCache(uri.toString());
                        contactImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImageClick(ImageViewerType.Uri, uri.toString(), ImageViewerContent.ContactImage);
                            }
                        });
                    }
                    contactImg.setImageBitmap(image);
                } else {
                    // With no cached bitmap, registered contacts load the low-resolution avatar
                    // asynchronously. Unregistered ones load from the URI, or get the default
                    // drawable and no click handler when there is no URI.
                    if (isRegister) {
                        ChatThreadUtils.getImageUserBitmapLow(ContactViewerFragmentActivity.this, contactData.getJid(), contactImg, DefaultDrawable.getInstance().getSingleImage());
                        contactImg.setOnClickListener(new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                onImageClick(ImageViewerType.XMPP, contactData.getJid(), ImageViewerContent.UserImage);
                            }
                        });
                    } else {
                        if (uri == null)
                            contactImg.setImageDrawable(DefaultDrawable.getInstance().getSingleImage());
                        else {
                            ImageURILoader.getInstance().loadImage(uri, contactImg, DefaultDrawable.getInstance().getSingleImage());
                            contactImg.setOnClickListener(new OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    onImageClick(ImageViewerType.Uri, uri.toString(), ImageViewerContent.ContactImage);
                                }
                            });
                        }
                    }

                }
                // Called only on success, after the photo is handled, so name, buttons and rows
                // reflect the background data.
                setContact(contactData);
            }
        }
    }

    /**
     * Static, with a weak reference, so a running task does not keep the activity alive; if the
     * activity is gone, the result is dropped.
     */
    private static class PopulateImageListTask extends AsyncTask<String, Void, Boolean> {

        private final WeakReference<ContactViewerFragmentActivity> activityRef;
        private final String jid;

        public PopulateImageListTask(final ContactViewerFragmentActivity activity, final String jid) {
            activityRef = new WeakReference<>(activity);
            this.jid = jid;
        }

        @Override
        protected Boolean doInBackground(String... params) {
            boolean result;
            try {
                // Fills the shared ImagesList for this jid; updateMediaCount then reads its count.
                ImageViewerUtils.getInstance().setImagesLIst(jid);
                result = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception set image list", e);
                result = false;
            }
            return result;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // The count is shown only when loading succeeded and the activity still exists.
            if (result && activityRef != null && activityRef.get() != null) {
                activityRef.get().updateMediaCount();
            }
        }
    }

    /**
     * Reads the count from the shared ImagesList. A count of 0 or less hides the row. Example: 5
     * shows "5", and a tap opens the image list for jid with MEDIA_REQUEST as the request code.
     */
    private void updateMediaCount() {
        if (mRowMedia != null) {
            final int count = ImagesList.getInstance().getCount();
            if (count <= 0) {
                mRowMedia.setVisibility(View.GONE);
            } else {
                mRowMedia.initiateContent(getString(R.string.contact_list_media), Integer.toString(count), (count > 0) ? new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        IntentUtils.justSlide(ContactViewerFragmentActivity.this, ImageViewerListFragmentActivity.class, jid, true, Constant.MEDIA_REQUEST);
                    }
                } : null, true);
                mRowMedia.setVisibility(View.VISIBLE);
            }
        }
    }

}
