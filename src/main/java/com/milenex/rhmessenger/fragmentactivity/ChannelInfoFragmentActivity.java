/*
 * Runs the screen that either creates a new channel or shows and edits an existing one; an
 * "isInfo" extra in the launching intent picks the mode. Setup runs onCreate, then findViewUIId,
 * then setPreCondition and createListener: the rows get their labels, defaults are loaded and the
 * rows visible to the current role are applied. In edit mode a background task is started for the
 * channel id, and the public updateChannelInfo fills the rows and sets currentChannel and myRole.
 * Rows open input, listing and selection screens whose results come back through onActivityResult
 * and are written into both the row and currentChannel. The Done button validates the rows, copies
 * them into currentChannel and starts a create or update task that carries the two image models.
 * The upload flags, set in updateImageModel and cleared by upload-finish callbacks, decide when
 * the no-upload update task runs.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.model.ChannelMandatory;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.adapter.PopUpAdapter;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.GalleryData;
import com.milenex.rhmessenger.data.SelectionData;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.listener.IRHMFileSharing;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.listener.manager.PresenceListenerManager;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.PopUpData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.handler.FileSharingHandler;
import com.milenex.rhmessenger.widget.RHMChannelSettingRowView;
import com.milenex.rhmessenger.widget.RHMImagePhoto;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Implements IRHMFileSharing, and registerListener passes this activity to FileSharingHandler, so
 * upload progress and upload-finish events come back through the callbacks at the end of the
 * class. Most of the state below is set on the UI thread. The notification toggle's repository
 * write is the one step that runs on its own thread.
 */
