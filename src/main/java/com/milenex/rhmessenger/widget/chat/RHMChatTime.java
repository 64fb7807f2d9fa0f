/*
 * Shows a message's time, a progress spinner, delivery status icons and a broadcast icon.
 * setChatTime is the main entry: it stores the state, using an empty ChatStateData when null is
 * passed. It then updates progress, status icons and time text, followed by text color, background
 * and broadcast icon, all based on the host's RHMChatTimeInterface. The two status ImageViews are
 * shared: mError shows the first tick for sent and read, while mRead shows failed, unsent or the
 * second tick. updateTime(ChatStateData) only stores the state; nothing is redrawn until the next
 * setChatTime or updateProgress call.
 */
package com.milenex.rhmessenger.widget.chat;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChatStateData;
import com.milenex.rhmessenger.util.DefaultDrawable;

public class RHMChatTime extends LinearLayout implements RHMChatFontSizeInterface {

	private TextView mTime;
	private ImageView mRead, mError, mBroadcastIcon;
	private ProgressBar mProgress;
	private ChatStateData chatStateData;
	private View view;

	public RHMChatTime(Context context) {
		super(context, null);
		if (!this.isInEditMode()) {
			init(context);
		}

	}

	public RHMChatTime(Context context, AttributeSet attrs) {
		super(context, attrs);

		if (!this.isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		if(view==null){
			view = inflater.inflate(R.layout.ui_chat_time, this, true);
		}

		mProgress = (ProgressBar) view.findViewById(R.id.chat_progress);
		mBroadcastIcon = (ImageView) view.findViewById(R.id.chat_share_type);
		mTime = (TextView) view.findViewById(R.id.time);
		mRead = (ImageView) view.findViewById(R.id.chat_read);
		mError = (ImageView) view.findViewById(R.id.chat_error);

	}

	public void setChatTime(RHMChatTimeInterface chatInterface, boolean isShowProgress, ChatStateData stateData){

		chatStateData = stateData;

		if(stateData==null){
			chatStateData = new ChatStateData();
		}

		this.updateProgress(isShowProgress, chatInterface);
		this.updateTimeColor(chatInterface);
		this.updateTimeBGColor(chatInterface);
		this.updateBroadcastIcon();
	}

	public void hideBroadcastIcon(){
		mBroadcastIcon.setVisibility(View.GONE);
	}

	/**
	 * Shows only the broadcast icon and hides the spinner, time and both status icons; a later
	 * setChatTime recomputes each of them.
	 */
	public void viewOnlyIcon(){
		mBroadcastIcon.setVisibility(View.VISIBLE);
		mProgress.setVisibility(View.GONE);
		mTime.setVisibility(View.GONE);
		mRead.setVisibility(View.GONE);
		mError.setVisibility(View.GONE);
	}

	private void updateBroadcastIcon(){
		if( mBroadcastIcon != null && chatStateData!=null){
			if(chatStateData.isBroadcast()) {
				mBroadcastIcon.setVisibility(View.VISIBLE);
				mBroadcastIcon.setImageDrawable(DefaultDrawable.getInstance().getBroadcastImage());
			}else {
				mBroadcastIcon.setVisibility(View.GONE);
			}
		}
	}

	public void updateTimeColor(RHMChatTimeInterface chatInterface) {
		if (mTime != null && chatInterface != null) {
			// A color of 0 is treated as "keep the current color", so a fully transparent value
			// (0) can never be applied here.
			if (chatInterface.getTimeTextColor() != 0)
				mTime.setTextColor(chatInterface.getTimeTextColor());
		}
	}

	private void updateTimeBGColor(RHMChatTimeInterface timeInterface) {
		if (mTime != null && timeInterface != null) {
			// A null drawable clears the background to transparent; otherwise the host's drawable,
			// such as the sticker time background, is set.
			if (timeInterface.getTimeBackDrawble() == null) {
				setBackgroundColor(getResources().getColor(android.R.color.transparent));
				setBackgroundDrawable(null);
			}else {
				setBackgroundDrawable(timeInterface.getTimeBackDrawble());
			}
		}
	}

	private void updateTime() {

		if(chatStateData!=null) {
			if (chatStateData.getTime() != null) {
				mTime.setVisibility(View.VISIBLE);
				mTime.setText(chatStateData.getTime());
			}else{
				mTime.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Runs progress first, then status icons, then time text; the status step needs isShowProgress
	 * to decide whether to hide the icons.
	 */
	public void updateProgress(boolean isShowProgress, RHMChatTimeInterface chatInterface) {
		this.updateProgress(isShowProgress);
		this.updateState(isShowProgress, chatInterface);
		this.updateTime();
	}

	public void updateTime(ChatStateData stateData){
		// Only stores the state; call updateProgress afterwards to redraw the time and icons.
		this.chatStateData = stateData;
	}

	private synchronized void updateProgress(boolean isShowProgress) {
		if (isShowProgress) {
			mProgress.setVisibility(View.VISIBLE);
		} else {
			mProgress.setVisibility(View.GONE);
		}
	}

	private synchronized void updateState(boolean isShowProgress, RHMChatTimeInterface chatInterface) {

		if(chatStateData!=null) {

			if ((chatInterface != null) && !chatInterface.isStateShown()) {

				goneImageView(mError); //it will be remove the empty space on the chat balloon in case to show progressbar
				goneImageView(mRead);
			} else {
				// FAILED puts the failed icon in mRead, and NOT_SENT puts the unsent icon there,
				// with mError INVISIBLE in both cases. SENT shows one tick in mError with mRead
				// INVISIBLE, and READ shows a tick in both for two ticks. Status values not listed
				// leave the icons unchanged.
				switch (chatStateData.getStatus()) {
					case FAILED:
						setErrorImage(mRead, chatInterface, isShowProgress);
						hideImageView(mError);
						break;
					case NOT_SENT:
						setUnsentImage(mRead, chatInterface, isShowProgress);
						hideImageView(mError);
						break;
					case SENT:
						setSentImage(mError, chatInterface, isShowProgress);
						hideImageView(mRead);
						break;
					case READ:
						setSentImage(mError, chatInterface, isShowProgress);
						setSentImage(mRead, chatInterface, isShowProgress);
						break;
				}
			}
		}
	}

	private synchronized void goneImageView(ImageView view){
		view.setVisibility(View.GONE);
	}

	private synchronized void hideImageView(ImageView view){
		view.setVisibility(View.INVISIBLE);
	}

	/**
	 * Always acts on both status icons. They become GONE when the host hides state, and INVISIBLE
	 * otherwise, so the spinner does not move the layout.
	 */
	private synchronized void hideWhenProgress(ImageView view, RHMChatTimeInterface chatInterface){

		if (chatInterface != null && !chatInterface.isStateShown()) {
			goneImageView(mError);
			goneImageView(mRead);
		}else {
			hideImageView(mError);
			hideImageView(mRead);
		}
	}

	private synchronized void setErrorImage(ImageView view, RHMChatTimeInterface chatInterface, boolean isShowProgress){
		// While progress is shown, no status icon is drawn whatever the status; both icons are
		// hidden.
		if(isShowProgress){
			hideWhenProgress(mError, chatInterface);
			hideWhenProgress(mRead, chatInterface);
		}else {
			view.setImageResource(R.drawable.rhm_ic_message_failed);
			view.setVisibility(View.VISIBLE);
		}
	}

	private synchronized void setSentImage(ImageView view, RHMChatTimeInterface chatInterface, boolean isShowProgress){
		if(isShowProgress){
			hideWhenProgress(mError, chatInterface);
			hideWhenProgress(mRead, chatInterface);
		}else {
			view.setImageResource(R.drawable.rhm_ic_one_tick);
			view.setVisibility(View.VISIBLE);
		}
	}

	private synchronized void setUnsentImage(ImageView view, RHMChatTimeInterface chatInterface, boolean isShowProgress){
		if(isShowProgress){
			hideWhenProgress(mError, chatInterface);
			hideWhenProgress(mRead, chatInterface);
		}else {
			view.setImageResource(R.drawable.unsent);
			view.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void updateFontSize(float fontSize) {
		if (mTime != null) {
			// The time text is 4 sp smaller than the font size passed in; for example, 16 gives
			// 12.
			mTime.setTextSize(fontSize - 4f);
		}
	}

	public void detach(){
		// With the state cleared, updateTime, updateState and updateBroadcastIcon make no changes
		// until a new state is set.
		chatStateData = null;
	}

	@Override
	public int getResizeFontSize() {

		return 0;
	}
}
