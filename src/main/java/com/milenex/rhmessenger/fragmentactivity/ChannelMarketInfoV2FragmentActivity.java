/*
 * Shows one channel from the channels market: name, key, ID, subscriber count, approval rule,
 * official badge, cover and avatar images, shared photos, recent posts and a subscribe or
 * unsubscribe action. onCreate binds the views, then setPrecondition fills the plain fields from
 * the intent extras, draws a placeholder with no channel data and starts GetChannelTask. That task
 * reads the channel from ChannelsRepository, asks the server for details and hands a Channel and
 * its ChannelData to updateChannel. The plain fields are what the screen shows before loading
 * ends, and they are what survives recreation. The loaded object lives in channel. Post bubbles
 * are built on a one-thread executor that onDestroy shuts down.
 */
package com.milenex.rhmessenger.fragmentactivity;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.ChannelManager;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.json.model.ChannelPosts;
import com.milenex.inphochat.model.ServerResponse;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.PersonalSettingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.TouchEvent;
import com.milenex.rhmessenger.listener.IRHMChannelSubscriptionUpdate;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.model.ChannelData;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.ChannelPostTask;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.task.UrlDownloader;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Constant;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.ImageAnimationUtils;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.builder.ChattingViewBuilder;
import com.milenex.rhmessenger.util.handler.ChannelMessageHandler;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.FullImageView;
import com.milenex.rhmessenger.widget.RHMNoResultView;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;
import com.milenex.rhmessenger.widget.RHMToastFlagReason;
import com.milenex.rhmessenger.widget.bubble.library.RHMBubbleParent;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

@SuppressLint({"HandlerLeak", "DefaultLocale"})
@TargetApi(Build.VERSION_CODES.HONEYCOMB)
public class ChannelMarketInfoV2FragmentActivity extends RHMFragmentActivity implements IRHMChannelSubscriptionUpdate {
    private static final Logger logger = LoggerFactory
            .getLogger(ChannelMarketInfoV2FragmentActivity.class);
    private ImageView mCover;
    private ImageView mPhoto;
    private ImageView mFlag;
    private RHMTextView mChannelName;
    private RHMTextView mChannelKey;
    private RHMTextView mChannelSubscriber;
    private RHMTextView mChannelDesc;
    private RHMTextView mNumberPhotos;
    private RelativeLayout mAbout;
    private LinearLayout mWrapperPhotos;
    private LinearLayout mContentPhotos;
    private LinearLayout mWrapperPost;
    private LinearLayout mContentPost;
    private HorizontalScrollView mWrapperPhotosScroll;
    private ImageView mImageChat;
    private RHMTextView mChannelStatus;
    private TextView mOfficialText;
    // These keys are read by restoreState from both the launching intent's extras and the saved
    // instance state, so a caller must use the same keys.
    public static final String TAG_CHANNEL_ID = "channelID";
    public static final String TAG_CHANNEL_NAME = "channelName";
    public static final String TAG_CHANNEL_KEY = "channelKey";
    public static final String TAG_CHANNEL_SUBSCRIBER = "channelSubscriber";
    public static final String TAG_CHANNEL_APPROVAL = "channelApproval";
    public static final String TAG_CHANNEL_SHORTDESC = "channelShortDesc";
    public static final String TAG_BACKSTATE = "backstate";
    // Fallback values shown before the channel loads. updateChannel overwrites them from the
    // loaded Channel, so saveState persists the latest known values.
    private String channelID, channelName, backstate, channelKey, channelShortDesc;
    private int channelSubscriber;
    private boolean channelApproval;
    // Stays null until GetChannelTask finds the channel. Several click handlers and
    // onChannelSubscriptionUpdate do nothing while it is null.
    private Channel channel;
    // A single worker thread, so ChannelPostTask jobs never run at the same time. After onDestroy
    // calls shutdown, updateChannelPost no longer submits work.
    private ExecutorService executor = Executors.newFixedThreadPool(1);

