/*
 * Abstract chat-row view that inflates a subclass-chosen layout into itself, binds one
 * ChattingData message, and manages the parts every bubble shares: the date section header, sender
 * label, multi-line time slot, target detail and a selection check box used in delete mode.
 * initiateContent stores the row state and runs the update steps in a fixed order. The check-box
 * listener is the one place where selection is flipped and reported to the action bar; long press,
 * bubble taps and detail highlights all reach it through performClick. A long press on a failed
 * outgoing message instead opens a dialog whose buttons retry sending through the queue or delete
 * the message in a background task.
 */
package com.milenex.rhmessenger.widget.bubble.library;

import android.app.Activity;
import android.content.Context;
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
import com.milenex.rhmessenger.widget.chat.RHMChatBubble;
import com.milenex.rhmessenger.widget.chat.RHMChatDetail;
import com.milenex.rhmessenger.widget.chat.RHMChatFontSizeInterface;
import com.milenex.rhmessenger.widget.chat.RHMChatSender;
import com.milenex.rhmessenger.widget.chat.RHMChatTime;
import com.milenex.rhmessenger.widget.chat.RHMChatTimeInterface;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public abstract class RHMBubbleParent extends LinearLayout implements IRHMBubbleUpdate {

    private static final Logger logger = LoggerFactory.getLogger(RHMBubbleParent.class);
    /**
     * Gate for long press; when false the long-press listener returns false, so the event is not
     * consumed and default handling continues.
     */
    private boolean isEnabledLongPress = true;
    protected View convertView;
    protected boolean showHeader;
    protected String prefSize;
    // View Holder
    protected RHMTextView mSection;
    protected RHMChatSender mSender;
    protected RHMChatTime mTimeMulti;
    protected LinearLayout mBubble;
    protected RHMChatDetail mDetail;
    protected ImageButton mCheck;

    protected ChattingData mData;
    protected boolean isInDeleteState;
    /**
     * Held weakly so the row does not keep the action bar alive; every use checks get() for null.
     */
    protected WeakReference<IRHMActionBar<ChattingData>> actionBar;
    protected ChatUtils.ChatViewType chatType;
    /**
     * Retries only when a stored Message exists for this packet ID: the time indicator is reset
     * and the row redrawn before the message is queued again. With no stored message nothing
     * happens, and any exception is only logged.
     */
    private final OnClickListener onRetrySend = new OnClickListener() {
        @Override
        public void onClick(View v) {
            try {
                Message sendingMsg = MessageRepository.getInstance().getMessageByPacketID(mData.getPacketID());
                if (sendingMsg != null) {
                    if (mData.getTime() != null) {
                        mData.getTime().update(false, false, false);
                        updateContent();
                    }
                    QueuingUtils.getInstance().retryMessage(null, sendingMsg);
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception", e);
            }
        }
    };
    /**
     * Needs an Activity context, both for runOnUiThread and for the worker. The bound message is
     * wrapped in a one-element list and deleted by DeleteChatDevWorker on the parallel executor.
     */
    public final OnClickListener onRetryDelete = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (getContext() == null || !(getContext() instanceof Activity)) {
                return;
            }

            ((Activity) getContext()).runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    List<ChattingData> lstToDelete = new ArrayList<ChattingData>();
                    lstToDelete.add(mData);

                    ChattingTask.DeleteChatDevWorker task = new ChattingTask.DeleteChatDevWorker(
                            (Activity) getContext(), lstToDelete, false, mData.getChatJID());
                    AsynctaskUtils.executeAsyncTaskParallel(task);
                }
            });
        }
    };

    /**
     * Bubble taps do nothing outside delete mode; inside it they toggle selection like a check-box
     * tap.
     */
    protected final OnClickListener onBubbleClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            if (isInDeleteState) {
                highlightBubble();
            }
        }
    };
    protected final OnLongClickListener onBubbleLongClick = new OnLongClickListener() {

        @Override
        public boolean onLongClick(View v) {
            // Null data or disabled long press returns false, leaving the event unconsumed.
            if (mData != null && isEnabledLongPress) {
                if (!isInDeleteState) {
                    if (!mData.isBroadcast() && mData.getTime() != null && mData.getTime().isError()) {
                        // A failed message offers retry/delete instead of entering edit mode
                        showRetrySendMessage();
                        return true;
                    } else {
                        // isInDeleteState is still false for this row here, so startEdit's
                        // updateDeleteState clears the selection it just set; the performClick
                        // below then sees an unselected item, adds it to the action bar and
                        // selects it.
                        startEdit();
                    }
                }
                // Long press on a deletable bubble always ends by clicking the check box, so
                // selection goes through onCheckClick and the action bar count stays in step with
                // the highlighted bubbles.
                if (isDeletable()) {
                    mCheck.performClick();
                }

                return true;
            }
            return false;
        }
    };
    /**
     * Given to the detail view only in delete mode, so taps on the quoted target also toggle this
     * row's selection.
     */
    protected RHMChatBubble.OnBubbleHighlight onBubbleHighlight = new RHMChatBubble.OnBubbleHighlight() {

        @Override
        public void onBubbleHighlighted() {
            if (isInDeleteState) {
                highlightBubble();
            }
        }
    };

    public RHMBubbleParent(Context context) {
        super(context, null);
        // init is skipped in the layout editor preview.
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMBubbleParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * The null check makes init run once. Inflating with attachToRoot true puts the layout inside
     * this view. getBubbleLayout is called during the superclass constructor, before subclass
     * fields are initialized. Ids missing from a subclass layout leave their fields null, which is
     * why the update methods check for null.
     */
    @Override
    public void init(Context context) {
        if (convertView == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(getBubbleLayout(), this, true);

            mSection = (RHMTextView) convertView.findViewById(R.id.section_label);
            mCheck = (ImageButton) convertView.findViewById(R.id.check);
            mSender = (RHMChatSender) convertView.findViewById(R.id.bubble_sender);
            mTimeMulti = (RHMChatTime) convertView.findViewById(R.id.time_multi);
            mBubble = (LinearLayout) convertView.findViewById(R.id.bubble);
            mDetail = (RHMChatDetail) convertView.findViewById(R.id.bubble_detail);
        }
    }

    @Override
    public void initiateContent(boolean isShowHeader, String fontSize, boolean isDelete,
            IRHMActionBar<ChattingData> action, ChattingData data, ChatUtils.ChatViewType type) {
        updateParent(isShowHeader, fontSize, isDelete, action, data, type);
        updateContent();
    }

    private void updateParent(boolean isShowHeader, String fontSize, boolean isDelete,
            IRHMActionBar<ChattingData> action, ChattingData data, ChatUtils.ChatViewType type) {

        // A recycled row is rebound here, so every field is overwritten; the action bar gets a
        // fresh weak reference each time.
        showHeader = isShowHeader;
        mData = data;
        prefSize = fontSize;
        isInDeleteState = isDelete;
        actionBar = new WeakReference<IRHMActionBar<ChattingData>>(action);
        chatType = type;

        updateSection();
        updateFontSize();
        // Runs before the bubble and detail updates and, outside delete mode, clears any selection
        // and highlight left over from a previously bound message.
        updateDeleteState();
        updateBubble();
        updateSender();
        updateContent();
        updateTargetMessage();
    }

    private void updateTargetMessage() {
        if (mDetail == null) {
            return;
        }

        // With no data the detail is hidden; otherwise it shows the target message and receives
        // the highlight callback only in delete mode.
        if (mData == null) {
            mDetail.setVisibility(View.GONE);
        } else {
            mDetail.initiateContent(mData.getTarget(), mData.isIncoming());
            mDetail.setBubbleHighLight(isInDeleteState ? onBubbleHighlight : null);
        }
    }

    private void updateBubble() {
        if (mBubble == null) {
            return;
        }
        // The subclass decides through isBubbleShown whether the bubble gets its background; null
        // removes it.
        mBubble.setBackgroundDrawable( (isBubbleShown()) ? getBackgroundDrawable() : null);

        mBubble.setOnClickListener(onBubbleClick);
        mBubble.setOnLongClickListener(onBubbleLongClick);

    }

    private void updateSection() {
        if (mData == null || mSection == null) {
            return;
        }

        // The date header shows only when the header flag is set and the message has a date.
        if (!showHeader || mData == null || mData.getMessageDate() == null) {
            mSection.setVisibility(View.GONE);
            return;
        }
        mSection.setVisibility(View.VISIBLE);
        mSection.setText(mData.getMessageDate());
    }

    private void updateDeleteState() {
        if (mCheck == null) {
            return;
        }
        // Outside delete mode the check is hidden, but its listener stays attached so a long press
        // can still select through performClick.
        if (!isInDeleteState || mData == null) {
            if (mData != null) {
                mData.setSelected(false);
            }
            updateHighlightBackground();

            mCheck.setSelected(false);
            mCheck.setVisibility(View.GONE);
            mCheck.setOnClickListener(onCheckClick);
        } else {
            // In delete mode a non-deletable row gets no check box and no listener, and its
            // highlight background is left unchanged.
            if (!isDeletable()) {
                mCheck.setVisibility(View.GONE);
                mCheck.setOnClickListener(null);
                return;
            }

            mCheck.setSelected(mData.isSelected());
            mCheck.setVisibility(View.VISIBLE);
            mCheck.setOnClickListener(onCheckClick);

            updateHighlightBackground();
        }
    }

    /**
     * A selected row is tinted with the pressed color across the whole view; with no data the
     * background is not touched.
     */
    private void updateHighlightBackground() {
        if (mData != null) {
            if (mData.isSelected()) {
                setBackgroundColor(getResources().getColor(R.color.base_end_color_pressed));
            } else {
                setBackgroundColor(getResources().getColor(android.R.color.transparent));
            }
        }

    }

    private void updateFontSize() {
        updateFontSize(mSender, mTimeMulti);
    }

    private final OnClickListener onCheckClick = new OnClickListener() {

        @Override
        public void onClick(View v) {
            // Whether the item is added or removed follows the data's flag, while both flags are
            // then set from the view's previous state. Example: view and data both unselected, so
            // the item is added and both become selected. Without a live action bar the row still
            // toggles locally.
            boolean isCheck = v.isSelected();
            if (actionBar != null && actionBar.get() != null) {
                if (mData.isSelected()) {
                    actionBar.get().remove(mData);
                } else {
                    actionBar.get().add(mData);
                }
            }

            v.setSelected(!isCheck);
            mData.setSelected(!isCheck);

            updateHighlightBackground();
        }
    };

    private void startEdit() {
        // Only deletable rows start edit mode; the hosting ChattingFragmentActivity is told to
        // switch into it.
        if (getContext() == null || !isDeletable()) {
            return;
        }

        if (getContext() instanceof ChattingFragmentActivity) {
            ((ChattingFragmentActivity) getContext()).onEditClicked();
        }

        mData.setSelected(true);
        updateDeleteState();
    }

    private boolean isDeletable() {
        // Only ONLY_NOTIFICATION bubbles are excluded; null data or a null bubble type count as
        // deletable.
        return (mData == null || mData.getBubbleType() == null || !mData.getBubbleType().equals(ChattingData.BubbleType.ONLY_NOTIFICATION));
    }

    private void highlightBubble() {
        // Needs an action bar reference to exist, though its target may already be gone; selection
        // is toggled through the check-box listener.
        if (actionBar == null || !isDeletable()) {
            return;
        }
        mCheck.performClick();
    }

    public void showRetrySendMessage() {
        // Posted to the view's message queue; the dialog offers delete and retry, wired to
        // onRetryDelete and onRetrySend.
        post(new Runnable() {
            @Override
            public void run() {
                ErrorMessage dialog = new ErrorMessage(getContext(), getContext().getString(R.string.alert_dialog_message_failed_title), getContext()
                        .getString(R.string.alert_dialog_message_failed_content), true, RHMToast.ToastButtonType.Double, getContext().getString(
                        R.string.alert_dialog_message_failed_delete), getContext().getString(R.string.alert_dialog_message_failed_retry), onRetryDelete,
                        onRetrySend);
                dialog.show();
            }
        });
    }

    public void updateSender() {
        if (mData == null || mSender == null) {
            return;
        }

        if (mData.isIncoming()) {
            // chatType must be set when incoming data is bound, or this call throws. The sender
            // label is hidden for incoming messages in single, blocked single and system chats,
            // and for every outgoing message.
            if (chatType.equals(ChatUtils.ChatViewType.Single) || chatType.equals(ChatUtils.ChatViewType.Single_Block) || chatType.equals(ChatUtils.ChatViewType.System)) {
                mSender.setVisibility(GONE);
            } else {
                mSender.initiateContent(mData.getSender(), mData.getChatJID(), chatType);
                mSender.setVisibility(VISIBLE);
            }
        } else {
            mSender.setVisibility(GONE);
        }
    }

    /**
     * Updates the given view together with the sender and multi-line time views.
     */
    public void updateFontSize(RHMChatFontSizeInterface chatFontSizeToChange) {
        updateFontSize(chatFontSizeToChange, mSender, mTimeMulti);
    }

    private void updateFontSize(RHMChatFontSizeInterface... chatFontSizeToChange) {
        if (prefSize == null || chatFontSizeToChange == null) {
            return;
        }

        // Each view gets the base size minus its own resize offset, and the section header gets 4
        // less. Example: a base of 18 and an offset of 2 give 16, with 14 for the section.
        float fontSize = Font.getFontSize(prefSize);
        for (RHMChatFontSizeInterface chat : chatFontSizeToChange) {
            if (chat != null) {
                chat.updateFontSize(fontSize - chat.getResizeFontSize());
            }
        }

        if (mSection != null) {
            mSection.setTextSize(fontSize - 4);
        }
    }

    public void showMultiLine() {
        if (mTimeMulti != null) {
            mTimeMulti.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Moves the time into the multi-line slot: the slot copies the time from mTime and its color
     * from mTimeInterface, and the inline time is hidden. With no data, the inline time is shown
     * again and the slot is hidden.
     */
    public void showMultiLine(RHMChatTimeInterface mTime, RHMChatTimeInterface mTimeInterface) {
        if (mTimeMulti == null || mTime == null) {
            return;
        }

        if (mData != null) {
            mTimeMulti.setChatTime(mTime, false, mData.getTime());

            mTimeMulti.setVisibility(View.VISIBLE);
            mTimeMulti.updateTimeColor(mTimeInterface);
            mTime.hideTime();
        } else {
            mTime.showTime();
            mTimeMulti.setVisibility(View.GONE);
        }
    }

    public void hideMultiLine() {
        if (mTimeMulti != null) {
            mTimeMulti.setVisibility(View.GONE);
        }
    }

    public String getSenderJID() {
        // Returns null when no message is bound or it has no sender.
        return (mData == null || mData.getSender() == null) ? null : mData.getSender().getSenderJID();
    }

    public void setEnabledLongPress(boolean isEnabledLongPress) {
        this.isEnabledLongPress = isEnabledLongPress;
    }

}
