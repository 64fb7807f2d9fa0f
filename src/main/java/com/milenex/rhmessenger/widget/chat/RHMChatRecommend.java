/*
 * Shows a recommended channel as a chat row with an image, a name, an optional extra message and a
 * detail button. Construction inflates the subclass's layout and finds those views.
 * initiateContent stores the ChannelMessage, the state data and the caller-supplied RHMChatTime,
 * then updateView fills each view and places the time. Tapping the image or the button looks the
 * channel up in ChannelsRepository and opens it through IntentUtils. detach clears the data, so
 * later taps do nothing.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.model.ChannelMessage;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.TouchEvent;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.ChannelUtils;
import com.milenex.rhmessenger.util.DefaultDrawable;
import com.milenex.rhmessenger.util.IntentUtils;

public abstract class RHMChatRecommend extends RelativeLayout implements RHMChatDefaultInterface,
        RHMChatFontSizeInterface {

    private ChannelMessage mData;
    private ImageView mImage;
    private Button mDetail;
    private TextView mName;
    private TextView mMessage;
    private RHMChatTime mTime;
    private ChatStateData mChatStateData;

    public RHMChatRecommend(Context context) {
        super(context, null);
        if (!isInEditMode()) {
            init(context);
        }
    }

    public RHMChatRecommend(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!isInEditMode()) {
            init(context);
        }
    }

    /**
     * Called from the constructors, so getLayoutID runs before subclass constructor bodies. In the
     * layout editor this is skipped and every view field stays null.
     */
    private void init(Context context) {
        final LayoutInflater inflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final View view = inflater.inflate(getLayoutID(), this, true);
        mImage = (ImageView) view.findViewById(R.id.recommend_image);
        mName = (TextView) view.findViewById(R.id.recommend_name);
        mDetail = (Button) view.findViewById(R.id.view_detail);
        mMessage = (TextView) view.findViewById(R.id.recommend_message);
    }

    public void initiateContent(ChannelMessage data, ChatStateData stateData,
                                RHMChatTime timeMulti) {
        mData = data;
        mChatStateData = stateData;
        mTime = timeMulti;
        updateView();
    }

    /**
     * Only a null extra hides the message view; any non-null extra makes the view visible and
     * becomes its text.
     */
    private void updateMessage() {
        if (mData.getChannelExtra() == null) {
            mMessage.setVisibility(GONE);
        } else {
            mMessage.setVisibility(VISIBLE);
            mMessage.setText(mData.getChannelExtra());
        }
    }

    /**
     * Long clicks are also bound to all four child views. Ordinary clicks on the image and the
     * button go to onChannelClick instead.
     */
    @Override
    public void setOnLongClickListener(OnLongClickListener l) {
        super.setOnLongClickListener(l);
        ViewEvent.bindLongClick(l, mImage, mName, mDetail, mMessage);
    }

    private void updateName() {
        if (mData.getChannelName() == null) {
            mName.setVisibility(GONE);
        } else {
            mName.setVisibility(VISIBLE);
            mName.setText(mData.getChannelName());
        }
    }

    /**
     * Requests a low-quality channel image through ChannelUtils, passing along DefaultDrawable's
     * promotion thumbnail. A new TouchEvent is set on every call.
     */
    private void updateImage() {
        mImage.setVisibility(VISIBLE);
        ChannelUtils.getImageChannelBitmap(BitmapHelper.ImageQuality.Low, getContext(), mData, mImage,
                DefaultDrawable.getInstance().getPromotionThumbs(getContext()));
        mImage.setOnTouchListener(new TouchEvent());
    }

    /**
     * Reads mData at click time, so a detached row or a missing channel ID ignores the tap. The ID
     * string is parsed as an int, so "42" becomes 42. Nothing opens if the repository has no
     * channel with that ID.
     */
    private final OnClickListener onChannelClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            if (mData != null && mData.getChannelID() != null) {
                final Channel channel = ChannelsRepository.getInstance().getChannelsByChannelId(Integer.parseInt(mData.getChannelID()));
                if (channel != null) {
                    IntentUtils.onChannelMarketInfoV2(getContext(), channel, "Chats", true);
                }
            }
        }
    };

    /**
     * Sets message and name visibility before loading the image, then binds the shared click
     * listener to both the button and the image.
     */
    private void updateRecommendMessage() {
        if (mData == null) return;
        updateMessage();
        updateName();
        updateImage();
        mDetail.setOnClickListener(onChannelClick);
        mImage.setOnClickListener(onChannelClick);
    }

    /**
     * With null data nothing is updated, not even the time.
     */
    private void updateView() {
        if (mData == null) return;
        updateRecommendMessage();
        mTime.setChatTime(this, false, mChatStateData);
    }

    @Override
    public boolean isTimeShown() {
        return true;
    }

    @Override
    public Drawable getTimeBackDrawble() {
        return null;
    }

    /**
     * Only the name and the time follow the chat font size; the extra message and the button keep
     * their layout sizes.
     */
    @Override
    public void updateFontSize(float fontSize) {
        if(mName != null){
            mName.setTextSize(fontSize);
        }
        if(mTime != null){
            mTime.updateFontSize(fontSize);
        }
    }

    @Override
    public int getResizeFontSize() {
        return 0;
    }

    /**
     * mTime and the view fields stay set, so hideTime, showTime and updateFontSize still act on
     * them after detach.
     */
    @Override
    public void detach() {
        mChatStateData = null;
        mData = null;
        if (mTime != null) {
            mTime.detach();
        }
    }

    @Override
    public void hideTime() {
        if (mTime != null) {
            mTime.setVisibility(GONE);
        }
    }

    @Override
    public void showTime() {
        if (mTime != null) {
            mTime.setVisibility(VISIBLE);
        }
    }
}