    // Zooms the tapped thumbnail using the drawable it already shows. The drawing cache is only
    // enabled for the length of this call.
    private final OnClickListener onImageClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            v.setDrawingCacheEnabled(true);
            Drawable drawable = ((ImageView) v).getDrawable();
            // A view that has no drawable yet, for example while its image is still downloading,
            // ignores the tap.
            if (drawable != null) {
                ImageAnimationUtils.getInstance().zoomImageFromThumb(v,
                        drawable, ChannelMarketInfoV2FragmentActivity.this);
            }
            v.setDrawingCacheEnabled(false);
        }
    };

    // Uses the loaded Channel when there is one. Otherwise it falls back to the fields filled from
    // the intent or saved state, so chat can open before loading ends. CHANNEL_CHAT_REQUEST is
    // handled in onActivityResult.
    private final OnClickListener onChatClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            //take user to chatting
            Bundle data = new Bundle();
            if (channel != null) {
                data.putString("name", channel.getName());
                data.putString("jid", channel.getChannelKey());
                data.putString("channelID", channel.getChannelId().toString());
            } else {
                data.putString("name", channelName);
                data.putString("jid", channelKey);
                data.putString("channelID", channelID);
            }
            data.putString("type", "Channels Market");
            data.putString("type-channel", "Channels Market");
            data.putString("sidebarDirection", "Channels Market");
            data.putString("activity.caller",
                    getString(R.string.sidebar_channelsmarket_short));			//Set Activity Caller
            IntentUtils.justSlide(ChannelMarketInfoV2FragmentActivity.this,
                    ChattingFragmentActivity.class, data, true, Constant.CHANNEL_CHAT_REQUEST);
        }
    };

    // Opens the detail screen only once the full Channel has loaded. Before that, the tap does
    // nothing.
    private final OnClickListener onAboutClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (channel != null) {
                IntentUtils.onChannelMarketInfoV2Detail(ChannelMarketInfoV2FragmentActivity.this, channel);
            }
        }
    };

    // Asks for confirmation first. subscribe(true) runs only from the dialog listener, never
    // directly on the tap.
    private final OnClickListener onSubscribeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            ErrorMessage errorMessage = new ErrorMessage(ChannelMarketInfoV2FragmentActivity.this,
                    getResources().getString(R.string.alert_dialog_channel_subscribe_title),
                    getResources().getString(R.string.alert_dialog_channel_subscribe_content),
                    true, RHMToast.ToastButtonType.Double,
                    getResources().getString(R.string.alert_dialog_cancel),
                    getResources().getString(R.string.action_title_subscribe),
                    null, new OnClickListener() {

                public void onClick(View v) {
                    subscribe(true);
                }
            });
            errorMessage.show();

        }
    };

    // Same confirmation flow as subscribing. subscribe(false) runs only from the dialog listener.
    private final OnClickListener onUnsubscribeClick = new OnClickListener() {

        @Override
        public void onClick(View v) {

            ErrorMessage errorMessage = new ErrorMessage(ChannelMarketInfoV2FragmentActivity.this,
                    getResources().getString(R.string.alert_dialog_channel_unfollow_title),
                    getResources().getString(R.string.alert_dialog_channel_unfollow_content),
                    true, RHMToast.ToastButtonType.Double,
                    getResources().getString(R.string.alert_dialog_cancel),
                    getResources().getString(R.string.action_title_unsubscribe),
                    null, new OnClickListener() {

                public void onClick(View v) {
                    subscribe(false);
                }
            });
            errorMessage.show();

        }
    };

    // Adds the fallback fields to outState before the framework stores it, so restoreState can
    // bring them back after recreation.
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(saveState(outState));
    }

    @Override
    protected void onRestoreInstanceState(Bundle state) {
        super.onRestoreInstanceState(state);
        restoreState(state);
    }

    // Serves both saved state and intent extras. Only keys that are present overwrite a field, so
    // a missing key keeps the current value (null, 0 or false at first). A null bundle changes
    // nothing.
    private void restoreState(Bundle state) {
        if (state != null) {
            if (state.containsKey(TAG_CHANNEL_ID)) {
                channelID = state.getString(TAG_CHANNEL_ID);
            }
            if (state.containsKey(TAG_CHANNEL_NAME)) {
                channelName = state.getString(TAG_CHANNEL_NAME);
            }
            if (state.containsKey(TAG_BACKSTATE)) {
                backstate = state.getString(TAG_BACKSTATE);
            }
            if (state.containsKey(TAG_CHANNEL_KEY)) {
                channelKey = state.getString(TAG_CHANNEL_KEY);
            }
            if (state.containsKey(TAG_CHANNEL_SUBSCRIBER)) {
                channelSubscriber = state.getInt(TAG_CHANNEL_SUBSCRIBER);
            }
            if (state.containsKey(TAG_CHANNEL_APPROVAL)) {
                channelApproval = state.getBoolean(TAG_CHANNEL_APPROVAL);
            }
            if (state.containsKey(TAG_CHANNEL_SHORTDESC)) {
                channelShortDesc = state.getString(TAG_CHANNEL_SHORTDESC);
            }
        }
    }

    // Null strings are skipped, but the subscriber count and the approval flag are always written.
    // For example, with channelKey null the bundle has no TAG_CHANNEL_KEY, and a later
    // restoreState leaves channelKey as it was.
    private Bundle saveState(Bundle state) {
        if (state == null) {
            state = new Bundle();
        }
        if (channelID != null) {
            state.putString(TAG_CHANNEL_ID, channelID);
        }
        if (channelName != null) {
            state.putString(TAG_CHANNEL_NAME, channelName);
        }
        if (backstate != null) {
            state.putString(TAG_BACKSTATE, backstate);
        }
        if (channelKey != null) {
            state.putString(TAG_CHANNEL_KEY, channelKey);
        }
        state.putInt(TAG_CHANNEL_SUBSCRIBER, channelSubscriber);
        state.putBoolean(TAG_CHANNEL_APPROVAL, channelApproval);
        if (channelShortDesc != null) {
            state.putString(TAG_CHANNEL_SHORTDESC, channelShortDesc);
        }

        return state;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    // shutdown stops new submissions, but jobs already queued still run to the end.
    @Override
    protected void onDestroy() {
        executor.shutdown();
        super.onDestroy();
    }

    // Hides the soft keyboard before the window is set up. findViewUIId must run before
    // setPrecondition, because every update method reads the view fields it fills.
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ui_channel_market_infov2);

        findViewUIId();
        setPrecondition();
    }

    // A visible full-screen image takes the back press through its own click handler, and the
    // screen stays open. Otherwise the screen closes with RESULT_OK.
    @Override
    public void onBackPressed() {
        FullImageView fullView = (FullImageView) findViewById(R.id.full_imageview);
        ImageView expandedImageView = null;
        if (fullView != null) {
            expandedImageView = fullView.getImageView();
            if (expandedImageView != null
                    && expandedImageView.getVisibility() == View.VISIBLE) {
                expandedImageView.performClick();
            } else {
                // When the intent carries "lastDelete", the whole intent goes back as the result.
                // That extra may come from the caller or from onActivityResult, which swaps in the
                // chat screen's result intent.
                if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras
                        ().containsKey("lastDelete")) {
                    slideBackWithBundle(RESULT_OK, getIntent());
                } else {
                    slideBack(RESULT_OK);
                }
            }
        } else {
            if (getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras
                    ().containsKey("lastDelete")) {
                slideBackWithBundle(RESULT_OK, getIntent());
            } else {
                slideBack(RESULT_OK);
            }
        }
    }

    // findViewById returns null for an id missing from the layout, which is why most update
    // methods null-check their view before using it.
    @Override
    public void findViewUIId() {

        super.findViewUIId();

        mCover = (ImageView) findViewById(R.id.channel_cover);
        mPhoto = (ImageView) findViewById(R.id.channel_img);
        mFlag = (ImageView) findViewById(R.id.channel_flag);
        mChannelName = (RHMTextView) findViewById(R.id.channel_name);
        mChannelKey = (RHMTextView) findViewById(R.id.channel_key);
        mChannelSubscriber = (RHMTextView) findViewById(R.id.channel_subscriber);
        mChannelStatus = (RHMTextView) findViewById(R.id.channel_status);
        mChannelDesc = (RHMTextView) findViewById(R.id.channel_short_desc);
        mAbout = (RelativeLayout) findViewById(R.id.channel_about_wrapper);
        mWrapperPhotos = (LinearLayout) findViewById(R.id.wrapper_photos);
        mNumberPhotos = (RHMTextView) findViewById(R.id.photos_number);
        mContentPhotos = (LinearLayout) findViewById(R.id.photo_contents);
        mWrapperPost = (LinearLayout) findViewById(R.id.wrapper_posts);
        mContentPost = (LinearLayout) findViewById(R.id.wrapper_bubble);
        mWrapperPhotosScroll = (HorizontalScrollView) findViewById(R.id.wrapper_photos_scroll);
        mImageChat = (ImageView) findViewById(R.id.channel_direct);
        mOfficialText = (TextView) findViewById(R.id.official_detail);
    }

    // The order matters. Extras are read first, then a placeholder is drawn from them with null
    // arguments, then loading starts. If there are no extras, restoreState does nothing and the
    // placeholder uses default values.
    public void setPrecondition() {
        Bundle extra = getIntent().getExtras();
        restoreState(extra);
        updateView(null, null);
        loadData();
    }

    // Called once with nulls as a placeholder and again by updateChannel with the loaded data.
    // Each helper prefers the ChannelData or Channel value and falls back to the plain fields.
    public void updateView(Channel channel, ChannelData channelData) {
        super.initiateActionBar(channelName, 0, null, null);
        super.updateHighLine();

        updateChannelName(channelData);
        updateChannelKey(channelData);
        // On the placeholder pass the channel field is still null, so this does nothing. After
        // updateChannel the argument is the same object as the channel field, so the IDs match and
        // the subscriber count and action button are refreshed.
        onChannelSubscriptionUpdate(channel, channelData);
        updateChannelApproval(channel);
        updateOfficialText(channel);
        updateChannelState(channelData);
        updateChannelImage(channelData);
        updateChannelCover(channelData);
        updateChannelShortDesc(channelData);
        // Attached on every pass. Until a channel is loaded the listener itself ignores taps.
        mAbout.setOnClickListener(onAboutClick);
        // Both sections get the same recent-posts object. When it is null they show their empty
        // states: "no posts" and a photo count of "0".
        if (channel != null) {
            updateChannelPhoto(channel.getRecentPosts());
            updateChannelPost(channel.getRecentPosts());
        } else {
            updateChannelPhoto(null);
            updateChannelPost(null);
        }
    }

    // A null official flag counts as not official. INVISIBLE keeps the badge's space in the
    // layout.
    private void updateOfficialText(Channel channel) {
        if (mOfficialText != null) {
            if (channel != null && channel.getOfficial() != null && channel.getOfficial().booleanValue()) {
                mOfficialText.setVisibility(View.VISIBLE);
            } else {
                mOfficialText.setVisibility(View.INVISIBLE);
            }
        }
    }

    // Clears old bubbles first so a second updateView call does not duplicate posts. Each message
    // is then turned into a view by the handler as ChannelPostTask reports it.
    private void updateChannelPost(ChannelPosts channelpost) {
        if (mWrapperPost != null || mContentPost != null) {
            mContentPost.removeAllViews();
            if (channelpost != null && channelpost.getMessages() != null
                    && channelpost.getMessages().size() > 0) {
                // The same non-subscriber view type is given to both the task and the view
                // builder, so posts render as they do for someone not subscribed.
                ChatUtils.ChatViewType chatViewType = ChatUtils.ChatViewType.Channel_NonSubscriber;
                ChannelMessageHandler handler = new ChannelMessageHandler() {
                    @Override
                    public void onMessageUpdate(ChattingData data) {
                        // The personal setting is looked up by channelKey for each message, which
                        // uses the value updateChannel copied from the loaded channel.
                        PersonalSetting viewSetting = PersonalSettingUtils.getInstance().getPersonalSetting(channelKey);
                        View v = ChattingViewBuilder.getView(ChannelMarketInfoV2FragmentActivity.this, data, viewSetting, chatViewType);
                        if (v != null) {
                            // Long press is switched off at every level, including the bubble's
                            // own flag, so previews here offer no message actions.
                            v.setLongClickable(false);
                            v.setOnLongClickListener(null);
                            if (v instanceof RHMBubbleParent) {
                                ((RHMBubbleParent) v).setEnabledLongPress(false);
                            }
                            mContentPost.addView(v);
                        }
                    }
                };
                ChannelPostTask channelPostTask = new ChannelPostTask(channelpost.getMessages(), handler, channelKey, chatViewType);
                if (!executor.isShutdown()) // a load that ends after onDestroy
                    executor.submit(channelPostTask);

            } else {
                // Shown when the posts object is null or has no messages.
                RHMNoResultView noresultView = new RHMNoResultView(this);
                noresultView
                        .initiateContent(R.string.channel_no_posts);
                mContentPost.addView(noresultView);
            }
        }
    }

    // Lists one rounded thumbnail per shared image URL and shows how many there are. For example,
    // three URLs give the text "3" and three thumbnails. With no URLs the count reads "0" and the
    // scroll row is hidden.
    private void updateChannelPhoto(ChannelPosts channelpost) {
        if (mWrapperPhotos != null || mContentPhotos != null) {
            mContentPhotos.removeAllViews();
            if (channelpost != null && channelpost.getSharedImages() != null
                    && channelpost.getSharedImages().size() > 0) {
                try {
                    if (mNumberPhotos != null) {
                        mNumberPhotos.setText(String.format("%d", channelpost
                                .getSharedImages().size()));
                    }

                    if (mContentPhotos != null) {
                        mContentPhotos.removeAllViews();
                        LayoutInflater inflater = (LayoutInflater) this
                                .getSystemService(LAYOUT_INFLATER_SERVICE);
                        // Thumbnails are requested at low quality. The cover, by contrast, uses
                        // high quality.
                        BitmapHelper.ImageQuality quality = BitmapHelper.ImageQuality.Low;

                        for (String url : channelpost.getSharedImages()) {
                            View parent = inflater.inflate(
                                    R.layout.ui_imageview_corner,
                                    mContentPhotos, false);
                            ImageView imageview = (ImageView) parent
                                    .findViewById(R.id.photo_image);
                            ProgressBar progress = (ProgressBar) parent
                                    .findViewById(R.id.photo_progress);
                            // Each thumbnail gets a touch listener and a progress bar that
                            // loadImage is given while the image downloads.
                            imageview.setOnTouchListener(new TouchEvent());
                            UrlDownloader
                                    .getInstance()
                                    .loadImage(
                                            new WeakReference<>(
                                                    ChannelMarketInfoV2FragmentActivity.this),
                                            url, url, imageview, null,
                                            DefaultDrawable.getInstance()
                                                    .getPromotionDetail(
                                                            this),
                                            quality, progress, null);
                            imageview.setOnClickListener(onImageClick);
                            // The URL is changed only after loadImage has received it, so the
                            // download uses the original URL. For example, "...download?token=T"
                            // is stored as "...download?token=T&q=low", while a URL already ending
                            // in "q=low" is stored unchanged.
                            if (!url.endsWith("q=low")) {
                                url += "&q=low";
                            }
                            imageview.setContentDescription(url);
                            mContentPhotos.addView(parent);
                        }
                    }
                    mWrapperPhotos.setVisibility(View.VISIBLE);
                    mWrapperPhotosScroll.setVisibility(View.VISIBLE);
                } catch (Exception e) {
                    logger.error("Exception ", e);
                    mWrapperPhotos.setVisibility(View.GONE);
                }
            } else {
                if (mNumberPhotos != null) {
                    mNumberPhotos.setText("0");
                }
                if (mWrapperPhotosScroll != null) {
                    mWrapperPhotosScroll.setVisibility(View.GONE);
                }
            }
        }
    }

    // The loaded name wins. If both it and the fallback are null, the text is left as it was.
    private void updateChannelName(ChannelData channelData) {
        if (mChannelName != null) {
            if (channelData != null && channelData.getChannelName() != null) {
                mChannelName.setText(channelData.getChannelName());
            } else if (channelName != null) {
                mChannelName.setText(channelName);
            }
        }
    }

    // Prefixes the key label. Without loaded data, the key part comes from converting the stored
    // JID with XMPPClientConnection.
    private void updateChannelKey(ChannelData channelData) {
        if (mChannelKey != null) {
            if (channelData != null && channelData.getChannelKeyShort() != null) {
                mChannelKey.setText(getString(R.string.channel_info_label_key)
                        + channelData.getChannelKeyShort());
            } else if (channelKey != null) {
                mChannelKey.setText(getString(R.string.channel_info_label_key)
                        + XMPPClientConnection.getInstance().getChannelKeyofJID(channelKey));
            }
        }
    }

    // Stores the new count in the field so saveState keeps it. If the count is null, the
    // previously known value is shown.
    private void updateChannelSubscriber(Channel channel) {
        if (mChannelSubscriber != null) {
            if (channel != null && channel.getNumberOfSubscribers() != null) {
                channelSubscriber = channel.getNumberOfSubscribers().intValue();
            }
            mChannelSubscriber.setText(getSubscriberString(channelSubscriber));
        }
    }

    // A null approval flag keeps the previous value of channelApproval rather than resetting it.
    private void updateChannelApproval(Channel channel) {
        if (mChannelStatus != null) {
            if (channel != null && channel.isNeedApproval() != null) {
                channelApproval = channel.isNeedApproval().booleanValue();
            }
            mChannelStatus.setText(getString((channelApproval) ?
                    R.string.channel_need_approval : R.string.channel_no_need_approval));
        }
    }

    // For example, 42 subscribers gives "<subscriber label> : 42".
    private String getSubscriberString(int numberOfSubscriber) {
        return String.format(
                "%s : %d",
                getString(R.string.alert_dialog_channel_owner_option_subscriber),
                numberOfSubscriber);
    }

    // Puts the channel ID text in the action bar. Without loaded data it converts channelID, and
    // with no ID it passes null.
    private void updateChannelState(ChannelData channelData) {
        if (channelData != null && channelData.getChannelIDUI() != null) {
            super.updateActionBar(channelData.getChannelIDUI(), false);
        } else {
            String text = null;
            if (channelID != null) {
                text = CustomMessageConverter.getChannelIDText(channelID);
            }

            super.updateActionBar(text, false);
        }
    }

    // An empty description counts as missing and shows the "no short description" text. A loaded
    // description is kept in the field for saveState.
    private void updateChannelShortDesc(ChannelData channelData) {
        if (mChannelDesc != null) {
            if (channelData != null
                    && channelData.getChannelShortDesc() != null) {
                channelShortDesc = channelData.getChannelShortDesc();
            }
            if (channelShortDesc != null && channelShortDesc.length() > 0) {
                mChannelDesc.setText(channelShortDesc);
            } else {
                mChannelDesc.setText(R.string.channel_no_short_desc);
            }
        }
    }

    // With no data the cover is cleared. With data it loads at high quality and becomes tappable
    // to zoom, with the image URL as its content description.
    private void updateChannelCover(ChannelData channelData) {
        if (channelData == null) {
            mCover.setImageDrawable(null);
        } else {
            ChannelUtils.getImageCoverChannelBitmap(BitmapHelper.ImageQuality.High, this,
                    channelData, mCover, null);
            mCover.setOnClickListener(onImageClick);
            mCover.setContentDescription(channelData.getChannelCoverImageURL());
        }
    }

    // Shows the default thumbnail until data arrives. The flag button only gets its listener here,
    // so flagging is unavailable before loading ends.
    private void updateChannelImage(final ChannelData channelData) {
        if (channelData == null) {
            mPhoto.setImageDrawable(DefaultDrawable.getInstance()
                    .getPromotionThumbs(this));
        } else {
            ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, this,
                    channelData, mPhoto, DefaultDrawable.getInstance()
                            .getPromotionThumbs(this));
            mPhoto.setOnClickListener(onImageClick);
            mPhoto.setContentDescription(channelData.getChannelImageURLLow());

            mFlag.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    RHMToastFlagReason rhmToastFlagReason = new RHMToastFlagReason(ChannelMarketInfoV2FragmentActivity.this,
                            channelData.getChannelKey());
                    rhmToastFlagReason.show();
                }
            });
        }
    }

    // Starts a flag request for the given key and reason on a parallel AsyncTask. Both this
    // activity and the flag dialog are handed to the task.
    public void startFlaggingChannelTask(Reason reason, String channelKey, RHMToastFlagReason rhmToastFlagReason) {
        ChannelTask1.RequestFlagChannelOrThreadWorker task = new ChannelTask1.RequestFlagChannelOrThreadWorker(channelKey, reason,
                        this, null, rhmToastFlagReason, null);
        AsynctaskUtils.executeAsyncTaskParallel(task);
    }

    // Maps the subscription status to the action-bar action. Subscribed gives Unsubscribe and
    // enables chat. Pending or Rejected gives Unsubscribe with chat hidden. Non-subscribed gives
    // Subscribe. Deleted shows a label with no action. A null status removes the action. Nothing
    // changes while mActionBar is null.
    private void updateSubscribeButton(Channel channel, ChannelData channelData) {
        if (mActionBar != null) {
            if (channelData != null && channelData.getStatus() != null) {
                switch (channelData.getStatus()) {
                    case subscribed:
                        super.updateActionBar(R.string.action_title_unsubscribe,
                                onUnsubscribeClick);
                        // On the user's own channel the unsubscribe action is removed again, but
                        // the chat shortcut stays enabled.
                        if (channel != null && channel.isMyChannel() != null && channel.isMyChannel()) {
                            super.updateActionBar(null, null);
                        }
                        mImageChat.setVisibility(View.VISIBLE);
                        mImageChat.setOnTouchListener(new TouchEvent());
                        mImageChat.setClickable(true);
                        mImageChat.setOnClickListener(onChatClick);
                        break;
                    case Pending:
                    case Rejected:
                        super.updateActionBar(R.string.action_title_unsubscribe,
                                onUnsubscribeClick);
                        mImageChat.setVisibility(View.GONE);
                        break;
                    case non_subscribed:

                        super.updateActionBar(R.string.action_title_subscribe,
                                onSubscribeClick);
                        mImageChat.setVisibility(View.GONE);
                        break;
                    case Deleted:
                        super.updateActionBar(R.string.action_title_deleted,
                                null);
                        // Deleted is the last case, so it needs no break to stop fall-through.
                        super.updateActionBar(false);
                        mImageChat.setVisibility(View.GONE);
                }
            } else {
                super.updateActionBar(null, null);
                mImageChat.setVisibility(View.GONE);
            }
        }
    }

    // Runs through runOnUiThread because an AsyncTask must be started on the UI thread. The task
    // receives whatever the channel field holds at that moment.
    private void subscribe(final boolean isSubscribe) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ChannelTask1.RequestSubscribeChannel task = new ChannelTask1.RequestSubscribeChannel(ChannelMarketInfoV2FragmentActivity.this,
                                channel, isSubscribe);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    // Also runs through runOnUiThread to start the task. The request uses channelID as it stands
    // after restoreState.
    private void loadData() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                GetChannelTask task = new GetChannelTask(ChannelMarketInfoV2FragmentActivity.this, channelID);
                AsynctaskUtils.executeAsyncTaskParallel(task);
            }
        });
    }

    // A null result is ignored, so the placeholder stays. channelApproval is reset to false before
    // reading the flag, so a missing flag from the server means no approval is needed.
    private void updateChannel(Channel channel, ChannelData data) {
        this.channel = channel;
        if (this.channel != null) {
            if (this.channel.getChannelId() != null) {
                channelID = this.channel.getChannelId().toString();
            }
            channelName = this.channel.getName();
            channelKey = this.channel.getChannelKey();

            if (this.channel.getNumberOfSubscribers() != null) {
                channelSubscriber = this.channel.getNumberOfSubscribers()
                        .intValue();
            }

            channelApproval = false;
            if (this.channel.isNeedApproval() != null) {
                channelApproval = this.channel.isNeedApproval();
            }

            // The channel field is assigned before this call, which lets
            // onChannelSubscriptionUpdate inside updateView match it against itself.
            updateView(channel, data);
        }
    }

    // CHANNEL_INFO_REQUEST refreshes the current channel. CHANNEL_CHAT_REQUEST is the chat screen
    // opened by onChatClick, and it only acts when the result carries "sidebarDirection". Any
    // exception is logged and the result is ignored.
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            if (resultCode == RESULT_OK) {
                if (requestCode == Constant.CHANNEL_INFO_REQUEST) {
                    if (channel != null) {
                        updateChannel(channel);
                    }
                } else if (requestCode == Constant.CHANNEL_CHAT_REQUEST) {
                    if (data != null && data.getExtras() != null
                            && data.getExtras().containsKey("sidebarDirection")) {
                        // When the chat reports a deletion of this very channel's key, the result
                        // is passed straight back and this screen closes too.
                        if (data.getExtras().containsKey("lastDelete")) {
                            String deletedChannelKey = data.getExtras().getString("lastDelete");
                            if (channel != null && channel.getChannelKey() != null &&
                                    deletedChannelKey != null &&
                                    deletedChannelKey.equalsIgnoreCase(channel.getChannelKey())) {
                                slideBackWithBundle(RESULT_OK, data);
                            }
                        } else {
                            // Otherwise this channel's key is recorded as "lastDelete" in the
                            // returned intent. Because it becomes this activity's intent,
                            // onBackPressed later returns it to the caller.
                            if (channel != null && channel.getChannelKey() != null
                                    && data != null && data.getExtras() != null) {
                                data.putExtra("lastDelete", channel.getChannelKey());
                                setIntent(data);
                            }
                        }
                    }

                }
            }
        } catch (Exception e) {
            logger.error("Exception in handling activity result", e);
        }
    }

    // The CHANNEL_INFO_REQUEST path calls this with the channel field itself, which is then passed
    // on to onChannelMessageUpdate with true.
    private void updateChannel(Channel channel) {
        if (this.channel.getChannelId() == channel.getChannelId()) {
            onChannelMessageUpdate(channel, true);
        }
    }

    // Accepts only a channel whose ID equals the loaded one, comparing int values, and ignores any
    // null on either side. For example, with channel 12 loaded, an update for 12 replaces it and
    // redraws the count and button, while an update for 15 is dropped.
    @Override
    public void onChannelSubscriptionUpdate(Channel newChannel, ChannelData data) {
        if (channel != null && newChannel != null && channel.getChannelId() != null
                && newChannel.getChannelId() != null
                && channel.getChannelId().intValue() == newChannel.getChannelId().intValue()) {
            channel = newChannel;
            updateChannelSubscriber(newChannel);
            updateSubscribeButton(newChannel, data);
        }
    }

    // Static, holding the activity only through a WeakReference, so an unfinished load does not
    // keep a closed screen alive. doInBackground stores its results in fields that onPostExecute
    // reads.
    private static class GetChannelTask extends
            ChannelTask1.ChannelRequest {
        private final String channelID;
        private final WeakReference<ChannelMarketInfoV2FragmentActivity> activityRef;
        private Channel channel;
        private ChannelData channelData;

        public GetChannelTask(ChannelMarketInfoV2FragmentActivity c,
                              String channelID) {
            super(ChannelTask1.ChannelRequestType.REQ_CHANNEL_INFO);
            this.channelID = channelID;
            activityRef = new WeakReference<ChannelMarketInfoV2FragmentActivity>(
                    c);
        }

        /**
         * Shows the progress indicator only if the activity is still alive and implements
         * ProgressAction.
         */
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            if (activityRef != null && activityRef.get() != null) {
                ChannelMarketInfoV2FragmentActivity activity = activityRef
                        .get();

                if (activity instanceof ProgressAction) {
                    activity.showProgress(activity);
                }
            }
        }

        /**
         * Returns three fixed groupchat message stanzas as raw XML strings.
         */
        public ArrayList<String> getSampleMessages() {
            ArrayList<String> list = new ArrayList<String>();
            list.add("<message id=\"+15550100001@chat.example_20140926165237.248\" to=\"+15550100002@chat.example\" type=\"groupchat\" from=\"samplechannel@channel.chat.example/+15550100001\" name=\"Sample User\" role=\"admin\"><body>OOoojjjlllll</body><headers xmlns=\"http://messenger.example/protocol/chat\"><created>20140926T09:53:10</created></headers></message>");
            list.add("<message id=\"+15550100001@chat.example_20140926165254.422\" to=\"+15550100002@chat.example\" type=\"groupchat\" from=\"samplechannel@channel.chat.example/+15550100001\" name=\"Sample User\" role=\"admin\"><body>Iooiiiiiiiui</body><headers xmlns=\"http://messenger.example/protocol/chat\"><created>20140926T09:53:27</created></headers></message>");
            list.add("<message id=\"+15550100001@chat.example_20140926165308.589\" to=\"+15550100002@chat.example\" type=\"groupchat\" from=\"samplechannel@channel.chat.example/+15550100001\" name=\"Sample User\" role=\"admin\"><body>LLlckkkcjjjo</body><headers xmlns=\"http://messenger.example/protocol/chat\"><created>20140926T09:53:41</created></headers></message>");
            return list;
        }

        /**
         * Returns five fixed download URLs. Inside the catch it returns null.
         */
        public ArrayList<String> getSampleUrls() {
            ArrayList<String> urls = null;
            try {
                urls = new ArrayList<String>();
                urls.add("https://testbed.example:9091/plugins/inphochat/download?token=<DOWNLOAD_TOKEN_1>");
                urls.add("https://testbed.example:9091/plugins/inphochat/download?token=<DOWNLOAD_TOKEN_2>");
                urls.add("https://testbed.example:9091/plugins/inphochat/download?token=<DOWNLOAD_TOKEN_3>");
                urls.add("https://testbed.example:9091/plugins/inphochat/download?token=<DOWNLOAD_TOKEN_4>");
                urls.add("https://testbed.example:9091/plugins/inphochat/download?token=<DOWNLOAD_TOKEN_5>");
            } catch (Exception e) {
                logger.error("Exception ", e);
                urls = null;
            }
            return urls;
        }

        /**
         * Integer.parseInt throws on a null or non-numeric channelID. That exception, like any
         * other, is caught and logged, and the task returns false. A channel missing from the
         * repository also returns false.
         */
        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                channel = ChannelsRepository.getInstance().getChannelsByChannelId(
                        Integer.parseInt(channelID));

                if (channel != null) {
                    ServerResponse serverResponse = ChannelManager.getInstance().requestGetChannelDetail(channel);
                    // With no server response, the locally stored channel is still parsed and
                    // shown. Error text is copied so onPostExecute can show it.
                    if (serverResponse != null) {
                        errorMessages = serverResponse.getErrorMessage();
                        errorTitle = serverResponse.getErrorTitle();

                        // A deleted channel is marked and saved, then the method returns early
                        // with channelData still null. The screen then redraws with placeholders
                        // and no subscribe action.
                        if (serverResponse.getErrorType() == ServerResponse.ErrorType.channel_deleted) {
                            channel.setIsDeleted(true);
                            ChannelsRepository.getInstance().update(channel);
                            return true;
                        } else {
                            // A server copy replaces the local one only when present, and every
                            // cache is updated with whichever copy is kept.
                            if (serverResponse.getChannel() != null) {
                                channel = serverResponse.getChannel();
                            }

                            ChannelUtils.updateAllCache(channel);
                        }
                    }

                    // Parses the stored recent-post JSON only when no parsed posts exist yet. On a
                    // parse error the posts stay null and the screen shows its empty states.
                    if (channel.getRecentPosts() == null && channel.getRecentPost() != null
                            && channel.getRecentPost().length() > 0) {
                        try {
                            ChannelPosts obj = ObjectMapperUtils.getInstance().getObjectMapper().readValue(channel.getRecentPost(), ChannelPosts.class);
                            channel.setRecentPosts(obj);
                        } catch (Exception e) {
                            logger.error("Exception ", e);
                        }
                    }

                    channelData = ChannelUtils.populateChannelData(channel);


                    return true;
                }
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
            return false;
        }

        /**
         * Does nothing once the activity is gone. Otherwise it applies the channel, shows any
         * server error even if loading succeeded, and hides the progress indicator last.
         */
        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityRef != null && activityRef.get() != null) {
                ChannelMarketInfoV2FragmentActivity activity = activityRef
                        .get();
                if (channel != null) {
                    activity.updateChannel(channel, channelData);
                }
                if (errorMessages != null) {
                    ResponseErrorUtils.showGlobalError(activity, errorTitle,
                            errorMessages);
                }
                if (activity instanceof ProgressAction) {
                    activity.dismissProgress();
                }
            }
        }
    }
}
