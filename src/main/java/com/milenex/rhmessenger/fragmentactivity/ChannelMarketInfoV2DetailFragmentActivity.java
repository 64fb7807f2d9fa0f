/*
 * Shows one channel from the channel market: its name, description, location, phone number and
 * rating, a notification toggle, and buttons to recommend it, review it or list its reviews.
 * onCreate binds the views, then setPreCondition reads the launch extras and loadData starts a
 * detail request task. updateChannelInfo fills the views on the UI thread and calls
 * setSubscribeButton, which enables the buttons by subscription status; the subscription and
 * deletion callbacks also call updateChannelInfo for the shown channel. The click handlers act
 * only once currentChannel is set, and a deletion stored by the callback decides the result that
 * onBackPressed returns.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RatingBar;
import android.widget.Toast;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ChannelStatusUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.listener.manager.ChannelMessageListenerManager;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImagePathLoader;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ThemeUtils;
import com.milenex.rhmessenger.widget.RHMButton;
import com.milenex.rhmessenger.widget.RHMChannelSettingRowView;
import com.milenex.rhmessenger.widget.RHMCircleImageView;
import com.milenex.rhmessenger.widget.RHMEditText;
import com.milenex.rhmessenger.widget.RHMTextView;

import java.lang.ref.WeakReference;

@SuppressWarnings("deprecation")
@SuppressLint("HandlerLeak")
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelMarketInfoV2DetailFragmentActivity extends RHMFragmentActivity implements ProgressAction{
    /**
     * Log entries from this activity carry the logger name of ChannelInfoFragmentActivity, so
     * search for that name when reading its logs.
     */
    private static final Logger logger = LoggerFactory.getLogger(ChannelInfoFragmentActivity.class);
    /**
     * Extra key for a chat packet ID. setPreCondition reads it from the launch extras, and
     * onBackPressed hands it back to the caller with RESULT_OK.
     */
    public static final String TAG_PACKET_ID_CHAT = "packetID";
    /**
     * Request code used when starting ReviewListFragmentActivity from the all-reviews button.
     */
    private static final int REQUEST_REVIEW = 4;
    private String packetID;
    private String backState;
    private ProgressDialog dialog;
    /**
     * Channel ID kept as the decimal string from the extras. It is parsed with Integer.valueOf or
     * parseInt wherever a number is needed, so it must hold digits.
     */
    private String channelID;
    /**
     * Channel shown on screen. It stays null until updateChannelInfo or setCurrentChannel sets it,
     * and every click handler except all-reviews does nothing while it is null.
     */
    private Channel currentChannel;
    
    private RHMTextView mChannelName,mChannelDescHeader,mChannelDescContent
    ,mChannelLocationHeader,mChannelLocationContent,mChannelCallHeader,mChannelCallContent
    ,mChannelRatingHeader;
    private RatingBar mChannelRatingContent;
    private RHMChannelSettingRowView mChannelNotification;
    private RHMButton mRecommend,mReview,mAllReviews;
    private LinearLayout wInfo,wLocation,wCall,wRating;
    /**
     * Set only by onChannelDeletedCallback for the shown channel. When both this and deletedName
     * are non-null, onBackPressed returns RESULT_DELETED.
     */
    private String deletedJID;
    private String deletedName;
    private String channelName;
    /**
     * Rate task of the last submitted review, held weakly so this field never keeps a finished
     * task in memory.
     */
    private WeakReference<ChannelTask1.RequestRateChannelWorker> requestRateRef;
    
    @Override
    protected void onResume() {
        // Registration runs on every resume, so this activity becomes the current target for
        // channel message callbacks again after another screen has taken that role.
        super.onResume();
        registerListener();
    }
    
    @Override
    public void registerListener() {
        super.registerListener();
        ChannelMessageListenerManager.getInstance().setCurrentImplementation(this);
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        LoggerUtils.getInstance().writeLogDebug(logger,"onCreate : ContactViewerFragmentActivity is created");
        // Set before super.onCreate so the soft keyboard stays hidden when the window first
        // appears.
        this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        // The layout must be set before findViewUIId, because findViewById finds nothing without
        // it.
        setContentView(R.layout.ui_channel_market_infov2detail);
        findViewUIId();
    }
    
    @Override
    public void findViewUIId() {
        super.findViewUIId();
        mChannelName = (RHMTextView) findViewById(R.id.channel_name);
        
        mChannelDescHeader = (RHMTextView) findViewById(R.id.desc);
        mChannelDescContent = (RHMTextView) findViewById(R.id.desc_content);
        
        mChannelLocationHeader = (RHMTextView) findViewById(R.id.location);
        mChannelLocationContent = (RHMTextView) findViewById(R.id.location_content);
        
        mChannelCallHeader = (RHMTextView) findViewById(R.id.call);
        mChannelCallContent= (RHMTextView) findViewById(R.id.call_content);
        
        mChannelRatingHeader = (RHMTextView) findViewById(R.id.rating);
        mChannelRatingContent= (RatingBar) findViewById(R.id.rating_content);
        
        wInfo = (LinearLayout) findViewById(R.id.wrapper_info);
        wLocation = (LinearLayout) findViewById(R.id.wrapper_location);
        wCall = (LinearLayout) findViewById(R.id.wrapper_call);
        wRating = (LinearLayout) findViewById(R.id.wrapper_rating);
        
        mRecommend = (RHMButton) findViewById(R.id.action_recommend);
        mReview= (RHMButton) findViewById(R.id.action_review);
        
        mChannelNotification=(RHMChannelSettingRowView) findViewById(R.id.channel_notification);
        mAllReviews= (RHMButton) findViewById(R.id.action_all_reviews);        
        
        // These two calls run last because both dereference the fields bound above, for example
        // mReview and mChannelNotification.
        setPreCondition();
        createListener();
    }
    
    public void setPreCondition(){
        // The notification row starts hidden. setSubscribeButton shows it only for a subscribed
        // non-owner, once the channel detail has arrived.
        initiateActionBar(R.string.sidebar_channelsmarket,0,null,null);
        updateHighLine();
        mChannelNotification.setVisibility(View.GONE);
        mChannelNotification.initiateContent(getString(R.string.channel_notification), 0);
        // With no extras at all, nothing is read and loadData is never called, so the screen keeps
        // its empty views.
        Bundle bundle=getIntent().getExtras();
        if(bundle!=null){
            if(bundle.containsKey("channelID"))
                channelID=bundle.getString("channelID");
            if(bundle.containsKey("name"))
                channelName=bundle.getString("name");
            if(bundle.containsKey("backstate"))
                backState=bundle.getString("backstate");
            if(bundle.containsKey(TAG_PACKET_ID_CHAT))
                packetID=bundle.getString(TAG_PACKET_ID_CHAT);
            // A non-null bundle must carry a numeric channelID. If it is absent or not a number,
            // Integer.valueOf throws here, and nothing in this method catches it.
            Channel ch= ChannelsRepository.getInstance().getChannelsByChannelId(Integer.valueOf(channelID));
            // The local repository copy lets an owner's review button be disabled at once, before
            // the server detail arrives.
            if(ch!=null&&ch.getRole()!=null && ch.getRole().equals(Channel.Role.OWNER)){
                setViewEnabled(mReview, false);
            }
            loadData();
        }
    }
    
    /**
     * The request starts on the UI thread because Android's AsyncTask has to be executed from the
     * main thread. The task gets this activity as its context, and a null channelID skips the
     * request.
     */
    public void loadData(){
        try {
            if(channelID!=null){
                runOnUiThread(new Runnable() {
                    public void run() {
                        // The task is held in a local and handed to the parallel executor
                        // in the same step it is created.
                        ChannelTask1.RequestChannelDetailV2 task = new ChannelTask1.RequestChannelDetailV2(ChannelMarketInfoV2DetailFragmentActivity.this, Integer.parseInt(channelID));
                            AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
                    }
                });
            }
        }catch(Exception e){
            logger.error("Exception ", e);
        }
    }
    /**
     * The whole update is posted to the UI thread, so callers on any thread may pass a channel. A
     * null channel changes nothing, and currentChannel keeps its old value.
     */
    public void updateChannelInfo(final Channel channel){
        try {
            runOnUiThread(new Runnable (){
                public void run (){
                    if(channel!=null){
                        currentChannel = channel;
                        final ChannelData channelData = ChannelUtils.populateChannelData(currentChannel);
                        // A channel whose status is Deleted has its caches and repository row
                        // removed on a separate thread. The views below still show the data passed
                        // in.
                        if(channelData!=null&&channelData.getStatus()!=null&&channelData.getStatus()==ChannelExtension.ChannelSubscriptionStatus.Deleted)
                            new Thread(new Runnable() {
                                @Override
                                public void run() {
                                    ChannelUtils.deleteAllCache(channelData);
                                    ChannelsRepository.getInstance().delete(channel);
                                }
                            }).start();
                        // Each text view is set only when its field is non-null, so a null field
                        // leaves the earlier text in place rather than clearing it.
                        mChannelCallHeader.setText(getString(R.string.channel_market_call));
                        if(channel.getPhoneNo()!=null)
                            mChannelCallContent.setText(channel.getPhoneNo());
                        mChannelLocationHeader.setText(getString(R.string.channel_market_loc));
                        if(channel.getLocation()!=null)
                            mChannelLocationContent.setText(channel.getLocation());
                        mChannelDescHeader.setText(getString(R.string.channel_market_desc));
                        if(channel.getDesc()!=null)
                            mChannelDescContent.setText(channel.getDesc());
                        channelName = currentChannel.getName();
                        if(channel.getName()!=null){
                            mChannelName.setText(channelName);
                            updateActionBar(channelName);
                        }   
                        // This second action bar update runs after the one with the name, so the
                        // channel ID text is always applied last.
                        String headertitle = CustomMessageConverter.getChannelIDText(channelID);
                        updateActionBar(headertitle,false);
                        mChannelRatingHeader.setText(getString(R.string.channel_market_rating));
                        if(channel.getRate()!=null)
                            mChannelRatingContent.setRating(channel.getRate());
                        // A checked toggle means notifications are on, so isSilent true gives
                        // unchecked, false gives checked, and a null value defaults to checked.
                        if(channel.getIsSilent()!=null)
                            mChannelNotification.setToggleChecked(channel.getIsSilent()? false : true);
                        else
                            mChannelNotification.setToggleChecked(true);
                        setSubscribeButton(channel);
                    }
                }
            });
        }catch(Exception e){
            logger.error("Exception ", e);
        }
    }
    /**
     * Stores the channel without touching any view or button state.
     */
    public void setCurrentChannel(Channel channel){
        currentChannel = channel;
    }
    /**
     * An enabled button takes its text colour from the theme attribute and a disabled one gets a
     * fixed colour. setEnabled also stops Android from delivering clicks to a disabled button.
     */
    private void setViewEnabled(RHMButton view, boolean isEnabled){
        view.setTextColor(isEnabled?ThemeUtils.getInstance().getColor(new WeakReference<Context>(this), R.attr.rhmActionBarButtonText):getResources().getColor(R.color.btn_start_color_no_enabled));
        view.setEnabled(isEnabled);
    }
    /**
     * Maps the channel's subscription status to button states. Recommend and all-reviews stay
     * enabled for every status except Deleted, and review is enabled only for a subscribed
     * non-owner. Any other status leaves the buttons as they are.
     */
    public void setSubscribeButton(Channel channel)
    {
       
        switch (ChannelStatusUtils.getChannelStatus(channel))
        {
            case subscribed:
                // isOwner is true only for the owner, and that is the case where nothing
                // below runs. An owner keeps the disabled review button from setPreCondition and
                // the hidden notification row.
                final boolean isOwner = (channel.getRole()!=null && channel.getRole().equals(Channel.Role.OWNER))?true:false;
                if(!isOwner){
                    setViewEnabled(mRecommend, true);
                    // Inside this branch isOwner is false, so the review button is enabled.
                    setViewEnabled(mReview, !isOwner);
                    setViewEnabled(mAllReviews, true);
                    mChannelNotification.setVisibility(View.VISIBLE);
                }
                break;
            // Pending, Rejected and non_subscribed share one setting: recommend and all-reviews
            // on, review off, and the notification row hidden.
            case Pending:
                setViewEnabled(mRecommend, true);
                setViewEnabled(mReview, false);
                setViewEnabled(mAllReviews, true);
                mChannelNotification.setVisibility(View.GONE);
                break;

            case Rejected:
                setViewEnabled(mRecommend, true);
                setViewEnabled(mReview, false);
                setViewEnabled(mAllReviews, true);
                mChannelNotification.setVisibility(View.GONE);
                break;

            case non_subscribed:
                setViewEnabled(mRecommend, true);
                setViewEnabled(mReview, false);
                setViewEnabled(mAllReviews, true);
                mChannelNotification.setVisibility(View.GONE);
                break;

            // Deleted disables all three buttons and hides the notification row.
            case Deleted:
                setViewEnabled(mRecommend, false);
                setViewEnabled(mReview, false);
                setViewEnabled(mAllReviews, false);
                mChannelNotification.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    @Override
    public void onBackPressed()
    {
        // A deletion takes priority over a packet ID. It returns RESULT_DELETED with the channel
        // key and name added to the launching intent. Otherwise the packet ID goes back with
        // RESULT_OK, or RESULT_OK is sent with no data.
        if (deletedJID != null && deletedName != null)
        {
            // Reusing the launching intent also sends back its original extras, such as channelID,
            // along with the deletion data.
            Intent intent = getIntent();
            if (intent != null)
            {
                intent.putExtra("channelKey", deletedJID);
                intent.putExtra("channelName", deletedName);
            }
            slideBackWithBundle(Constant.RESULT_DELETED, intent);
        }
        else if(packetID!=null){
            Intent i = new Intent();
            i.putExtra(TAG_PACKET_ID_CHAT,packetID);
            slideBackWithBundle(android.app.Activity.RESULT_OK,i);
        }
        else
            slideBack(android.app.Activity.RESULT_OK);

    }
   
    /**
     * Any dialog already shown is dismissed first, so at most one progress dialog is up at a time.
     * No new dialog is created once the activity is finishing, because showing one on a finishing
     * activity's window fails.
     */
    public void showProgressDialog()
    {
        runOnUiThread(new Runnable() {
            @Override
            public void run()
            {
    
                if (dialog != null)
                {
                    dismissProgressDialog();
                }
                
                if (ChannelMarketInfoV2DetailFragmentActivity.this != null && !ChannelMarketInfoV2DetailFragmentActivity.this.isFinishing())
                {
      
                    dialog = new ProgressDialog(ChannelMarketInfoV2DetailFragmentActivity.this);
                    dialog.setMessage(getString(R.string.alert_dialog_processing));
                    // The dialog can't be cancelled, so only dismissProgressDialog closes it.
                    dialog.setCancelable(false);
                    dialog.show();
                }
            }
        });
    }

    /**
     * Runs on the caller's thread. Any exception from dismissing, for example when the window is
     * already gone, is logged and not rethrown. The dialog field keeps pointing at the dismissed
     * dialog.
     */
    public void dismissProgressDialog()
    {
        try
        {
            if (dialog != null)
            {
                if (dialog.isShowing())
                {
                    dialog.dismiss();
                }
            }
        }
        catch (Exception e)
        {
            LoggerUtils.getInstance().writeLogError(logger, "Dialog is not in the getActivity()", e);
        }
    }
    /**
     * Sets every click and toggle listener. All except all-reviews check currentChannel, because
     * until the detail arrives there is no status to decide on.
     */
    public void createListener(){
       mRecommend.setOnClickListener(new android.view.View.OnClickListener(){
            @Override
            public void onClick(View v) {
                if (currentChannel!=null){
                    // Only a Deleted channel shows an error. Every other status, including an
                    // unknown one, opens the recommendation screen.
                    switch (ChannelStatusUtils.getChannelStatus(currentChannel))
                    {
                        case Deleted:
                        {
                            ResponseErrorUtils.showGlobalError(ChannelMarketInfoV2DetailFragmentActivity.this, 
                                    getString(R.string.alert_dialog_error_channel_recommned_title), getString(R.string.alert_dialog_channel_deleted_recommend_content));
                            break;
                        }
                        default:
                        {
                            showRecommendActivity();
                            break;
                        }
                    }
                }
            }
        });
        
        // Only a subscribed non-owner reaches the rating dialog. Each other status shows its own
        // failure message, and an owner gets a short toast.
        mReview.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                if (currentChannel != null) {

                    switch (ChannelStatusUtils.getChannelStatus(currentChannel)) {
                        case subscribed: {
                            final boolean isOwner = (currentChannel
                                    .getRole() != null
                                    && currentChannel.getRole().equals(
                                            Channel.Role.OWNER)) ? true : false;
                            if (isOwner) {
                                showErrorTemporary("Owner review is not available");
                            }
                            else
                                showRatingView(currentChannel);
                            break;
                        }
                        case Pending: {
                            ResponseErrorUtils
                                    .showGlobalError(
                                            ChannelMarketInfoV2DetailFragmentActivity.this,
                                            getString(R.string.alert_dialog_channel_review_failure_title),
                                            getString(R.string.alert_dialog_review_pending_content));
                            break;
                        }
                        case Rejected: {
                            ResponseErrorUtils
                                    .showGlobalError(
                                            ChannelMarketInfoV2DetailFragmentActivity.this,
                                            getString(R.string.alert_dialog_channel_review_failure_title),
                                            getString(R.string.alert_dialog_review_non_subscribe_content));
                            break;
                        }
                        case non_subscribed: {
                            ResponseErrorUtils
                                    .showGlobalError(
                                            ChannelMarketInfoV2DetailFragmentActivity.this,
                                            getString(R.string.alert_dialog_channel_review_failure_title),
                                            getString(R.string.alert_dialog_review_non_subscribe_content));
                            break;
                        }
                        case Deleted: {
                            ResponseErrorUtils
                                    .showGlobalError(
                                            ChannelMarketInfoV2DetailFragmentActivity.this,
                                            getString(R.string.alert_dialog_channel_review_failure_title),
                                            getString(R.string.alert_dialog_channel_deleted_review_content));
                            break;
                        }
                        default: {
                            break;
                        }
                    }
                }
            }
        });
        
        // No currentChannel check here. The channel ID is parsed on each click, so it needs the
        // numeric channelID read from the extras.
        mAllReviews.setOnClickListener(new android.view.View.OnClickListener() {
            public void onClick(View v) {
                Intent intent = new Intent(ChannelMarketInfoV2DetailFragmentActivity.this, ReviewListFragmentActivity.class);
                intent.putExtra("channelID", Integer.parseInt(channelID));
                startActivityForResult(intent,REQUEST_REVIEW);
                overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
            }
        });
        
        // The setting is written on a background thread to a fresh repository copy, looked up by
        // ID. A checked toggle stores isSilent false, which matches how updateChannelInfo reads
        // it. currentChannel itself is not changed.
        mChannelNotification.setOnToggleListener(new RHMChannelSettingRowView.OnToggleChanged() {
            @Override
            public void onCheckedChanged(final boolean isChecked) {
                if(currentChannel!=null){
                    new Thread(new Runnable() {
                        @Override
                        public void run() {
                            Channel temp = ChannelsRepository.getInstance().getChannelsByChannelId(currentChannel.getChannelId());
                            if(temp!=null){
                                temp.setIsSilent(!isChecked);
                                ChannelsRepository.getInstance().update(temp);
                            }
                        }
                    }).start();
                }
            }
        });
    }
    /**
     * Selection type and list are passed as enum ordinals, so SelectionListFragmentActivity must
     * decode them by position. Callers must make sure currentChannel is non-null; the recommend
     * handler does.
     */
    private void showRecommendActivity()
    {
        Intent intent = new Intent(this, SelectionListFragmentActivity.class);
        intent.putExtra(SelectionListFragmentActivity.BundleType.SelectionType.getType(), SelectionListFragmentActivity.SelectionType.Multiple_Index.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.SeletionList.getType(), SelectionListFragmentActivity.SelectionList.UserList.ordinal());
        intent.putExtra(SelectionListFragmentActivity.BundleType.ChannelID.getType(), currentChannel.getChannelId());
        startActivityForResult(intent, 0);
        overridePendingTransition(R.anim.slide_in,R.anim.slide_out);
    }
    /**
     * The toast is skipped when the activity is finishing.
     */
    public void showErrorTemporary(final String errorMessages){
        if (ChannelMarketInfoV2DetailFragmentActivity.this != null && !ChannelMarketInfoV2DetailFragmentActivity.this.isFinishing()){
            Toast.makeText(ChannelMarketInfoV2DetailFragmentActivity.this, errorMessages, Toast.LENGTH_SHORT).show();
        }
    }
    /**
     * Builds a new review dialog on every call, on the UI thread, from the active account's photo
     * and name. On submit it starts a rate task with the chosen rating, summary and comment.
     */
    public void showRatingView(final Channel channel)
    {
        if (ChannelMarketInfoV2DetailFragmentActivity.this != null && !ChannelMarketInfoV2DetailFragmentActivity.this.isFinishing()){
            
          runOnUiThread(new Runnable (){
            
            public void run (){
            
                final Dialog reviewToast=new Dialog(ChannelMarketInfoV2DetailFragmentActivity.this
                        ,R.style.alert_dialog_custom);
                reviewToast.requestWindowFeature(Window.FEATURE_NO_TITLE);
                reviewToast.setContentView(R.layout.ui_toast_review);
                reviewToast.setCancelable(false);
                // set the custom dialog components - text, image and button
                RHMCircleImageView mImageToast;
                final RHMTextView mNameToast,mIndicatorToast;
                final RatingBar mRatingToast;
                final RHMEditText mReviewToast,mCommentToast;
                RHMButton mSubmitToast;
                mImageToast=(RHMCircleImageView) reviewToast.findViewById(R.id.profile_image);
                mNameToast=(RHMTextView) reviewToast.findViewById(R.id.profile_name);
                mRatingToast=(RatingBar)reviewToast.findViewById(R.id.rating);
                mIndicatorToast=(RHMTextView) reviewToast.findViewById(R.id.rating_indicator);
                mReviewToast=(RHMEditText) reviewToast.findViewById(R.id.review_summary);
                mCommentToast=(RHMEditText) reviewToast.findViewById(R.id.review_comment);
                mSubmitToast= (RHMButton) reviewToast.findViewById(R.id.btn_submit);
                // The account photo key is looked up in the in-memory bitmap cache first. On a
                // miss, the image loader fills the view and uses the default single image as a
                // fallback.
                Bitmap bitmap = BitmapCache.getInstance().getBitmapFromMemCache(Cache.getActiveAccount().getPhoto());
                if(bitmap!=null)
                    mImageToast.setImageBitmap(BitmapCache.getInstance().getBitmapFromMemCache(Cache.getActiveAccount().getPhoto()));
                else
                    ImagePathLoader.getInstance().loadImage(new WeakReference<Context>(reviewToast.getContext()), Cache.getActiveAccount().getPhoto(), Cache.getActiveAccount().getPhoto(), mImageToast, "", bitmap, DefaultDrawable.getInstance().getSingleImage(), false);
                // The nickname must be non-null. An empty nickname falls back to the user ID taken
                // from the account's JID.
                if(Cache.getActiveAccount().getNickname().length()> 0)
                    mNameToast.setText(Cache.getActiveAccount().getNickname());
                else
                    mNameToast.setText(XMPPClientConnection.getInstance().getUserIDfromJID(Cache.getActiveAccount().getJid()));
                
                // setCancelable(false) blocks the default back handling, so this listener
                // dismisses the dialog itself when the back key goes down. Other keys pass
                // through.
                reviewToast.setOnKeyListener(new DialogInterface.OnKeyListener() {
                    
                    @Override
                    public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                        if(event.getAction() == KeyEvent.ACTION_DOWN){
                            switch(keyCode){
                                case KeyEvent.KEYCODE_BACK :
                                    reviewToast.dismiss();
                                    return true;
                             default:
                                        break;   
                            }
                        }
                        return false;
                    }
                });
                // The rating is capped at 5 and cut to a whole number, and that number indexes
                // RatingIndicator.values(), so the enum needs entries for 0 to 5. For example, 3.5
                // sets the bar to 3 and shows the label at index 3.
                mRatingToast.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
                    @Override
                    public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
                        if(rating>5)
                            rating=5;
                        ratingBar.setRating((int)rating);
                        mIndicatorToast.setText(ChannelUtils.RatingIndicator.values()[(int) rating].getResID());
                    }
                });
                mSubmitToast.setOnClickListener(new android.view.View.OnClickListener(){
                    @Override
                    public void onClick(View v) {
                        // Checks run in order: rating, then summary, then comment. The first empty
                        // one gets focus and a toast, and the dialog stays open. Only when all
                        // three are filled does it close and send.
                        final float rate = mRatingToast.getRating();
                        final String review = mReviewToast.getText().toString();
                        final String comment = mCommentToast.getText().toString();
                        if(rate==0.0f){
                            mRatingToast.requestFocus();
                            showErrorTemporary(getString(R.string.alert_dialog_review_norate));
                        }else if(review.length()==0){
                            mReviewToast.requestFocus();
                            showErrorTemporary(getString(R.string.alert_dialog_review_nosummary));
                        }else if(comment.length()==0){
                            mCommentToast.requestFocus();
                            showErrorTemporary(getString(R.string.alert_dialog_review_nocomment));
                        }else{
                            reviewToast.dismiss();
                            // The rate task starts on the UI thread, as AsyncTask requires. Its
                            // reference is kept weakly in requestRateRef.
                            runOnUiThread(new Runnable() {
                                
                                @Override
                                public void run() {
                                    ChannelTask1.RequestRateChannelWorker task = new ChannelTask1.RequestRateChannelWorker( ChannelMarketInfoV2DetailFragmentActivity.this,channel, review, comment, rate);
                                    requestRateRef = new WeakReference<ChannelTask1.RequestRateChannelWorker>(task); 
                                    AsynctaskUtils.executeAsyncTaskParallel(task, new Void[0]);
                                }
                            });
                        }
                    }
                });
                dismissAlertDialog(reviewToast);
                reviewToast.show(); 
                }
            });
        }
    }
    /**
     * Refreshes the views only when the channel in the message has the same ID as the one shown.
     * Other channels' responses are ignored here, apart from what the superclass does.
     */
    @Override
    public void onSubscriptionResponseCallback(MessageGlobalModel messageGlobalModel) 
    {
        super.onSubscriptionResponseCallback(messageGlobalModel);
        if(messageGlobalModel!=null&&messageGlobalModel.getChannel()!=null&&currentChannel!=null && messageGlobalModel.getChannel().getChannelId() == currentChannel.getChannelId())
            updateChannelInfo(messageGlobalModel.getChannel());
    }
    
    /**
     * For the shown channel, this shows a deletion error, refreshes the views and remembers the
     * key and name for onBackPressed. The refresh also starts the repository delete when the
     * channel's status is Deleted.
     */
    @Override
    public void onChannelDeletedCallback(MessageGlobalModel messageGlobalModel)
    {
        super.onChannelDeletedCallback(messageGlobalModel);
        if(messageGlobalModel!=null&&messageGlobalModel.getChannel()!=null && currentChannel!=null && messageGlobalModel.getChannel().getChannelId() == currentChannel.getChannelId())
        {
            ResponseErrorUtils.showGlobalError(ChannelMarketInfoV2DetailFragmentActivity.this,messageGlobalModel.getChannel().getName()+getString(R.string.alert_dialog_channel_deleted_title), getString(R.string.alert_dialog_channel_deleted_content));
            updateChannelInfo(messageGlobalModel.getChannel());

            // The refresh above is only posted to the UI thread, so these fields and the cache
            // update are set before the views change.
            deletedJID = messageGlobalModel.getChannel().getChannelKey();
            deletedName = messageGlobalModel.getChannel().getName();
          //Update Data
            ChannelUtils.updateAllCache(messageGlobalModel.getChannel());
        }
    }

}
