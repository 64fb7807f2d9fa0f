/*
 * Renders one chat message row as a composite view: it inflates a layout, looks up one child
 * widget for each content kind, and shows only the children that match the message's bubble type.
 * initiateContent stores the row's ChattingData and settings, then runs the header, delete-state,
 * sender, content, font and target-message updates in that order. In delete (edit) mode, taps and
 * long presses on the bubble or its children toggle the selection check and add or remove the data
 * in the action bar. A long press outside edit mode on a failed, non-broadcast message opens a
 * retry/delete dialog, which can requeue the message or start a background delete task.
 */
package com.milenex.rhmessenger.widget.chat;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.QueuingUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.fragmentactivity.ChattingFragmentActivity;
import com.milenex.rhmessenger.listener.IRHMActionBar;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.task.ChattingTask;
import com.milenex.rhmessenger.util.ChatUtils;
import com.milenex.rhmessenger.util.Font;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMTextView;
import com.milenex.rhmessenger.widget.RHMToast;

import java.util.ArrayList;
import java.util.List;

public abstract class RHMChatBubble extends LinearLayout implements
        RHMChatDefaultInterface {

    /**
     * Root returned by inflating getLayoutID() into this view; every child lookup in init searches
     * it.
     */
    private View view;

    /**
     * Each child widget below may be null if the inflated layout lacks its id, so every use of one
     * is null-checked except mCheck, mSectionLabel and mWrapperContent.
     */
    private RHMChatNotification mNotification;
    private RHMChatSender mSender;

    private RHMChatMessage mMessage;
    private RHMChatPhoto mPhoto;
    private RHMChatAudio mAudio;
    private RHMChatVideo mVideo;
    private RHMChatContact mContact;
    private RHMChatSticker mSticker;
    private RHMChatDetail mDetail;
    private RHMChatCoupon mCoupon;
    private RHMChatRecommend mRecommend;
    private RHMChatFileTransfer rhmChatFileTransfer;

    private RHMChatPromotedChannel mPromoted;

    /**
     * Shared time widget passed into several children; the view* methods and updateContent decide
     * whether it is shown.
     */
    private RHMChatTime mTimeMulti;
    private ImageButton mCheck;
    private RHMTextView mSectionLabel;
    /**
     * Container for the content children; its background is the bubble drawable, or transparent
     * for kinds shown without a bubble.
     */
    private LinearLayout mWrapperContent;

    /**
     * Data for the row being shown; null until initiateContent and allowed to be null afterwards,
     * in which case most updates hide their part or do nothing.
     */
    private ChattingData mData;
    /**
     * Font preference key handed to Font.getFontSize; null skips all font-size changes.
     */
    private String prefSize;
    /**
     * True while the chat is in edit mode, where taps select rows instead of acting on them;
     * startEdit can switch it on locally.
     */
    private boolean isInDeleteState;
    /**
     * Must be non-null before updateSender runs on incoming data, since it is compared with equals
     * without a null check.
     */
    private ChatUtils.ChatViewType chatType;
    private boolean showHeader;

    private boolean isBlock;

    /**
     * Receives the selected rows; highlightBubble adds or removes mData from it.
     */
    private IRHMActionBar<ChattingData> actionBar;

    private static final Logger logger = LoggerFactory
            .getLogger(RHMChatBubble.class);

    /**
     * Handed to children that expose a highlight hook; it only forwards to highlightBubble while
     * the row is in edit mode, so children can call it freely.
     */
    private OnBubbleHighlight onBubbleHighlight = new OnBubbleHighlight() {

        @Override
        public void onBubbleHighlighted() {
            if (isInDeleteState) {
                highlightBubble();
            }
        }
    };

    /**
     * Check button handler: flips the button's selected state and mirrors the new value into
     * mData, then repaints the row background. It reads the old state first, so selected true
     * becomes false and false becomes true.
     */
    private final OnClickListener onCheckClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            boolean isCheck = v.isSelected();
            v.setSelected(!isCheck);
            mData.setSelected(!isCheck);
            // Background must follow the new selection, otherwise the row stays highlighted after
            // unchecking.
            updateHighlightBackground();
        }

    };

    /**
     * Retry button of the failure dialog: reloads the stored message by packet ID and queues it
     * for sending again.
     */
    private final OnClickListener onRetrySend = new OnClickListener() {

        @Override
        public void onClick(View v) {
            try {
                // A message missing from the repository means there is nothing to resend, and the
                // click does nothing.
                Message msg = MessageRepository.getInstance().getMessageByPacketID(mData.getPacketID());
                if(msg != null) {
                    // Clears the three time flags (update(false, false, false)) and re-renders
                    // before requeuing, so the error state disappears from the bubble at once.
                    if(mData.getTime() != null) {
                        mData.getTime().update(false, false, false);
                        updateContent();
                    }
                    QueuingUtils.getInstance().retryMessage(null, msg);
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
            }
        }
    };

    /**
     * Plain taps matter only in edit mode, where they toggle this row's selection.
     */
    private final OnClickListener onBubbleClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isInDeleteState) {
                highlightBubble();
            }
        }
    };

    /**
     * Long press handler. Returns false only when there is no data, leaving the event unconsumed;
     * otherwise it always consumes it.
     */
    private final OnLongClickListener onBubbleLongClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            boolean ok = true;

            if (mData == null) {
                ok = false;
            } else {
                // Outside edit mode a long press either offers a resend for a failed,
                // non-broadcast message or enters edit mode with this row selected.
                if (!isInDeleteState) {
                    if (!mData.isBroadcast() && mData.getTime() != null && mData.getTime().isError()) {
                        showRetrySendMessage();
                        return ok;
                    } else {
                        startEdit();
                        return ok;
                    }
                }

                // Already in edit mode: toggles the check through its own click handler, which
                // flips mData's selection; unlike highlightBubble this path does not touch the
                // action bar.
                mCheck.performClick();
            }

            return ok;
        }
    };

    /**
     * Shows a two-button failure dialog whose delete and retry buttons run onRetryDelete and
     * onRetrySend. It needs a live Activity context; with any other context, or a finishing
     * Activity, nothing is shown.
     */
    private void showRetrySendMessage() {
        if (getContext() != null && getContext() instanceof Activity && !((Activity) getContext()).isFinishing()) {
            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    RHMToast.ToastButtonType type = RHMToast.ToastButtonType.Double;
                    ErrorMessage retryMessage = new ErrorMessage(getContext(),
                            getContext().getString(R.string.alert_dialog_message_failed_title),
                            getContext().getString(R.string.alert_dialog_message_failed_content),
                            true,
                            type,
                            getContext().getString(R.string.alert_dialog_message_failed_delete),
                            getContext().getString(R.string.alert_dialog_message_failed_retry),
                            onRetryDelete,
                            onRetrySend);
                    retryMessage.show();
                }
            });
        }
    }

    /**
     * Delete button of the failure dialog: wraps mData in a one-element list and runs the chat
     * delete worker for this chat's JID on the parallel async executor.
     */
    private final OnClickListener onRetryDelete = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // The worker needs an Activity, so a non-Activity context makes this a no-op.
            if (getContext() != null && getContext() instanceof Activity) {
                ((Activity) getContext()).runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        List<ChattingData> list = new ArrayList<ChattingData>();
                        list.add(mData);
                        ChattingTask.DeleteChatDevWorker task = new ChattingTask.DeleteChatDevWorker(
                                        (Activity) getContext(),
                                        list,
                                        false,
                                        mData.getChatJID());
                        AsynctaskUtils.executeAsyncTaskParallel(
                                task, new Void[]{});
                    }
                });
            }
        }
    };

    /**
     * Both constructors skip inflation in the layout editor preview, so there every child field
     * stays null.
     */
    public RHMChatBubble(Context context) {
        super(context, null);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatBubble(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * Inflates the layout with attachToRoot true, so this LinearLayout becomes its parent, then
     * caches each child by id. Casts assume each id, when present, holds the matching widget type.
     */
    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(getLayoutID(), this, true);

        mSectionLabel = (RHMTextView) view.findViewById(R.id.section_label);

        mCheck = (ImageButton) view.findViewById(R.id.check);
        mWrapperContent = (LinearLayout) view.findViewById(R.id.bubble);

        mNotification = (RHMChatNotification) view
                .findViewById(R.id.bubble_notification);
        mSender = (RHMChatSender) view.findViewById(R.id.bubble_sender);
        mMessage = (RHMChatMessage) view.findViewById(R.id.bubble_message);
        mPhoto = (RHMChatPhoto) view.findViewById(R.id.bubble_photo);
        mAudio = (RHMChatAudio) view.findViewById(R.id.bubble_audio);
        mVideo = (RHMChatVideo) view.findViewById(R.id.bubble_video);
        mContact = (RHMChatContact) view.findViewById(R.id.bubble_contact);
        mSticker = (RHMChatSticker) view.findViewById(R.id.bubble_sticker);
        mCoupon = (RHMChatCoupon) view.findViewById(R.id.bubble_coupon);
        mDetail = (RHMChatDetail) view.findViewById(R.id.bubble_detail);
        mRecommend = (RHMChatRecommend) view
                .findViewById(R.id.bubble_recommend);
        mPromoted = (RHMChatPromotedChannel) view
                .findViewById(R.id.bubble_promoted);
        rhmChatFileTransfer = (RHMChatFileTransfer) view
                .findViewById(R.id.bubble_file_transfer);

        mTimeMulti = (RHMChatTime) view.findViewById(R.id.time_multi);
    }

    /**
     * Binds a row: stores all settings first because updateHeader and updateView read these
     * fields, then attaches the tap and long-press handlers to the row itself. The showHeader
     * argument reaches its field through updateHeader.
     */
    public void initiateContent(ChattingData chattingData,
                                boolean isInDeleteState, boolean isBlock, String prefSize,
                                boolean showHeader, ChatUtils.ChatViewType chatType,
                                IRHMActionBar<ChattingData> actionBar) {
        this.actionBar = actionBar;
        this.mData = chattingData;
        this.prefSize = prefSize;
        this.isBlock = isBlock;
        this.isInDeleteState = isInDeleteState;
        this.chatType = chatType;

        updateHeader(showHeader);
        updateView();

        setOnClickListener(onBubbleClick);
        setOnLongClickListener(onBubbleLongClick);
    }

    /**
     * Can be called alone to show or hide the date section label without rebinding the content.
     */
    public void updateHeader(boolean showHeader) {
        this.showHeader = showHeader;

        updateSection();
    }

    /**
     * Order matters: delete state sets the check and background, sender and content choose visible
     * children, then font sizes apply to the bound children, and the target detail is bound last.
     */
    private void updateView() {
        updateDeleteState();
        updateSender();
        updateContent();
        updateFontSize();

        updateTargetMessage();
    }

    /**
     * The detail child is bound from mData's target for every row that has data, and gets the
     * highlight hook and both click handlers.
     */
    private void updateTargetMessage() {
        if (mDetail != null) {
            if (mData == null) {
                mDetail.setVisibility(GONE);
            } else {
                mDetail.initiateContent(mData.getTarget(), mData.isIncoming());
                mDetail.setBubbleHighLight(onBubbleHighlight);

                this.mDetail.setOnClickListener(onBubbleClick);
                this.mDetail.setOnLongClickListener(onBubbleLongClick);
            }
        }
    }

    /**
     * The sender name is shown only for incoming messages in chat types other than Single,
     * Single_Block and System; outgoing messages and rows without data hide it.
     */
    private void updateSender() {
        if (mSender != null) {
            if (mData != null && mData.isIncoming()) {
                if (chatType.equals(ChatUtils.ChatViewType.Single) || chatType.equals(ChatUtils.ChatViewType.Single_Block) ||
                        chatType.equals(ChatUtils.ChatViewType.System)) {
                    mSender.setVisibility(View.GONE);
                } else {
                    mSender.initiateContent(mData.getSender(),
                            mData.getChatJID(), chatType);
                    mSender.setVisibility(View.VISIBLE);
                }
            } else {
                mSender.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Sets the visibility of the eleven content children in the argument order notification,
     * message, photo, audio, video, contact, sticker, coupon, recommend, promoted, file transfer.
     * Absent children are skipped; the detail and time widgets are not touched here.
     */
    private void updateVisible(int notif, int msg, int photo, int audio,
                               int video, int contact, int sticker, int coupon, int recommend,
                               int promoted, int fileTransfer) {

        if (mNotification != null) {
            mNotification.setVisibility(notif);
        }

        if (mMessage != null) {
            mMessage.setVisibility(msg);
        }

        if (mPhoto != null) {
            mPhoto.setVisibility(photo);
        }

        if (mAudio != null) {
            mAudio.setVisibility(audio);
        }

        if (mVideo != null) {
            mVideo.setVisibility(video);
        }

        if (mContact != null) {
            mContact.setVisibility(contact);
        }

        if (mSticker != null) {
            mSticker.setVisibility(sticker);
        }

        if (mCoupon != null) {
            mCoupon.setVisibility(coupon);
        }

        if (mRecommend != null) {
            mRecommend.setVisibility(recommend);
        }

        if (mPromoted != null) {
            mPromoted.setVisibility(promoted);
        }

        if (rhmChatFileTransfer != null) {
            rhmChatFileTransfer.setVisibility(fileTransfer);
        }
    }

    /**
     * Chooses the visible children from the bubble type: each case first sets the visibility
     * pattern, then binds the children through the matching view* method, then sets the bubble
     * background. With no data or no type the whole content container is hidden.
     */
    private void updateContent() {
        if (mData != null && mData.getBubbleType() != null) {
            mWrapperContent.setVisibility(View.VISIBLE);
            switch (mData.getBubbleType()) {
                // Notifications are drawn without bubble background.
                case ONLY_NOTIFICATION:
                    updateVisible(View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewOnlyNotification();
                    showBubble(null, false);
                    break;

                case ONLY_MESSAGE:
                    updateVisible(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewOnlyMessage();
                    showBubble(mMessage, true);
                    break;

                case SYSTEM_PROMOTED:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE);
                    viewOnlyPromoted();
                    showBubble(mPromoted, true);
                    break;

                case ONLY_PHOTO:
                    updateVisible(View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewOnlyPhoto();
                    showBubble(mPhoto, true);
                    break;

                // Audio and video hide the shared time widget after binding, because the view*
                // calls may have shown it; for the combined cases this overrides the showMultiLine
                // in viewCombMessageAudio and viewCombMessageVideo.
                case ONLY_AUDIO:
                    updateVisible(View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewOnlyAudio();
                    showBubble(mAudio, false);
                    if (mTimeMulti != null) {
                        mTimeMulti.setVisibility(View.GONE);
                    }
                    break;

                case ONLY_VIDEO:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                    viewOnlyVideo();
                    showBubble(mVideo, false);
                    if (mTimeMulti != null) {
                        mTimeMulti.setVisibility(View.GONE);
                    }
                    break;

                // Example: COMB_MESSAGE_PHOTO makes the message and photo children visible, binds
                // the text then the photo, and keeps the bubble background.
                case COMB_MESSAGE_PHOTO:
                    updateVisible(View.GONE, View.VISIBLE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewCombMessagePhoto();
                    showBubble(mPhoto, true);
                    break;

                case COMB_MESSAGE_CONTACT:
                    updateVisible(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewCombMessageContact();
                    showBubble(mContact, true);
                    break;

                case COMB_MESSAGE_AUDIO:
                    updateVisible(View.GONE, View.VISIBLE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewCombMessageAudio();
                    showBubble(mAudio, true);
                    if (mTimeMulti != null) {
                        mTimeMulti.setVisibility(View.GONE);
                    }
                    break;

                case COMB_MESSAGE_VIDEO:
                    updateVisible(View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE);
                    viewCombMessageVideo();
                    showBubble(mVideo, true);
                    if (mTimeMulti != null) {
                        mTimeMulti.setVisibility(View.GONE);
                    }
                    break;

                case ONLY_CONTACT:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.VISIBLE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                    viewOnlyContact();
                    showBubble(mContact, true);
                    break;

                // Stickers are shown without a bubble background, like notifications, audio and
                // video.
                case ONLY_STICKERS:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE, View.GONE,
                            View.GONE, View.GONE, View.GONE);
                    viewOnlySticker();
                    showBubble(mSticker, false);
                    break;

                case ONLY_COUPON:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.VISIBLE,
                            View.GONE, View.GONE, View.GONE);
                    viewOnlyCoupon();
                    showBubble(mCoupon, true);
                    break;

                case ONLY_RECOMMEND:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.VISIBLE, View.GONE, View.GONE);
                    viewOnlyRecommend();
                    showBubble(mRecommend, true);
                    break;

                case ONLY_FILE_TRANSFER:
                    updateVisible(View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.GONE, View.GONE,
                            View.GONE, View.GONE, View.VISIBLE);
                    viewOnlyFileTransfer();
                    showBubble(rhmChatFileTransfer, true);
                    break;

                // An unknown type leaves the container visible but keeps whatever child visibility
                // the previous bind set.
                default:
                    break;
            }
        } else {
            mWrapperContent.setVisibility(View.GONE);
        }
    }

    /**
     * Applies getBackgroundDrawable() to the content container, then replaces it with transparent
     * when showBubble is false. The first argument is not read.
     */
    private void showBubble(RHMChatDefaultInterface iChatDefault,
                            boolean showBubble) {
        mWrapperContent.setVisibility(View.VISIBLE);
        mWrapperContent.setBackgroundDrawable(getBackgroundDrawable());

        if (!showBubble) {
            mWrapperContent.setBackgroundColor(getResources().getColor(
                    android.R.color.transparent));
        }
    }

    /**
     * Binds the text child with the time, the bubble type and the shared time widget, and routes
     * its taps and long presses to the row handlers so selection works on the text too.
     */
    private void viewOnlyMessage() {
        if (mMessage != null) {
            if (mData == null) {
                mMessage.setVisibility(View.GONE);
            } else {
                mMessage.setVisibility(View.VISIBLE);
                mMessage.initiateContent(mData.getText(), mData.getTime(),
                        true, mData.getBubbleType(), mTimeMulti);
                mMessage.setOnClickListener(onBubbleClick);
                mMessage.setOnLongClickListener(onBubbleLongClick);
            }
        }
    }

    /**
     * Hides the shared time widget if the layout has one.
     */
    private void hideMultiLine() {
        if (mTimeMulti != null) {
            mTimeMulti.setVisibility(GONE);
        }
    }

    /**
     * Shows the shared time widget if the layout has one.
     */
    private void showMultiLine() {
        if (mTimeMulti != null) {
            mTimeMulti.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Notification rows never show a sender name or the shared time, even if updateSender made the
     * sender visible just before.
     */
    private void viewOnlyNotification() {
        if (mNotification != null) {
            if (mData == null) {
                mNotification.setVisibility(View.GONE);
            } else {
                if (mSender != null) {
                    mSender.setVisibility(View.GONE);
                }

                mNotification.setVisibility(View.VISIBLE);
                mNotification.initiateContent(mData.getNotification());
                hideMultiLine();
            }
        }
    }

    /**
     * Contact, photo, audio, video and file transfer children get the highlight hook only in edit
     * mode; outside it they receive null.
     */
    private void viewOnlyContact() {
        if (mContact != null) {
            if (mData == null) {
                mContact.setVisibility(View.GONE);
            } else {
                mContact
                        .setBubbleHighLight(isInDeleteState ? onBubbleHighlight
                                : null);
                mContact.setVisibility(View.VISIBLE);
                mContact.initiateContent(mData.getContact(), mData.getTime(),
                        mTimeMulti);

                mContact.setOnClickListener(onBubbleClick);
                mContact.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    private void viewOnlyPhoto() {
        if (mPhoto != null) {
            if (mData == null) {
                mPhoto.setVisibility(View.GONE);
            } else {
                mPhoto.setBubbleHighLight(isInDeleteState ? onBubbleHighlight
                        : null);
                // The sender JID stays null when the data carries no sender.
                String senderJID = null;
                if (mData.getSender() != null) {
                    senderJID = mData.getSender().getSenderJID();
                }
                mPhoto.setVisibility(View.VISIBLE);
                mPhoto.initiateContent(mData.getPhoto(), mData.getTime(),
                        mData.getChatJID(), senderJID, mData.isIncoming(),
                        mTimeMulti);
                // The photo child also needs the packet ID of the message.
                mPhoto.setPacketID(mData.getPacketID());

                mPhoto.setOnClickListener(onBubbleClick);
                mPhoto.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    private void viewOnlySticker() {
        if (mSticker != null) {
            if (mData == null) {
                mSticker.setVisibility(View.GONE);
            } else {
                mSticker.setVisibility(View.VISIBLE);
                mSticker.initiateContent(mData.getSticker(), mData.getTime(),
                        mTimeMulti);

                mSticker.setOnClickListener(onBubbleClick);
                mSticker.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    /**
     * Audio is bound without the shared time widget and hides it.
     */
    private void viewOnlyAudio() {
        if (mAudio != null) {
            if (mData == null) {
                mAudio.setVisibility(View.GONE);
            } else {
                mAudio.setBubbleHighLight(isInDeleteState ? onBubbleHighlight
                        : null);
                mAudio.setVisibility(VISIBLE);
                mAudio.initiateContent(mData.getAudio(), mData.getTime(),
                        mData.getChatJID(), getSenderJID(), mData.isIncoming());

                mAudio.setOnClickListener(onBubbleClick);
                mAudio.setOnLongClickListener(onBubbleLongClick);

                hideMultiLine();
            }
        }
    }

    /**
     * Requires mData to be non-null; each caller has already checked it. Returns null when there
     * is no sender.
     */
    private String getSenderJID() {
        return mData.getSender() != null ? mData.getSender().getSenderJID()
                : null;
    }

    /**
     * Video, like audio, takes no shared time widget and hides it.
     */
    private void viewOnlyVideo() {
        if (mVideo != null) {
            if (mData == null) {
                mVideo.setVisibility(View.GONE);
            } else {
                mVideo.setBubbleHighLight(isInDeleteState ? onBubbleHighlight
                        : null);
                mVideo.setVisibility(VISIBLE);

                mVideo.initiateContent(mData.getVideo(), mData.getTime(),
                        mData.getChatJID(), getSenderJID(), mData.isIncoming());

                mVideo.setOnClickListener(onBubbleClick);
                mVideo.setOnLongClickListener(onBubbleLongClick);

                hideMultiLine();
            }
        }
    }

    /**
     * Coupon binding needs the packet ID alongside the coupon data.
     */
    private void viewOnlyCoupon() {
        if (mCoupon != null) {
            if (mData == null) {
                mCoupon.setVisibility(View.GONE);
            } else {
                mCoupon.setVisibility(View.VISIBLE);
                mCoupon.initiateContent(mData.getPacketID(), mData.getCoupon(),
                        mData.getTime(), mTimeMulti);

                mCoupon.setOnClickListener(onBubbleClick);
                mCoupon.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    /**
     * Recommendation rows are bound from the channel message of the data.
     */
    private void viewOnlyRecommend() {
        if (mRecommend != null) {
            if (mData == null) {
                mRecommend.setVisibility(View.GONE);
            } else {
                mRecommend.setVisibility(View.VISIBLE);
                mRecommend.initiateContent(mData.getChannelMessage(),
                        mData.getTime(), mTimeMulti);

                mRecommend.setOnClickListener(onBubbleClick);
                mRecommend.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    /**
     * File transfer binding passes the document data, time, shared time widget, chat JID, sender
     * JID and direction.
     */
    private void viewOnlyFileTransfer() {
        if (rhmChatFileTransfer != null) {
            if (mData == null) {
                rhmChatFileTransfer.setVisibility(View.GONE);
            } else {
                rhmChatFileTransfer.setBubbleHighLight(isInDeleteState ? onBubbleHighlight
                        : null);
                rhmChatFileTransfer.setVisibility(VISIBLE);

                rhmChatFileTransfer.initiateContent(mData.getDocumentData(), mData.getTime(),
                        mTimeMulti, mData.getChatJID(), getSenderJID(), mData.isIncoming());

                rhmChatFileTransfer.setOnClickListener(onBubbleClick);
                rhmChatFileTransfer.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    /**
     * Promoted channel rows use the packet ID and channel message, like coupon plus recommend.
     */
    private void viewOnlyPromoted() {
        if (mPromoted != null) {
            if (mData == null) {
                mPromoted.setVisibility(View.GONE);
            } else {
                mPromoted.setVisibility(View.VISIBLE);
                mPromoted.initiateContent(mData.getPacketID(),
                        mData.getChannelMessage(), mData.getTime(), mTimeMulti);

                mPromoted.setOnClickListener(onBubbleClick);
                mPromoted.setOnLongClickListener(onBubbleLongClick);

                showMultiLine();
            }
        }
    }

    /**
     * Combined bubbles bind the text part first, then the attached content, then show the shared
     * time widget.
     */
    private void viewCombMessageContact() {
        viewOnlyMessage();
        viewOnlyContact();
        showMultiLine();
    }

    private void viewCombMessagePhoto() {
        viewOnlyMessage();
        viewOnlyPhoto();
        showMultiLine();
    }

    private void viewCombMessageAudio() {
        viewOnlyMessage();
        viewOnlyAudio();
        showMultiLine();
    }

    private void viewCombMessageVideo() {
        viewOnlyMessage();
        viewOnlyVideo();
        showMultiLine();
    }

    /**
     * Interface methods with no behaviour here: no time background drawable, colour 0, and empty
     * detach, hideTime and showTime.
     */
    @Override
    public Drawable getTimeBackDrawble() {

        return null;
    }

    @Override
    public int getBackgroundColor() {

        return 0;
    }

    @Override
    public void detach() {

    }

    @Override
    public void hideTime() {

    }

    @Override
    public void showTime() {

    }

    /**
     * The section label shows the message date only when a header is requested and the date is
     * present; otherwise it is hidden.
     */
    private void updateSection() {
        if (showHeader && mData != null && mData.getMessageDate() != null) {
            mSectionLabel.setVisibility(View.VISIBLE);
            mSectionLabel.setText(mData.getMessageDate());
        } else {
            mSectionLabel.setVisibility(View.GONE);
        }
    }

    /**
     * In edit mode a deletable row shows the check mirroring mData's selection, while a
     * notification row hides it and drops its listener. Leaving edit mode clears the selection on
     * the data itself and hides the check.
     */
    private void updateDeleteState() {
        if (mData != null) {
            if (isInDeleteState) {
                if (!isDeletable()) {
                    mCheck.setVisibility(View.GONE);
                    mCheck.setOnClickListener(null);
                } else {
                    mCheck.setSelected(mData.isSelected());
                    mCheck.setVisibility(View.VISIBLE);
                    mCheck.setOnClickListener(onCheckClick);

                    // Repaints the row so a row already selected shows highlighted when rebound.
                    updateHighlightBackground();
                }
            } else {
                mData.setSelected(false);
                updateHighlightBackground();
                mCheck.setVisibility(View.GONE);
                mCheck.setOnClickListener(null);
            }
        }
    }

    /**
     * Every row is deletable except notification bubbles; missing data or a missing type count as
     * deletable.
     */
    private boolean isDeletable() {
        return mData == null || mData.getBubbleType() == null || !mData.getBubbleType().equals(ChattingData.BubbleType.ONLY_NOTIFICATION);
    }

    /**
     * Updates the action bar from the selection state before the toggle, then clicks the check so
     * onCheckClick flips it. Example: an unselected row is added, then becomes selected; a second
     * tap removes it and deselects it. The click only changes selection while the check has
     * onCheckClick, that is, in edit mode on a deletable row.
     */
    private void highlightBubble() {
        if (actionBar != null && isDeletable()) {
            if (mData.isSelected()) {
                actionBar.remove(mData);
            } else {
                actionBar.add(mData);
            }

            mCheck.performClick();
        }
    }

    /**
     * Enters edit mode from this row: tells a ChattingFragmentActivity host to start editing,
     * marks this row selected and redraws its check and background. Notification rows cannot start
     * it.
     */
    private void startEdit() {
        if (getContext() != null && isDeletable()) {
            if (getContext() instanceof ChattingFragmentActivity) {
                ((ChattingFragmentActivity) getContext()).onEditClicked();
            }

            mData.setSelected(true);
            isInDeleteState = true;
            updateDeleteState();
        }
    }

    /**
     * Highlights the whole row, not just the bubble, while its data is selected; otherwise it is
     * transparent.
     */
    private void updateHighlightBackground() {
        if (mData != null) {
            if (mData.isSelected()) {
                setBackgroundColor(getResources().getColor(
                        R.color.base_end_color_pressed));
            } else {
                setBackgroundColor(getResources().getColor(
                        android.R.color.transparent));
            }
        }
    }

    /**
     * Converts the preference into a text size; the section label and notification use 4 less than
     * the message text. Example: a size of 16 gives 12 for those two and 16 for the other
     * children.
     */
    private void updateFontSize() {
        if (prefSize != null) {
            float fontSize = Font.getFontSize(prefSize);
            if (mSectionLabel != null) {
                mSectionLabel.setTextSize(fontSize - 4);
            }

            if (mNotification != null
                    && mNotification instanceof RHMChatFontSizeInterface) {
                mNotification.updateFontSize(fontSize - 4);
            }

            if (mSender != null && mSender instanceof RHMChatFontSizeInterface) {
                mSender.updateFontSize(fontSize);
            }

            if (mMessage != null
                    && mMessage instanceof RHMChatFontSizeInterface) {
                mMessage.updateFontSize(fontSize);
            }

            if (mPhoto != null && mPhoto instanceof RHMChatFontSizeInterface) {
                mPhoto.updateFontSize(fontSize);
            }

            if (mAudio != null && mAudio instanceof RHMChatFontSizeInterface) {
                mAudio.updateFontSize(fontSize);
            }

            if (mVideo != null && mVideo instanceof RHMChatFontSizeInterface) {
                mVideo.updateFontSize(fontSize);
            }

            if (mContact != null
                    && mContact instanceof RHMChatFontSizeInterface) {
                mContact.updateFontSize(fontSize);
            }

            if (mSticker != null
                    && mSticker instanceof RHMChatFontSizeInterface) {
                mSticker.updateFontSize(fontSize);
            }

            if (mCoupon != null && mCoupon instanceof RHMChatFontSizeInterface) {
                mCoupon.updateFontSize(fontSize);
            }

            if (rhmChatFileTransfer != null
                    && rhmChatFileTransfer instanceof RHMChatFontSizeInterface) {
                rhmChatFileTransfer.updateFontSize(fontSize);
            }

            if (mRecommend != null
                    && mRecommend instanceof RHMChatFontSizeInterface) {
                mRecommend.updateFontSize(fontSize);
            }
        }
    }

    /**
     * Callback through which child widgets report a tap that should toggle the row's selection.
     */
    public interface OnBubbleHighlight {
        void onBubbleHighlighted();
    }

}