@SuppressLint("DefaultLocale")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelInfoFragmentActivity extends RHMFragmentActivity implements IRHMFileSharing
{
    private static final Logger logger = LoggerFactory.getLogger(ChannelInfoFragmentActivity.class);
    /**
     * Request code for InputFragmentActivity, which is started through justSlide in onRowClicked.
     * onActivityResult reads "activityType" and "activityResult" from the returned extras under
     * this code. Its value 2 is the same as REQUEST_LISTING, so a RESULT_OK from a listing screen
     * is routed to the same input branch. That branch acts only when the returned extras contain
     * "activityType".
     */
    public static final int REQUEST_INPUT = 2;

    /**
     * Request codes passed to startActivityForResult. onActivityResult tests only REQUEST_CATEGORY
     * and the value of REQUEST_INPUT by name. Any other code that returns RESULT_OK is handed to
     * setCropedImage, and a RESULT_GRANT_OWNERSHIP result is passed straight back to the caller
     * whatever the code.
     */
    private static final int REQUEST_CATEGORY = 0;
    private static final int REQUEST_PENDING = 1;
    private static final int REQUEST_LISTING = 2;
    private static final int REQUEST_OWNER = 3;
    private static final int REQUEST_REVIEW = 4;

    /**
     * Bundle keys under which the two upload-finished flags survive the activity being recreated.
     */
    private static final String TAG_UPLOAD_IMAGE = "channelImage";
    private static final String TAG_UPLOAD_COVER = "coverImage";

    /**
     * The channel photo and cover widgets. updateImageModel tags them "image_photo" and
     * "cover_photo", and checkUpload compares an upload's tag against those tags to learn which
     * upload finished.
     */
    private RHMImagePhoto mImagePhotos;
    private RHMImagePhoto mImageCovers;
    /**
     * Setting rows. setPreCondition gives each one a label and a mode number, and grantViewAccess
     * and grantChannelTypeAccess later change their visibility and accessibility by role and
     * channel type.
     */
    private RHMChannelSettingRowView mSetKey;
    private RHMChannelSettingRowView mSetName;
    private RHMChannelSettingRowView mSetPhone;
    private RHMChannelSettingRowView mSetDesc;
    private RHMChannelSettingRowView mSetShortDesc;
    private RHMChannelSettingRowView mSetLoc;
    /**
     * Subscriber count text. It stays hidden until updateChannelInfo receives a channel with a
     * non-null subscriber number.
     */
    private RHMTextView mChannelSubscriber;
    private RHMChannelSettingRowView mSetTwoWays;
    private RHMChannelSettingRowView mSetType;
    private RHMChannelSettingRowView mSetApproval;
    private RHMChannelSettingRowView mSetBlock;
    private RHMChannelSettingRowView mSetAdmin;
    private RHMChannelSettingRowView mSetPending;
    private RHMChannelSettingRowView mSetReview;
    private RHMChannelSettingRowView mSetNotification;
    private RHMChannelSettingRowView mSetCategory;
    private RHMChannelSettingRowView mSetOwnership;
    private RHMChannelSettingRowView mSetSubscribers;

    /**
     * The one progress dialog this screen shows. showProgressDialog dismisses any earlier dialog
     * before it creates a new one, and onChannelUpdateCallback dismisses it when a create or
     * update result arrives.
     */
    private ProgressDialog dialog;

    /**
     * The channel being edited. In create mode it stays null until Done passes validation and
     * requestCreateChannel builds a new Channel. In edit mode updateChannelInfo sets it. The row
     * listeners and result handlers check it for null, but requestUpdateChannel, the ownership
     * handlers and checkUpload use it directly.
     */
    private Channel currentChannel;
    /**
     * The user's role in the channel. A null role makes grantViewAccess apply the create layout,
     * and null is what it holds until updateChannelInfo runs.
     */
    private Channel.Role myRole = null;
    /**
     * True whenever the launching intent has an "isInfo" extra, whatever value that extra holds.
     */
    private boolean isInfo;
    /**
     * Channel id from the intent extras, kept as a string. loadData and the review row parse it
     * with Integer.parseInt, so those paths need a decimal string such as "42".
     */
    private String channelID;
    /**
     * Becomes true only when a Channel_Key result arrives in onActivityResult.
     * requestCreateChannel refuses to submit while it is false, and requestUpdateChannel does not
     * check it.
     */
    private boolean isChannelKeyAvailable;

    private String availableKey;



    /**
     * Weak references to the most recently started tasks, so the activity holds a handle to each
     * task without keeping it reachable.
     */
    private WeakReference<ChannelTask1.RequestChannelInfo> requestChannelInfoRef;
    private WeakReference<ChannelTask1.RequestCreateChannelWorker> requestCreateRef;
    private WeakReference<ChannelTask1.RequestUpdateChannel> requestUpdateRef;
    private WeakReference<ChannelTask1.RequestChannelKey> requestChannelKeyRef;


    public enum ChannelKeyStatus
    {
        CHANNEL_KEY_PROGRESS, CHANNEL_KEY_AVAILABLE, CHANNEL_KEY_EXISTED, CHANNEL_KEY_DISMISS
    }

    /**
     * True means no upload is pending for that image. updateImageModel sets a flag to false when
     * its widget has an image model, checkUpload sets it back to true on the matching finish, and
     * updateUploadFinish starts the final save once both are true.
     */
    private boolean isChannelImageUploadFinish = true;
    private boolean isChannelImageCoverFinish = true;

    /**
     * Writes both flags before calling super, so a recreated activity still knows which uploads it
     * is waiting for.
     */
    @Override
    public void onSaveInstanceState(Bundle savedInstanceState)
    {
        savedInstanceState.putBoolean(TAG_UPLOAD_IMAGE, isChannelImageUploadFinish);
        savedInstanceState.putBoolean(TAG_UPLOAD_COVER, isChannelImageCoverFinish);
        super.onSaveInstanceState(savedInstanceState);
    }

    /**
     * Each key is read only if present and defaults to true. onCreate calls this method itself and
     * the framework calls it again after onStart, and both calls read the same saved values.
     */
    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState)
    {
        super.onRestoreInstanceState(savedInstanceState);
        if (savedInstanceState != null)
        {
            if (savedInstanceState.containsKey(TAG_UPLOAD_IMAGE))
                isChannelImageUploadFinish = savedInstanceState.getBoolean(TAG_UPLOAD_IMAGE, true);
            if (savedInstanceState.containsKey(TAG_UPLOAD_COVER))
                isChannelImageCoverFinish = savedInstanceState.getBoolean(TAG_UPLOAD_COVER, true);
        }
    }

    /**
     * The order matters. setContentView has to come before findViewUIId, which looks up the rows
     * and then reads the intent and loads data through setPreCondition. The presence listener is
     * set before super.onCreate.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        LoggerUtils.getInstance().writeLogDebug(logger, "onCreate : ContactViewerFragmentActivity is created");
        PresenceListenerManager.getInstance().setCurrentImplementation(this);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.ui_channel_info);

        if (savedInstanceState != null)
        {
            onRestoreInstanceState(savedInstanceState);
        }

        findViewUIId();

        // Clears the shared selection singleton, so the category screen does not start from a
        // selection left by an earlier screen.
        SelectionData.getInstance().clear();
    }

    /**
     * Runs again each time the screen returns to the front, making this activity the current
     * receiver of channel messages and file-sharing events.
     */
    @Override
    protected void onResume()
    {
        super.onResume();
        registerListener();
    }

    @Override
    public void findViewUIId()
    {
        // Every row has to be bound before setPreCondition runs, because setPreCondition calls
        // initiateContent on each row and reaches grantViewAccess. createListener comes last so it
        // attaches listeners to views that are already bound.
        super.findViewUIId();

        mImagePhotos = (RHMImagePhoto) findViewById(R.id.rhmImagePhoto);
        mImageCovers = (RHMImagePhoto) findViewById(R.id.channel_cover);
        mSetKey = (RHMChannelSettingRowView) findViewById(R.id.channel_key);
        mSetName = (RHMChannelSettingRowView) findViewById(R.id.channel_name);
        mSetPhone = (RHMChannelSettingRowView) findViewById(R.id.channel_phone);
        mSetDesc = (RHMChannelSettingRowView) findViewById(R.id.channel_desc);
        mSetShortDesc = (RHMChannelSettingRowView) findViewById(R.id.channel_short_desc);
        mSetLoc = (RHMChannelSettingRowView) findViewById(R.id.channel_location);
        mChannelSubscriber  = (RHMTextView) findViewById(R.id.channel_subscriber);
        mSetTwoWays = (RHMChannelSettingRowView) findViewById(R.id.channel_two_ways);
        mSetType = (RHMChannelSettingRowView) findViewById(R.id.channel_type);
        mSetApproval = (RHMChannelSettingRowView) findViewById(R.id.channel_approval);
        mSetBlock = (RHMChannelSettingRowView) findViewById(R.id.channel_block);
        mSetAdmin = (RHMChannelSettingRowView) findViewById(R.id.channel_admin);
        mSetPending = (RHMChannelSettingRowView) findViewById(R.id.channel_pending);
        mSetReview = (RHMChannelSettingRowView) findViewById(R.id.channel_review);
        mSetNotification = (RHMChannelSettingRowView) findViewById(R.id.channel_notification);
        mSetCategory = (RHMChannelSettingRowView) findViewById(R.id.channel_category);
        mSetOwnership =  (RHMChannelSettingRowView) findViewById(R.id.channel_ownership);
        mSetSubscribers = (RHMChannelSettingRowView) findViewById(R.id.channel_subscribers);

        setPreCondition();

        createListener();
    }

    public void setPreCondition()
    {
        // getIntent().getExtras() has to be non-null, because it is dereferenced here with no
        // check. onRightClick is a field initializer, so it already exists when the action bar is
        // given it.
        isInfo = getIntent().getExtras().containsKey("isInfo");
        super.initiateActionBar(isInfo ? R.string.channel_title : R.string.channel_create_title, R.string.action_chat_button_done, null, onRightClick);

        // Without a "channelID" extra, channelID stays null and loadData skips the fetch even in
        // edit mode.
        if (getIntent().getExtras().containsKey("channelID"))
        {
            channelID = getIntent().getExtras().getString("channelID");
        }

        // Hidden here and shown by updateChannelInfo only when the channel reports a subscriber
        // number.
        mChannelSubscriber.setVisibility(View.GONE);
        mSetTwoWays.initiateContent(getString(R.string.channel_two_ways), 2);
        mSetType.initiateContent(getString(R.string.channel_type), 2);
        mSetApproval.initiateContent(getString(R.string.channel_approval), 0);
        mSetBlock.initiateContent(getString(R.string.channel_block), 1);
        mSetAdmin.initiateContent(getString(R.string.channel_admin), 1);
        mSetPending.initiateContent(getString(R.string.channel_pending), 1);
        mSetReview.initiateContent(getString(R.string.channel_review), 1);
        mSetNotification.initiateContent(getString(R.string.channel_notification), 0);
        mSetCategory.initiateContent(getString(R.string.channel_category), 2);
        mSetKey.initiateContent(getString(R.string.channel_label_key), 2);
        mSetName.initiateContent(getString(R.string.channel_label_name), 2);
        mSetPhone.initiateContent(getString(R.string.channel_label_phone), 2);
        mSetDesc.initiateContent(getString(R.string.channel_label_desc), 2);
        mSetShortDesc.initiateContent(getString(R.string.channel_label_short_desc), 2);
        mSetLoc.initiateContent(getString(R.string.channel_label_loc), 2);
        mSetSubscribers.initiateContent(getString(R.string.channel_label_sub), 2);
        mSetOwnership.initiateContent(getString(R.string.channel_ownership), 1);

        // The photo gets the default promotion thumbnail as its placeholder, while the cover gets
        // none, and the cover button text is fixed here.
        mImagePhotos.initiate(RHMImagePhoto.ImageType.Edit, DefaultDrawable.getInstance().getPromotionThumbs(ChannelInfoFragmentActivity.this),false);
        mImageCovers.initiate(RHMImagePhoto.ImageType.Edit, null, false);
        mImageCovers.setButtonText("Change Cover", Gravity.RIGHT);
        // loadData sets the default row values before grantViewAccess runs. myRole is still null
        // on first setup, so the create layout applies until updateChannelInfo passes the real
        // role.
        loadData();
        grantViewAccess(myRole);
    }

    @Override
    public void registerListener()
    {
        ChannelMessageListenerManager.getInstance().setCurrentImplementation(this);
        FileSharingHandler.getInstance().registerReceiver(false, true);
        FileSharingHandler.getInstance().listenFileSharing(this);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        FileSharingHandler.getInstance().unregisterReceiver();
    }

    /**
     * Shows or hides the management rows by role. With a null role the create layout applies: the
     * key and mode rows are editable, and block, admin, pending, review, notification, ownership
     * and subscribers are hidden. OWNER shows all of those except ownership. ADMIN matches OWNER
     * except that the mode row gets setAccessable(false, true) and the admin row is hidden. Any
     * other role changes nothing, so the rows keep the layout left by the earlier null-role call.
     * No branch here makes mSetOwnership visible.
     */
    private void grantViewAccess(Channel.Role currentRole)
    {
        if (currentRole == null)
        {
            mSetKey.setAccessable(true, true);
            mImagePhotos.setImageType(RHMImagePhoto.ImageType.Edit);
            mImageCovers.setImageType(RHMImagePhoto.ImageType.Edit);
            mSetTwoWays.setVisibility(View.VISIBLE);
            mSetTwoWays.setAccessable(true, true);
            mSetType.setVisibility(View.VISIBLE);
            mSetApproval.setVisibility(View.VISIBLE);
            mSetBlock.setVisibility(View.GONE);
            mSetAdmin.setVisibility(View.GONE);
            mSetPending.setVisibility(View.GONE);
            mSetReview.setVisibility(View.GONE);
            mSetNotification.setVisibility(View.GONE);
            mSetOwnership.setVisibility(View.GONE);
            mSetCategory.setVisibility(View.VISIBLE);
            mSetSubscribers.setVisibility(View.GONE);
        }
        else
        {
            switch (currentRole)
            {
                // Owner layout: block and admin rows are visible and accessible, and both image
                // widgets are in edit mode.
                case OWNER:
                    mSetKey.setAccessable(true, true);
                    mImagePhotos.setImageType(RHMImagePhoto.ImageType.Edit);
                    mImageCovers.setImageType(RHMImagePhoto.ImageType.Edit);
                    mSetTwoWays.setVisibility(View.VISIBLE);
                    mSetTwoWays.setAccessable(true, true);
                    mSetType.setVisibility(View.VISIBLE);
                    mSetApproval.setVisibility(View.VISIBLE);
                    mSetBlock.setVisibility(View.VISIBLE);
                    mSetBlock.setAccessable(true, true);
                    mSetAdmin.setVisibility(View.VISIBLE);
                    mSetAdmin.setAccessable(true, true);
                    mSetPending.setVisibility(View.VISIBLE);
                    mSetReview.setVisibility(View.VISIBLE);
                    mSetNotification.setVisibility(View.VISIBLE);
                    mSetCategory.setVisibility(View.VISIBLE);
                    mSetOwnership.setVisibility(View.GONE);
                    mSetSubscribers.setVisibility(View.VISIBLE);
                    break;

                // Admin layout: the same rows as for an owner, except that the admin list is
                // hidden and the communication mode row is visible but set with false as its first
                // argument.
                case ADMIN:

                    mSetKey.setAccessable(true, true);
                    mImagePhotos.setImageType(RHMImagePhoto.ImageType.Edit);
                    mImageCovers.setImageType(RHMImagePhoto.ImageType.Edit);
                    mSetTwoWays.setVisibility(View.VISIBLE);
                    mSetTwoWays.setAccessable(false, true);
                    mSetType.setVisibility(View.VISIBLE);
                    mSetApproval.setVisibility(View.VISIBLE);
                    mSetBlock.setVisibility(View.VISIBLE);
                    mSetBlock.setAccessable(true, true);
                    mSetAdmin.setVisibility(View.GONE);
                    mSetAdmin.setAccessable(true, true);
                    mSetPending.setVisibility(View.VISIBLE);
                    mSetReview.setVisibility(View.VISIBLE);
                    mSetNotification.setVisibility(View.VISIBLE);
                    mSetCategory.setVisibility(View.VISIBLE);
                    mSetOwnership.setVisibility(View.GONE);
                    mSetSubscribers.setVisibility(View.VISIBLE);

                default:
                    break;
            }
        }
    }

    public void loadData()
    {
        // The option lists go in first, so the popups and the ordinals passed below refer to the
        // same lists. The defaults are one-way and premium, stored by display name and ordinal.
        // grantChannelTypeAccess is not called here, so in create mode the approval toggle stays
        // as it is until a type is picked.
        mSetTwoWays.setCurrentContent(ChannelUtils.getPopUpCommunicationMode());
        mSetType.setCurrentContent(ChannelUtils.getPopUpChannelType());
        mSetTwoWays.setValue(Channel.CommunicationMode.ONEWAY.getName(), Channel.CommunicationMode.ONEWAY.ordinal());
        mSetType.setValue(Channel.ChannelType.PREMIUM.getName(), Channel.ChannelType.PREMIUM.ordinal());
        // Fetches the channel only in edit mode with an id present. When loadData is reached from
        // onCreate it is already on the UI thread, so runOnUiThread runs the block at once. A
        // non-numeric channelID makes parseInt throw inside that block.
        if (isInfo && channelID != null)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    ChannelTask1.RequestChannelInfo task = new ChannelTask1.RequestChannelInfo(ChannelInfoFragmentActivity.this, Integer.parseInt(channelID));
                    requestChannelInfoRef = new WeakReference<ChannelTask1.RequestChannelInfo>(task);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    }

    /**
     * Fills the screen from a fetched channel. It stores the channel and the role, applies the
     * role layout, and then writes the short key, the text fields, the action-bar id text, the
     * subscriber count, the categories, the mode, the type, approval and notification, and finally
     * loads both images. Any exception is only logged, so a failure part-way leaves the rows
     * before it filled and the rest unchanged.
     */
    public void updateChannelInfo(Channel channel, ChannelData channelData)
    {
        try
        {
            currentChannel = channel;
            myRole = channel.getRole();
            // The role layout runs before grantChannelTypeAccess below, so a personal channel's
            // hidden category row overrides the VISIBLE that grantViewAccess gives owners and
            // admins.
            grantViewAccess(myRole);
            // The key row shows the short form obtained from the stored channel key, while the key
            // row's click handler passes the key form from getChannelKeyofJID instead.
            String shortKey = XMPPClientConnection.getInstance().getChannelFromChannelKey(channel.getChannelKey());
            mSetKey.setValue(shortKey);
            mSetName.setValue(channel.getName());
            mSetLoc.setValue(channel.getLocation());
            mSetPhone.setValue(channel.getPhoneNo());
            mSetDesc.setValue(channel.getDesc());
            mSetShortDesc.setValue(channel.getShortDesc());

            String state = null;
            if (channel.getChannelId() != null)
            {
                state = CustomMessageConverter.getChannelIDText(Integer.toString(channel.getChannelId()));
            }

            super.updateActionBar(state, false);


            if(channel.getNumberOfSubscribers()!=null){
                mChannelSubscriber.setVisibility(View.VISIBLE);
                mChannelSubscriber.setText(ChannelUtils.getNumberOfSubscriber(channel.getNumberOfSubscribers().floatValue()));
            }else
            {
                mChannelSubscriber.setVisibility(View.GONE);
            }


            // Stored categories are applied only to premium channels with a non-null category
            // list. Personal channels keep an empty category selection.
            if(channel.getChannelType() != null  && channel.getChannelType().equals(Channel.ChannelType.PREMIUM) && channel.getCategories() != null)
            {
                mSetCategory.setCurrentSelected(channel.getCategories());
                mSetCategory.redrawValue();
            }

            if (channel.getCommunication() != null)
            {
                mSetTwoWays.setValue(channel.getCommunication().getName(), channel.getCommunication().ordinal());
            }
            if (channel.getChannelType() != null)
            {
                mSetType.setValue(channel.getChannelType().getName(), channel.getChannelType().ordinal());
            }

            if (channel.isNeedApproval() != null)
            {
                mSetApproval.setToggleChecked(channel.isNeedApproval());
            }

            // isInfo is true here, so grantChannelTypeAccess changes only the category row and
            // leaves the approval toggle as set just above.
            grantChannelTypeAccess(channel.getChannelType());

            // The toggle is the inverse of isSilent: isSilent=true leaves notifications off, and
            // isSilent=false or a null value turns them on.
            if (channel.getIsSilent() != null)
            {
                mSetNotification.setToggleChecked(channel.getIsSilent() ? false : true);
            }else
            {
                mSetNotification.setToggleChecked(true);
            }
            // The photo loads at low quality with the default thumbnail as fallback, and the cover
            // loads at high quality with no fallback.
            ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, this, channelData, mImagePhotos.getImageView(), DefaultDrawable.getInstance().getPromotionThumbs(ChannelInfoFragmentActivity.this));
            ChannelUtils.getImageCoverChannelBitmap(BitmapHelper.ImageQuality.High, this, channelData, mImageCovers.getImageView(), null);

        }
        catch (Exception e)
        {
            logger.error("Exception ", e);
        }
    }

    /************************** Toolbar function ************************/

    private final View.OnClickListener onRightClick = new View.OnClickListener()
    {
        @Override
        public void onClick(View v)
        {
            // Done creates a channel in create mode and updates the loaded channel in edit mode.
            // Both paths validate first and do nothing further if validation fails.
            if(!isInfo)
            {
                requestCreateChannel();
            }else{
                requestUpdateChannel();
            }
        }
    };

    @Override
    public void onBackPressed()
    {
        // Back and the left toolbar image both return RESULT_OK without saving unsaved edits.
        slideBack(RESULT_OK);
    }

    public void doLeftImage()
    {
        slideBack(RESULT_OK);
    }

    /************************* Create Listener function *************************/

    public void createListener()
    {

        // In edit mode, deleting an image clears its URL on currentChannel to an empty string, and
        // the change is sent when Done is pressed. Camera and gallery picks set the gallery flag,
        // which onActivityResult resets to false as its first step.
        mImagePhotos.setOnPhotoClick(new RHMImagePhoto.OnPhotoClickListener()
        {
            @Override
            public void onPhotoDelete()
            {
                if(currentChannel != null)
                {
                    currentChannel.setImageUrl("");
                }
            }
            @Override
            public void onPhotoCamera()
            {
                GalleryData.getInstance().setCurrentGallery(true);
            }

            @Override
            public void onPhotoGallery()
            {
                GalleryData.getInstance().setCurrentGallery(true);
            }
        });

        mImageCovers.setOnPhotoClick(new RHMImagePhoto.OnPhotoClickListener()
        {
            @Override
            public void onPhotoDelete()
            {
                if(currentChannel != null)
                {
                    currentChannel.setCoverImageUrl("");
                }
            }
            @Override
            public void onPhotoCamera()
            {
                GalleryData.getInstance().setCurrentGallery(true);
            }

            @Override
            public void onPhotoGallery()
            {
                GalleryData.getInstance().setCurrentGallery(true);
            }
        });

        // In edit mode the input screen gets the full key from getChannelKeyofJID and is opened
        // read-only (!isInfo). In create mode it gets the row's current text and is editable.
        mSetKey.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
				onRowClicked(InputFragmentActivity.ActivityType.Channel_Key,
                        ( currentChannel != null ? XMPPClientConnection.getInstance().getChannelKeyofJID(currentChannel.getChannelKey()) : mSetKey.getValue()),
                        !isInfo);

            }
        });

        // The name, phone, location and description rows all prefer the value on currentChannel
        // and fall back to the row text, and they always open the input screen as editable.
        mSetName.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
                onRowClicked(InputFragmentActivity.ActivityType.Channel_Name,
                        (currentChannel != null ? currentChannel.getName() : mSetName.getValue()),
                        true);

            }
        });

        mSetPhone.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
                onRowClicked(InputFragmentActivity.ActivityType.Channel_Phone,
                        (currentChannel != null ? currentChannel.getPhoneNo() : mSetPhone.getValue()),
                        true);
            }
        });

        mSetLoc.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
                onRowClicked(InputFragmentActivity.ActivityType.Channel_Location,
                        (currentChannel != null ? currentChannel.getLocation() : mSetLoc.getValue()),
                        true);
            }
        });

        mSetDesc.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
                onRowClicked(InputFragmentActivity.ActivityType.Channel_Description, (currentChannel != null ? currentChannel.getDesc() : mSetDesc.getValue()), true);
            }
        });

        mSetShortDesc.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {
            @Override
            public void onClicked()
            {
                onRowClicked(InputFragmentActivity.ActivityType.Channel_Short_Description, (currentChannel != null ? currentChannel.getShortDesc() : mSetShortDesc.getValue()), true);
            }
        });

        // Reuses the list the row already holds, so selections stay on the same PopUpData objects.
        // A fresh list is built only when the row has none. The mode and type popups are both
        // single-select.
        mSetTwoWays.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                if (mSetTwoWays.isContentExisted())
                {
                    popUpContent(mSetTwoWays, mSetTwoWays.getCurrentContent(), false,
                            getString(R.string.pop_up_channel_mode));
                }
                else
                {
                    popUpContent(mSetTwoWays, ChannelUtils.getPopUpCommunicationMode(), false,
                            getString(R.string.pop_up_channel_mode));
                }
            }
        });

        mSetType.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                if (mSetType.isContentExisted())
                {
                    popUpContent(mSetType, mSetType.getCurrentContent(), false,
                            getString(R.string.pop_up_channel_type));
                }
                else
                {
                    popUpContent(mSetType, ChannelUtils.getPopUpChannelType(), false,
                            getString(R.string.pop_up_channel_type));
                }
            }
        });

        // The block and admin lists receive channelID as a string extra plus the listing type
        // ordinal, and both use REQUEST_LISTING.
        mSetBlock.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                Intent intent = new Intent(ChannelInfoFragmentActivity.this,
                        ListingFragmentActivity.class);
                intent.putExtra("listingID", channelID);
                intent.putExtra("listingActivityType", ListingFragmentActivity.ListingActivityType.ChannelBlock.ordinal());
                startActivityForResult(intent, REQUEST_LISTING);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        mSetAdmin.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                Intent intent = new Intent(ChannelInfoFragmentActivity.this, ListingFragmentActivity.class);
                intent.putExtra("listingID", channelID);
                intent.putExtra("listingActivityType", ListingFragmentActivity.ListingActivityType.ChannelAdmin.ordinal());
                startActivityForResult(intent, REQUEST_LISTING);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        mSetPending.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                IntentUtils.onNotificationApproval(ChannelInfoFragmentActivity.this, channelID, true);
            }
        });

        mSetReview.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                // Unlike the other screens, the review list receives channelID as an int, so
                // channelID has to parse as an integer here.
                Intent intent = new Intent(ChannelInfoFragmentActivity.this, ReviewListFragmentActivity.class);
                intent.putExtra("channelID", Integer.parseInt(channelID));
                startActivityForResult(intent, REQUEST_REVIEW);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        mSetCategory.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                Intent intent = new Intent(ChannelInfoFragmentActivity.this, SelectionListFragmentActivity.class);
                intent.putExtra(SelectionListFragmentActivity.BundleType.SeletionList.getType(), SelectionListFragmentActivity.SelectionList.ChannelCategory.ordinal());
                intent.putExtra(SelectionListFragmentActivity.BundleType.SelectionType.getType(), SelectionListFragmentActivity.SelectionType.Multiple.ordinal());

                // The current content and selection are passed through the SelectionData singleton
                // rather than the intent. onActivityResult reads them back from the same singleton
                // under REQUEST_CATEGORY.
                SelectionData.getInstance().setListContent(mSetCategory.getCurrentContent());
                SelectionData.getInstance().setListSelected(mSetCategory.getCurrentSelected());

                startActivityForResult(intent, REQUEST_CATEGORY);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        mSetSubscribers.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {
                Intent intent = new Intent(ChannelInfoFragmentActivity.this, ChannelSubscriberListFragmentActivity.class);
                intent.putExtra("channelID", channelID);
                startActivityForResult(intent, REQUEST_LISTING);
                overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
            }
        });

        mSetOwnership.setOnRowClickedListener(new RHMChannelSettingRowView.OnRowClicked()
        {

            @Override
            public void onClicked()
            {

                // A two-button dialog. The left button opens the admin list and the right button
                // opens the subscriber list, each as a single-choice picker returned under
                // REQUEST_OWNER.
                final RHMToast mShowToast = new RHMToast(ChannelInfoFragmentActivity.this, RHMToast.ToastButtonType.Double);
                mShowToast.setContent(
                        ChannelInfoFragmentActivity.this.getString(R.string.alert_dialog_channel_owner_choose_title),
                        ChannelInfoFragmentActivity.this.getString(R.string.alert_dialog_channel_owner_choose_content),
                        ChannelInfoFragmentActivity.this.getString(R.string.alert_dialog_channel_owner_option_admin),
                        ChannelInfoFragmentActivity.this.getString(R.string.alert_dialog_channel_owner_option_subscriber)
                );
                mShowToast.setCancelable(true);
                mShowToast.setDialogButtonClickListener(new DialogListener()
                {

                    @Override
                    public void onRightButtonClick()
                    {
                        dismissAlertDialog(mShowToast);
                        onOwnerSubscriberClick();
                    }

                    @Override
                    public void onLeftButtonClick()
                    {
                        dismissAlertDialog(mShowToast);
                        onOwnerAdminClicked();
                    }
                });

                dismissAlertDialog(mShowToast);
                mShowToast.show();

            }
        });

        mSetNotification.setOnToggleListener(new RHMChannelSettingRowView.OnToggleChanged()
        {

            @Override
            public void onCheckedChanged(final boolean isChecked)
            {
                // The toggle writes only to the local repository, on a separate thread, by loading
                // the stored channel by id and storing isSilent as the inverse of the toggle. In
                // create mode (currentChannel null) it changes nothing, and no server request is
                // made here.
                if (currentChannel != null)
                {
                    new Thread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            Channel temp = ChannelsRepository.getInstance().getChannelsByChannelId(currentChannel.getChannelId());
                            if(temp != null)
                            {
                                temp.setIsSilent(isChecked ? false :true);
                                ChannelsRepository.getInstance().update(temp);
                            }
                        }
                    }).start();
                }
            }
        });
    }

    /**
     * Needs currentChannel to be non-null, because its channel id is put into the picker's extras.
     */
    private void onOwnerAdminClicked(){
        Intent intent = new Intent(this, SelectionListFragmentActivity.class);
        intent.putExtra(SelectionListFragmentActivity.BundleType.SeletionList.getType(), SelectionListFragmentActivity.SelectionList.AdminList.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.SelectionType.getType(), SelectionListFragmentActivity.SelectionType.Single.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.ChannelID.getType(), currentChannel.getChannelId());
        startActivityForResult(intent, REQUEST_OWNER);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);
    }

    private void onOwnerSubscriberClick(){
        Intent intent = new Intent(this, SelectionListFragmentActivity.class);
        intent.putExtra(SelectionListFragmentActivity.BundleType.SeletionList.getType(), SelectionListFragmentActivity.SelectionList.SubscriberList.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.SelectionType.getType(), SelectionListFragmentActivity.SelectionType.Single.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.ChannelID.getType(), currentChannel.getChannelId());
        startActivityForResult(intent, REQUEST_OWNER);
        overridePendingTransition(R.anim.slide_in, R.anim.slide_out);

    }

    /****************************** Other Activity ******************************/
    private void onRowClicked(InputFragmentActivity.ActivityType activityType, String preValue, boolean isEditable)
    {
        // The input screen receives the field type ordinal, the editable flag and, when non-null,
        // the previous value. It returns the same "activityType" key with an "activityResult"
        // string, which onActivityResult handles under REQUEST_INPUT.
        Bundle bundle = new Bundle();
        bundle.putInt("activityType", activityType.ordinal());
        bundle.putBoolean("activityEditable", isEditable);

        if (preValue != null)
        {
            bundle.putString("activityPreValue", preValue);
        }

        justSlide(InputFragmentActivity.class, bundle, true, REQUEST_INPUT);
    }

    private boolean validateUISubmit()
    {
        // Stops at the first failing check and shows one error. The checks run in this order: key,
        // name, category (only while the category row is accessible), type, description. For
        // example, with both key and name empty, only the key error is shown. length() is called
        // on the key, name and description values, so those rows must not return null.
        boolean isCorrect = false;
        if (mSetKey.getValue().length() == 0)
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                    getString(R.string.alert_dialog_channel_key_not_selected));
        }
        else if (mSetName.getValue().length() == 0)
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                    getString(R.string.alert_dialog_channel_name_no_input));
        }
        else if (mSetCategory.isAccessable() && !mSetCategory.isSelected())
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                    getString(R.string.alert_dialog_channel_category_no_selected));
        }
        else if (mSetType.getValue() == null)
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                    getString(R.string.alert_dialog_channel_type_no_selected));
        }
        else if (mSetDesc.getValue().length() == 0)
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                    getString(R.string.alert_dialog_channel_desc_no_input));
        }
        else
        {
            isCorrect = true;
        }
        return isCorrect;
    }

    /********************************** REQUEST FUNCTION **********************************/

    private void requestUpdateChannel()
    {
        try
        {
            // Edit-mode save. It needs a connection, valid rows and a non-null currentChannel. Any
            // exception, including a null currentChannel, is only logged.
            if (!NetworkManager.getInstance().isConnectingToInternet())
            {
                ResponseErrorUtils.noInternetConnection(this);
            }
            else
            {
                final boolean flag = validateUISubmit();
                if (flag)
                {
                    // The row values overwrite the loaded channel in place. Type and mode are
                    // stored by looking up the row's selected id, and the notification toggle is
                    // stored inverted as isSilent.
                    currentChannel.setName(mSetName.getValue());
                    currentChannel.setDesc(mSetDesc.getValue());
                    currentChannel.setChannelType(ChannelUtils.getChannelType(mSetType.getValueID()));
                    currentChannel.setNeedApproval(mSetApproval.getToggleChecked());
                    currentChannel.setCommunication(ChannelUtils.getCommunicationMode(mSetTwoWays.getValueID()));
                    currentChannel.setLocation(mSetLoc.getValue());
                    currentChannel.setPhoneNo(mSetPhone.getValue());
                    currentChannel.setIsSilent(mSetNotification.getToggleChecked() ? false : true);

                    if(mSetCategory.isAccessable())
                    {
                        currentChannel.setCategories(mSetCategory.getCurrentSelected());
                    }
                    // Short description is sent only when the channel_version resource parses to 2
                    // or more.
                    if (isMinVersion2())
                    {
                        currentChannel.setShortDesc(mSetShortDesc.getValue());
                    }

                    // Has to run before the task is built, so the task receives image models that
                    // already carry the channel data and the tags checkUpload looks for, with the
                    // flags reset.
                    updateImageModel();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {

                            ChannelTask1.RequestUpdateChannel task = new ChannelTask1.RequestUpdateChannel(ChannelInfoFragmentActivity.this, currentChannel, mImagePhotos.getImageModel(), mImageCovers.getImageModel());
                            requestUpdateRef = new WeakReference<ChannelTask1.RequestUpdateChannel>(task);

                            AsynctaskUtils.executeAsyncTaskParallel(task);
                        }
                    });

                }
            }

        }
        catch (Exception e)
        {
            logger.error("Exception", e);
        }

    }

    /**
     * Pushes the channel into both widgets and tags them with the names checkUpload matches
     * against. A flag becomes false only when its widget holds an image model. For example, with a
     * new photo and no new cover, the upload flag is false and the cover flag is true, so a single
     * matching upload finish completes the save.
     */
    private void updateImageModel()
    {
        mImagePhotos.updateChannelContent(currentChannel);
        mImagePhotos.setTag("image_photo");
        mImagePhotos.updateImageModelTag();
        mImageCovers.updateChannelContent(currentChannel);
        mImageCovers.setTag("cover_photo");
        mImageCovers.updateImageModelTag();
        isChannelImageUploadFinish = mImagePhotos.getImageModel() == null ? true : false;
        isChannelImageCoverFinish = mImageCovers.getImageModel() == null ? true : false;
    }

    private void requestCreateChannel()
    {
        try
        {
            // Create-mode save. The order is connection, then a key received from the input
            // screen, then row validation. Each failure shows its own message and stops before a
            // Channel is built.
            if (!NetworkManager.getInstance().isConnectingToInternet())
            {
                ResponseErrorUtils.noInternetConnection(this);
            }
            else if (!isChannelKeyAvailable)
            {
                ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, getString(R.string.alert_dialog_error_channel_create_title),
                        getString(R.string.alert_dialog_channel_key_mandatory));
            }
            else
            {
                final boolean flag = validateUISubmit();
                if (flag)
                {
                    // A new Channel is built on each successful submit. The key is lowercased, the
                    // same as in onActivityResult, and unlike the update path no isSilent value is
                    // set here.
                    currentChannel = new Channel();
                    currentChannel.setChannelKey(mSetKey.getValue().toLowerCase());
                    currentChannel.setName(mSetName.getValue());
                    currentChannel.setDesc(mSetDesc.getValue());
                    currentChannel.setChannelType(ChannelUtils.getChannelType(mSetType.getValueID()));
                    currentChannel.setNeedApproval(mSetApproval.getToggleChecked());
                    currentChannel.setCommunication(ChannelUtils.getCommunicationMode(mSetTwoWays.getValueID()));
                    currentChannel.setLocation(mSetLoc.getValue());
                    currentChannel.setPhoneNo(mSetPhone.getValue());

                    if(mSetCategory.isAccessable())
                    {
                        currentChannel.setCategories(mSetCategory.getCurrentSelected());
                    }
                    if (isMinVersion2())
                    {
                        currentChannel.setShortDesc(mSetShortDesc.getValue());
                    }

                    updateImageModel();

                    runOnUiThread(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            ChannelTask1.RequestCreateChannelWorker task = new ChannelTask1.RequestCreateChannelWorker(ChannelInfoFragmentActivity.this, currentChannel, mImagePhotos.getImageModel(), mImageCovers.getImageModel());
                            requestCreateRef = new WeakReference<ChannelTask1.RequestCreateChannelWorker>(task);
                            AsynctaskUtils.executeAsyncTaskParallel(task);
                        }
                    });

                }
            }
        }
        catch (Exception e)
        {
            logger.error("Exception ", e);
        }

    }

    /**
     * Parses the channel_version string resource. For example, "2" gives true and "1" gives false.
     * A non-numeric value throws, and the exception reaches the catch in the calling request
     * method.
     */
    private boolean isMinVersion2()
    {
        return Integer.parseInt(getString(R.string.channel_version)) >= 2;
    }

    /*********************** ALERT DIALOG **************************/

    public void showErrorTemporary(String errorMessages)
    {
        // The toast is skipped once the activity is finishing.
        if (ChannelInfoFragmentActivity.this != null && !ChannelInfoFragmentActivity.this.isFinishing())
        {
            Toast.makeText(this, errorMessages, Toast.LENGTH_SHORT).show();
        }
    }

    public void showProgressDialog()
    {
        // Runs on the UI thread so it can be called from any thread. Any existing dialog is
        // dismissed first so only one is on screen, and the new dialog cannot be cancelled, so it
        // stays until dismissProgressDialog is called.
        runOnUiThread(new Runnable()
        {
            @Override
            public void run()
            {

                if (dialog != null)
                {
                    dismissProgressDialog();
                }
                if (ChannelInfoFragmentActivity.this != null && !ChannelInfoFragmentActivity.this.isFinishing())
                {
                    dialog = new ProgressDialog(ChannelInfoFragmentActivity.this);
                    dialog.setMessage(getString(R.string.alert_dialog_processing));
                    dialog.setCancelable(false);
                    dialog.show();
                }

            }
        });

    }

    public void dismissProgressDialog()
    {

        // A dismiss that fails, for example after the window has gone, is logged instead of
        // thrown. The dialog reference is kept either way.
        try
        {
            if (dialog != null && dialog.isShowing())
            {
                dialog.dismiss();
            }
        }
        catch (Exception e)
        {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the getActivity()", e);
        }
    }

    private void popUpContent(final RHMChannelSettingRowView settingView, final List<PopUpData> listContent, final boolean isMultipleSelectable, String title)
    {
        // Builds the option dialog in the inherited aToast field, so each popup replaces the
        // previous reference. The list is attached to the row before the dialog is shown, so later
        // opens reuse it.
        if (ChannelInfoFragmentActivity.this != null && !ChannelInfoFragmentActivity.this.isFinishing())
        {
            aToast = new Dialog(ChannelInfoFragmentActivity.this, R.style.alert_dialog_custom);
            aToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
            aToast.setContentView(R.layout.ui_toast_listview);
            TextView mTitle = (TextView) aToast.findViewById(R.id.toast_title);
            Button mButton = (Button) aToast.findViewById(R.id.toast_btn1);
            final ListView listView = (ListView) aToast.findViewById(R.id.list_toast_content);
            final PopUpAdapter mAdapter = new PopUpAdapter(ChannelInfoFragmentActivity.this, listContent, isMultipleSelectable);
            mTitle.setText(title);
            mButton.setText(getString(R.string.action_chat_button_done));
            listView.setAdapter(mAdapter);
            settingView.setCurrentContent(listContent);

            // Multi-select shows a Done button that writes the checked ids back when pressed.
            // Single-select hides the button and applies the choice on the first tap.
            if (isMultipleSelectable)
            {
                mButton.setVisibility(View.VISIBLE);
                mButton.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        try
                        {
                            settingView.setCurrentContent(mAdapter.getDataSet());
                            List<String> list = new ArrayList<String>();
                            for (PopUpData aPopUpData : mAdapter.getDataSet())
                            {
                                if (aPopUpData.isChecked())
                                {
                                    // Ids are stored as strings. For example, items with ids 3 and
                                    // 7 checked give the list ["3", "7"].
                                    list.add(Integer.toString(aPopUpData.getId()));
                                }
                            }
                            settingView.setCurrentSelected(list);
                            settingView.redrawValue();
                        }
                        catch (Exception e)
                        {
                            logger.error("Exception in updating setting view", e);
                        }

                        dismissAlertDialog(aToast);
                    }
                });
            }
            else
            {
                mButton.setVisibility(View.GONE);
                listView.setOnItemClickListener(new AdapterView.OnItemClickListener()
                {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id)
                    {
                        try
                        {
                            PopUpData aPopUpData = mAdapter.getItem(position);
                            // The row keeps both the title for display and the id.
                            // requestCreateChannel and requestUpdateChannel turn that id back into
                            // a type or mode with getValueID.
                            settingView.setValue(aPopUpData.getTitle(), aPopUpData.getId());

                            if (settingView.equals(mSetType))
                            {
                                if(settingView.getValueID() >=  Channel.CommunicationMode.values().length )
                                {
                                    return;
                                }
                                // For the type row, the id is used as an index into
                                // ChannelType.values(), and the type found there is passed to
                                // grantChannelTypeAccess.
                                Channel.ChannelType aChannelType = Channel.ChannelType.values()[settingView.getValueID()];
                                grantChannelTypeAccess(aChannelType);
                            }

                        }
                        catch (Exception e)
                        {
                            logger.error("Exception in updating setting view", e);
                        }
                        dismissAlertDialog(aToast);
                    }
                });
            }

            // Calls dismissAlertDialog on the new dialog before show, the same pattern used for
            // the ownership dialog.
            dismissAlertDialog(aToast);
            aToast.show();
        }
    }

    /**
     * Applies the type rules. For PREMIUM, create mode locks approval off, and the category row is
     * shown and editable. For PERSONAL, create mode locks approval on, and the category row is
     * hidden and made inaccessible. The category validation and category copy are then skipped. A
     * null type or any other type changes nothing.
     */
    private void grantChannelTypeAccess(Channel.ChannelType channelType)
    {
        if (channelType != null)
        {
            switch (channelType)
            {
                case PREMIUM:

                    // Approval is forced and locked only while creating. In edit mode the loaded
                    // approval value is kept.
                    if (!isInfo)
                    {
                        mSetApproval.setToggleChecked(false);
                        mSetApproval.setAccessable(false, true);
                    }
                    mSetCategory.setVisibility(View.VISIBLE);
                    mSetCategory.setAccessable(true, true);

                    break;


                case PERSONAL:

                    if (!isInfo)
                    {
                        mSetApproval.setToggleChecked(true);
                        mSetApproval.setAccessable(false, true);
                    }
                    mSetCategory.setVisibility(View.GONE);
                    mSetCategory.setAccessable(false, true);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        try
        {
            // Reset before any result is handled, so the flag set by a camera or gallery pick
            // covers only the time spent in the picker.
            GalleryData.getInstance().setCurrentGallery(false);

            if (resultCode == RESULT_OK)
            {

                if (requestCode == REQUEST_CATEGORY && mSetCategory != null)
                {
                    // Reads back the list and selection that the category listener placed in
                    // SelectionData before it launched the selection screen.
                    mSetCategory.setCurrentContent(SelectionData.getInstance().getListContent());
                    mSetCategory.setCurrentSelected(SelectionData.getInstance().getListSelected());
                    mSetCategory.redrawValue();
                }
                else if (requestCode == REQUEST_INPUT && data != null)
                {
                    Bundle bundle = data.getExtras();
                    if (bundle != null && bundle.containsKey("activityType"))
                    {
                        int type = bundle.getInt("activityType", 0);
                        // The ordinal is bounds-checked against ActivityType. A value outside the
                        // range is ignored, and so is a missing "activityResult".
                        if(type < InputFragmentActivity.ActivityType.values().length)
                        {
                            InputFragmentActivity.ActivityType activityType = InputFragmentActivity.ActivityType.values()[type];
                            if (bundle.containsKey("activityResult"))
                            {
                                String result = bundle.getString("activityResult");
                                if (activityType != null && result != null)
                                {
                                    switch (activityType)
                                    {
                                        case Channel_Key:
                                            if(mSetKey != null)
                                            {
                                                // The key is lowercased for both the row and
                                                // currentChannel, and any key result marks the key
                                                // as available for requestCreateChannel.
                                                mSetKey.setValue(result.toLowerCase());
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setChannelKey(result.toLowerCase());
                                            }
                                            isChannelKeyAvailable = true;
                                            break;
                                        // Each text field updates both the visible row and
                                        // currentChannel when that channel exists. In create mode
                                        // only the row changes, and the values reach the new
                                        // Channel when Done is pressed.
                                        case Channel_Name:

                                            if(mSetName != null)
                                            {
                                                mSetName.setValue(result);
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setName(result);
                                            }

                                            break;
                                        case Channel_Phone:
                                            if(mSetPhone != null)
                                            {
                                                mSetPhone.setValue(result);
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setPhoneNo(result);
                                            }
                                            break;
                                        case Channel_Description:
                                            if(mSetDesc != null)
                                            {
                                                mSetDesc.setValue(result);
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setDesc(result);
                                            }
                                            break;
                                        case Channel_Short_Description:
                                            if(mSetShortDesc != null)
                                            {
                                                mSetShortDesc.setValue(result);
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setShortDesc(result);
                                            }
                                            break;
                                        case Channel_Location:
                                            if(mSetLoc != null)
                                            {
                                                mSetLoc.setValue(result);
                                            }
                                            if(currentChannel != null)
                                            {
                                                currentChannel.setLocation(result);
                                            }
                                            break;
                                        default:
                                            break;
                                    }
                                }
                            }
                        }
                    }
                }
                else
                {
                    // Any other request is treated as an image pick / crop result
                    setCropedImage(requestCode, resultCode, data, mImagePhotos, mImageCovers);
                }
            }
            else if (resultCode == Constant.RESULT_GRANT_OWNERSHIP)
            {
                // Passes the grant-ownership result straight back to the caller, closing this
                // screen.
                slideBack(resultCode);
            }

        }
        catch (Exception e)
        {
            // Any exception while handling a result is logged with this fixed message, and the
            // result is otherwise dropped.
            LoggerUtils.getInstance().writeLogError(logger, "Intent from contact list null");
        }

    }

    private void setCropedImage(int requestCode, int resultCode, Intent data, RHMImagePhoto... images)
    {
        if (images != null)
        {
            // Request codes 102, 103 and 113 set the gallery flag and 100 clears it. Every other
            // code leaves it as onActivityResult set it.
            switch (requestCode)
            {
                case 102:
                case 103:
                case 113:
                    GalleryData.getInstance().setCurrentGallery(true);
                    break;

                case 100:
                    GalleryData.getInstance().setCurrentGallery(false);
                default:
                    break;
            }

            // The result goes to the first widget that reports a capture in progress, and the loop
            // then stops, so only one widget receives it. The photo is checked before the cover
            // because of the argument order. In edit mode the widget gets the short channel key as
            // its id, and in create mode it gets its own photo id.
            for (RHMImagePhoto anImage : images)
            {
                if(anImage != null)
                {
                    if (anImage.isCurrentProgress())
                    {
                        if (isInfo)
                        {
                            // In edit mode, without a loaded channel key the result is not
                            // delivered, yet the loop still stops at this widget.
                            if(currentChannel != null && currentChannel.getChannelKey() != null)
                            {
                                anImage.onActivityResult(requestCode, resultCode, data,
                                        XMPPClientConnection.getInstance().getChannelFromChannelKey(currentChannel.getChannelKey()), this);
                            }
                        }
                        else
                        {
                            anImage.onActivityResult(requestCode, resultCode, data, anImage.getPhotoID(), this);
                        }
                        break;
                    }
                }

            }
        }
    }

    @Override
    public void onChannelUpdateCallback(final Channel channel, final String errorTitle, final String errorMessage, final ImagesModel... images)
    {
        // Runs on the UI thread. On an error it shows the message and stays on the screen. On
        // success it sets the ChannelThread update flag, stores each returned image whose model
        // equals a widget's model into cache and file, and closes with RESULT_OK. The progress
        // dialog is dismissed on both paths.
        runOnUiThread(new Runnable()
        {

            @Override
            public void run()
            {
                if (errorMessage != null)
                {
                    ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, errorTitle, errorMessage);
                }
                else
                {
                    ChannelThread.getInstance().setUpdate(true);
					if (images != null && channel != null)
					{
						for (ImagesModel imageModel : images)
						{
                            if(imageModel != null && channel != null)
                            {

                                if(mImagePhotos != null && mImagePhotos.getImageModel()!=null && mImagePhotos.getImageModel().equals(imageModel)) {
                                    // The photo's cache key comes from getChannelKeyLow, while the
                                    // cover's key is "cover_" plus the raw channel key. For
                                    // example, a channel key "news" gives the cover key
                                    // "cover_news".
                                    String imagePath = ChannelMandatory.getChannelImagePath(channel.getChannelKey());
                                    ChannelUtils.updateCacheAndFile(mImagePhotos.getImageView(), imageModel, ChannelMandatory.getChannelKeyLow(channel.getChannelKey()),
                                            imagePath);
                                }else if(mImageCovers != null
                                        && mImageCovers.getImageModel()!=null
                                        && mImageCovers.getImageModel().equals(imageModel)) {
                                    String imagePath = ChannelMandatory.getChannelCoverImagePath(channel.getChannelKey());
                                    ChannelUtils.updateCacheAndFile(mImageCovers.getImageView(), imageModel,  "cover_" + channel.getChannelKey(),
                                            imagePath);
                                }
                            }


						}
					}
                    slideBack(RESULT_OK);
                }

                dismissProgressDialog();
            }
        });
    }

    /**
     * Channel list and subscription responses change nothing on this screen.
     */
    @Override
    public void onGettingChannelCallback(boolean isError, List<Channel> channelList, Integer pageCount, Integer page, ChannelListType.ListType lisType)
    {

    }

    @Override
    public void onSubscriptionResponseCallback(MessageGlobalModel messageGlobalModel)
    {
    }

    @Override
    public void onChannelDeletedCallback(final MessageGlobalModel messageGlobalModel)
    {
        super.onChannelDeletedCallback(messageGlobalModel);
        // Reacts only when the deleted channel's id equals the id of the channel on screen. All
        // the ids and objects involved are checked for null first.
        if (messageGlobalModel != null && messageGlobalModel.getChannel() != null && currentChannel != null
                && messageGlobalModel.getChannel().getChannelId() != null
                && messageGlobalModel.getChannel().getChannelId().equals(currentChannel.getChannelId()))
        {
            ResponseErrorUtils.showGlobalError(ChannelInfoFragmentActivity.this, messageGlobalModel.getChannel().getName() + this.getString(R.string.alert_dialog_channel_deleted_title),
                    this.getString(R.string.alert_dialog_channel_deleted_content), new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            // Dismissing the deletion message returns the deleted channel's key
                            // and name to the caller with RESULT_DELETED.
                            onDeleteClicked(messageGlobalModel.getChannel().getChannelKey(), messageGlobalModel.getChannel().getName());
                        }
                    }
            );
        }

    }

    private void onDeleteClicked(String channelKey, String channelName)
    {
        // The key and name are added to this activity's own intent, which is then returned with
        // RESULT_DELETED.
        Intent intent = getIntent();
        // When getIntent() returns null the extras are skipped and slideBackWithBundle receives
        // null.
        if(intent != null)
        {
            intent.putExtra("channelKey", channelKey);
            intent.putExtra("channelName", channelName);
        }
        slideBackWithBundle(Constant.RESULT_DELETED,intent);
    }

    /************************************ Implementation ******************************************/


    @Override
    public void updateUploadProgress(String packetID, int progress, String from, int status, String oneJID, boolean isBroadcast)
    {

    }

    /**
     * The tag is compared case-insensitively with each widget's tag, and both checks run on their
     * own. A match marks that upload done and stores the returned URL in both the image model and
     * currentChannel. A null tag, or a tag that matches neither widget, changes nothing.
     */
    private void checkUpload(String tag, String imageURL)
    {

        if (tag != null)
        {

            if (mImagePhotos != null && mImagePhotos.getTag()!=null && mImagePhotos.getImageModel()!=null && mImagePhotos.getTag().equalsIgnoreCase(tag))
            {
                isChannelImageUploadFinish = true;
                mImagePhotos.getImageModel().setImageURL(imageURL);
                currentChannel.setImageUrl(imageURL);
            }

            if (mImageCovers != null && mImageCovers.getTag()!=null && mImageCovers.getImageModel()!=null && mImageCovers.getTag().equalsIgnoreCase(tag))
            {
                isChannelImageCoverFinish = true;
                mImageCovers.getImageModel().setImageURL(imageURL);
                currentChannel.setCoverImageUrl(imageURL);
            }

        }

    }

    @Override
    public void updateUploadFinish(String packetID, String from, String oneJID, boolean isBroadcast, String resultURL, String tag)
    {

        // Called once per finished upload. For example, with both images new, the first finish
        // sets one flag and the second sets the other, and only then does the save below start.
        checkUpload(tag, resultURL);

        // A finish that matched no widget still reaches this check, and if both flags are already
        // true it starts the save as well.
        if (isChannelImageUploadFinish && isChannelImageCoverFinish)
        {
            runOnUiThread(new Runnable()
            {
                @Override
                public void run()
                {
                    // This final update carries the uploaded URLs now stored on currentChannel,
                    // and isInfo tells it whether the save follows a create or an update.
                    ChannelTask1.RequestUpdateChannelNoUploadWorker task = new ChannelTask1.RequestUpdateChannelNoUploadWorker(
                            ChannelInfoFragmentActivity.this, currentChannel, mImagePhotos.getImageModel(), mImageCovers.getImageModel(), isInfo);
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });

        }
    }

    /**
     * Download progress changes nothing on this screen.
     */
    @Override
    public void updateDownloadProgress(String filename, int progress, String from, boolean isFinish, String oneJID)
    {

    }


}
