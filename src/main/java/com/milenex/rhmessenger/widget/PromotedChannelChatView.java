/*
 * Shows a promoted channel as a card inside a chat. setContent stores a ChannelMessage and packet
 * ID, fills the name, ID, key and description rows, loads the channel image, and sets the action
 * button to subscribe or unsubscribe based on the subscription status. Taps on the image, name, ID
 * or key open the channel's details. The action button asks for confirmation in a dialog and then
 * posts a subscription request that runs in the background. When a highlight callback is set,
 * every one of these taps calls it instead, and click or long-click listeners set on the whole
 * card are also bound to its inner views through ViewEvent.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.task.ChannelTask1;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.rhmessenger.widget.chat.RHMChatBubble;

import java.lang.ref.WeakReference;

public class PromotedChannelChatView extends RelativeLayout {
    private static final Logger logger = LoggerFactory.getLogger(PromotedChannelChatView.class);
    private RHMTextView mChannelID, mChannelName, mChannelDesc, mChannelKey;
    private ImageView mChannelImage;
    private ImageButton mChannelAction;
    /**
     * The bound message. It is null before setContent and after detach, which is why the button
     * setup, detail opening and subscribe paths each check it first.
     */
    private ChannelMessage mData;
    /**
     * Kept only to be handed to the subscribe request through setPacketID.
     */
    private String packetID;

    public PromotedChannelChatView(Context context) {
        this(context, null);
    }

    public PromotedChannelChatView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);

    }

    /**
     * When non-null, the subscribe, unsubscribe and detail handlers call this and skip their own
     * action.
     */
    private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;

    private void init(Context context) {
        LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with attachToRoot true, so the returned view is this layout, and the child
        // lookups below search under it.
        View view = inflater.inflate(R.layout.ui_chat_promoted_channel, this,
                true);

        mChannelImage = (ImageView) view.findViewById(R.id.channel_system_image);
        mChannelName = (RHMTextView) view.findViewById(R.id.channel_system_name);
        mChannelID = (RHMTextView) view.findViewById(R.id.channel_system_id);
        mChannelKey = (RHMTextView) view.findViewById(R.id.channel_system_key);
        mChannelDesc = (RHMTextView) view.findViewById(R.id.channel_system_desc);
        mChannelAction = (ImageButton) view.findViewById(R.id.channel_system_action);
    }

    public void setOnBubbleHighlight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
        this.onBubbleHighlight = onBubbleHighlight;
    }

    /**
     * data must be non-null, because the private overload reads its fields without a check.
     */
    public void setContent(String packetID, ChannelMessage data) {
        this.mData = data;
        this.packetID = packetID;

        setContent();
    }

    private void setContent() {
        // A null value hides its row. An empty string still shows the row with no text.
        setTextViewContent(mChannelName, mData.getChannelName());
        setTextViewContent(mChannelID, mData.getChannelIDUI());
        setTextViewContent(mChannelKey, mData.getChannelKey());
        setTextViewContent(mChannelDesc, mData.getChannelDesc());

        // The image is requested at low quality, with the promotion thumbnail from DefaultDrawable
        // passed as the fallback.
        ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, getContext(), mData, mChannelImage,
                DefaultDrawable.getInstance().getPromotionThumbs(getContext()));
        updateSubscriptionButton();
    }

    public void updateLinkColor(int color) {
        // A color of 0 is treated as no color and leaves the current link color unchanged.
        if (color != 0 && mChannelDesc != null) {
            mChannelDesc.setLinkTextColor(color);
        }
    }

    private void updateSubscriptionButton() {
        if (mData != null) {
            mChannelAction.setVisibility(View.VISIBLE);
            // With a null status, or a value not listed below, the button stays visible but keeps
            // whatever image and click listener it had from an earlier binding.
            if (mData.getChannelSubscriptionStatus() != null) {
                switch (mData.getChannelSubscriptionStatus()) {
                    // Subscribed and Pending both offer unsubscribe, while non_subscribed,
                    // Rejected and Deleted all offer subscribe.
                    case subscribed:
                    case Pending:
                        mChannelAction.setImageDrawable(getResources().getDrawable(
                                R.drawable.rhm_ic_promoted_unsubscribe));
                        mChannelAction.setOnClickListener(onUnSubscribeClick);
                        break;
                    case non_subscribed:
                    case Rejected:
                    case Deleted:
                        mChannelAction.setImageDrawable(getResources().getDrawable(
                                R.drawable.rhm_ic_promoted_subscribe));
                        mChannelAction.setOnClickListener(onSubscribeClick);
                        break;
                    default:
                        break;
                }
            }

            mChannelImage.setClickable(true);
            mChannelName.setClickable(true);
            mChannelID.setClickable(true);
            mChannelKey.setClickable(true);
            // Only the image and the action button get the pressed tint, since ImageButton is also
            // an ImageView and onTouch acts only on ImageViews.
            mChannelImage.setOnTouchListener(onTouch);
            mChannelImage.setOnClickListener(openDetail);
            mChannelName.setOnClickListener(openDetail);
            mChannelID.setOnClickListener(openDetail);
            mChannelKey.setOnClickListener(openDetail);
            mChannelAction.setOnTouchListener(onTouch);
        }
    }

    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        ViewEvent.bindClick(l, mChannelDesc);
    }

    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mChannelImage, mChannelName, mChannelID, mChannelKey,
                mChannelDesc, mChannelAction);
    }

    /**
     * Shows a two-button confirmation dialog. Only the confirm button calls subscribe(true), and
     * the cancel button gets a null listener.
     */
    private final OnClickListener onSubscribeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onBubbleHighlight != null) {
                onBubbleHighlight.onBubbleHighlighted();
            } else {
                ErrorMessage alert = new ErrorMessage(getContext(),
                        getResources()
                                .getString(R.string.alert_dialog_channel_subscribe_title),
                        getResources()
                                .getString(R.string.alert_dialog_channel_subscribe_content),
                        true,
                        RHMToast.ToastButtonType.Double,
                        getResources().getString(R.string.alert_dialog_cancel),
                        getResources()
                                .getString(R.string.action_title_subscribe), null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                subscribe(true);
                            }
                        });
                alert.show();
            }
        }
    };

    /**
     * Mirrors onSubscribeClick with the unfollow texts, and its confirm button calls
     * subscribe(false).
     */
    private final OnClickListener onUnSubscribeClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (onBubbleHighlight != null) {
                onBubbleHighlight.onBubbleHighlighted();
            } else {
                ErrorMessage alert = new ErrorMessage(getContext(),
                        getResources()
                                .getString(R.string.alert_dialog_channel_unfollow_title),
                        getResources()
                                .getString(R.string.alert_dialog_channel_unfollow_content),
                        true,
                        RHMToast.ToastButtonType.Double,
                        getResources().getString(R.string.alert_dialog_cancel),
                        getResources()
                                .getString(R.string.action_title_unsubscribe), null,
                        new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                subscribe(false);
                            }
                        });
                alert.show();
            }
        }
    };

    /**
     * On ACTION_DOWN the image gets a semi-transparent grey filter (alpha 0x88). On ACTION_UP or
     * ACTION_CANCEL the filter is replaced with one whose alpha is 0x00, so the image looks
     * unchanged again.
     */
    private final OnTouchListener onTouch = new OnTouchListener() {
        @Override
        public boolean onTouch(View v, MotionEvent event) {
            if (v instanceof ImageView) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    ((ImageView) v).setColorFilter(0x884a4a4a);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    ((ImageView) v).setColorFilter(0x0000ff00);
                }
            }
            // Returning false leaves the event unconsumed, so the view's click listener still
            // fires.
            return false;
        }
    };

    private final OnClickListener openDetail = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mData != null) {
                if (onBubbleHighlight != null) {
                    onBubbleHighlight.onBubbleHighlighted();
                } else {
                    IntentUtils.onChannelMarketInfoV2(getContext(), mData.getChannelID(),
                            mData.getChannelName(), mData.getChannelKey(),
                            "Chats", 0, null, false, true);
                }
            }
        }
    };

    /**
     * Posted to the view's queue, so it runs later on the UI thread. mData is checked again inside
     * because detach may have cleared it in the meantime.
     */
    private void subscribe(final boolean isSubscribe) {
        post(new Runnable() {
            @Override
            public void run() {
                if (mData != null && mData.getChannelID() != null) {
                    try {
                        // The channel ID string is parsed as an int. A non-numeric ID throws
                        // NumberFormatException, which the catch below logs, and no request is
                        // sent.
                        Channel channel = ChannelsRepository
                                .getInstance()
                                .getChannelsByChannelId(
                                        Integer.parseInt(mData.getChannelID()));

                        // If the repository has no such channel, a minimal Channel is built from
                        // the message's ID, key and image URL.
                        if (channel == null) {
                            channel = new Channel();
                            channel.setChannelId(Integer.parseInt(mData
                                    .getChannelID()));
                            channel.setChannelKey(mData.getChannelKey());
                            channel.setImageUrl(mData.getChannelImageURL());
                        }
                        // The context is cast to Activity. Any other context throws
                        // ClassCastException, which is caught and logged.
                        ChannelTask1.RequestSubscribeChannel requestSubscribe = new ChannelTask1.RequestSubscribeChannel(
                                (Activity) getContext(), channel,
                                isSubscribe);
                        requestSubscribe.setPacketID(packetID);
                        WeakReference<ChannelTask1.RequestSubscribeChannel> requestSubscribeRef = new WeakReference<ChannelTask1.RequestSubscribeChannel>(
                                requestSubscribe);

                        // The local requestSubscribe still strongly references the task here, so
                        // get() returns it. The task is then handed to AsynctaskUtils for parallel
                        // execution with no parameters.
                        AsynctaskUtils.executeAsyncTaskParallel(
                                requestSubscribeRef.get(), new Void[0]);
                    } catch (Exception e) {
                        logger.error("Exception ", e);
                    }
                }
            }
        });
    }

    private void setTextViewContent(TextView view, String content) {
        if (content == null) {
            view.setVisibility(View.GONE);
        } else {
            view.setText(content);
            view.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Releases the bound channel message.
     */
    public void detach() {
        // Once cleared, openDetail and any subscribe runnable already posted do nothing until
        // setContent is called again.
        mData = null;
    }
}
