/*
 * A chat-bubble layout that renders one coupon and opens its detail dialog when tapped. setContent
 * stores the coupon and packet ID, fills the text fields and colours them by redeemed state. A tap
 * either calls the bubble-highlight callback, or shows a CouponMessage dialog from the stored data
 * when offline, or starts a CouponTask.RequestCouponDetail when online. The isClick flag is shared
 * by these paths so that a second tap is dropped while one is being handled.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.milenex.inphochat.client.customekstension.PromoExtension;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.event.ViewEvent;
import com.milenex.rhmessenger.task.CouponTask;
import com.milenex.rhmessenger.util.Font;
import com.milenex.rhmessenger.widget.chat.RHMChatBubble;

public class CouponChatView extends LinearLayout implements View.OnClickListener {

	private CouponData couponData;
	private String packetID;
	private RHMTextView mCouponValue;
	private RHMTextView mCouponTitle;
	private RHMTextView mCouponType;
	private RHMTextView mCouponDesc;

	private RHMTextView mOKButton;
	private ImageButton mOKImageButton;
	private RHMTextView mCouponName;
	private RHMTextView mCouponMerchant;
	private RHMChatBubble.OnBubbleHighlight onBubbleHighlight;
	private PersonalSetting personalSetting;
	private boolean isClick = false;

	public CouponChatView(Context context) {
		this(context, null);
	}

	public CouponChatView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// In the layout editor nothing is inflated, so every view field stays null there.
		if (!isInEditMode()) {
			init(context);
		}
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.ui_coupon_chat, this, true);

		mCouponValue = (RHMTextView) v.findViewById(R.id.coupon_value);

		mCouponTitle = (RHMTextView) v.findViewById(R.id.coupon_title);
		mCouponType = (RHMTextView) v.findViewById(R.id.coupon_type);
		mCouponDesc = (RHMTextView) v.findViewById(R.id.coupon_description);

		mOKButton = (RHMTextView) v.findViewById(R.id.coupon_ok_text_button);
		mOKImageButton = (ImageButton) v.findViewById(R.id.coupon_ok_button);

		mCouponName = (RHMTextView) v.findViewById(R.id.coupon_name);
		mCouponMerchant = (RHMTextView) v.findViewById(R.id.coupon_merchant);

	}

	/**
	 * The PersonalSetting is kept, so later calls to the two-argument overload still apply its
	 * font size.
	 */
	public void setContent(String packetID, CouponData mCoupon, PersonalSetting personalSetting) {
		this.personalSetting = personalSetting;
		setContent(packetID, mCoupon);
	}

	public void setContent(String packetID, CouponData mCoupon) {
		this.couponData = mCoupon;
		this.packetID = packetID;
		setContent();
	}

	/**
	 * couponData must be non-null here, since every field is read from it; detach() clears it.
	 */
	private void setContent() {

		setTextViewContent(mCouponValue, couponData.getCouponValue());
		setTextViewContent(mCouponName, couponData.getCouponName());
		setTextViewContent(mCouponMerchant, couponData.getMerchantName());
		setTextViewContent(mCouponDesc, couponData.getCouponBrief());
		this.populateCouponStatus(couponData.getCouponType(), couponData.getCouponRetrieval());

		mOKButton.setVisibility(View.VISIBLE);
		mOKImageButton.setVisibility(View.VISIBLE);

		mOKButton.setOnClickListener(this);

		mOKButton.setText(getResources().getString(R.string.coupon_image_detail));

		mOKImageButton.setOnClickListener(this);

		mOKImageButton.setImageResource(R.drawable.rhm_coupon_detail_selector);

		// Only the description and the OK text take the user's font size. The other fields keep
		// their layout size.
		if (personalSetting != null) {
			mCouponDesc.setTextSize(Font.getFontSize(personalSetting.getFontSize()));

			mOKButton.setTextSize(Font.getFontSize(personalSetting.getFontSize()));

		}
	}

	public void updateLinkColor(int color) {
			// A color of 0 means no color to apply. mCouponDesc is null in edit mode.
			if(color != 0 && mCouponDesc != null)
				mCouponDesc.setLinkTextColor(color);
	}
	
	/**
	 * Only null hides the view; an empty string keeps it visible. A shown field becomes clickable
	 * and forwards taps to onClick, so tapping any text opens the detail just as the OK button
	 * does.
	 */
	private void setTextViewContent(TextView tv, String content) {
		if (content == null) {
			tv.setVisibility(View.GONE);
		} else {
			tv.setText(content);
			tv.setVisibility(View.VISIBLE);
			tv.setClickable(true);
			tv.setOnClickListener(this);
		}
	}

	/**
	 * Null inputs default to a coupon that is not yet redeemed. A type other than coupon, or any
	 * other retrieval value, leaves the related view as it was.
	 */
	private void populateCouponStatus(PromoExtension.Type couponType, CouponData.CouponRetrieval couponRetrieval) {
		if (couponRetrieval == null) {
			couponRetrieval = CouponData.CouponRetrieval.NOT_REDEEMED;
		}

		if (couponType == null)
			couponType = PromoExtension.Type.coupon;

		switch (couponType) {
			case coupon:
				setTextViewContent(mCouponType, getContext().getString(R.string.coupon_type_coupon));
				break;
		}
		switch (couponRetrieval) {
			case NOT_REDEEMED:
				setTextViewContent(mCouponTitle, getContext().getString(R.string.coupon_title_free));
				setCouponTextColor(mCouponTitle, true);
				setCouponTextColor(mCouponType, true);
				setCouponImage(true);
				break;
			case REDEEMED:
				setTextViewContent(mCouponTitle, getContext().getString(R.string.coupon_title_redeemed));
				setCouponTextColor(mCouponTitle, false);
				setCouponTextColor(mCouponType, false);
				setCouponImage(false);
				break;
		}
	}

	/**
	 * This runs after setTextViewContent, which always enables clicks. For a redeemed coupon it
	 * turns them off again, so swapping the two calls would leave redeemed labels tappable.
	 */
	private void setCouponTextColor(TextView tv, boolean retrievable) {
		tv.setClickable(retrievable);
		tv.setEnabled(retrievable);
		if (retrievable) {
			tv.setTextColor(getContext().getResources().getColor(R.color.coupon_text_redeem));
		} else {
			tv.setTextColor(getContext().getResources().getColor(R.color.coupon_text_redeemed));
		}
	}

	private void setCouponImage(boolean retrievable) {
		mCouponValue.setVisibility(View.VISIBLE);
		if (retrievable) {
			mCouponValue.setBackgroundResource(R.drawable.rhm_coupon_redeem_image);
		} else {
			mCouponValue.setBackgroundResource(R.drawable.rhm_coupon_redeemed_image);
		}
	}

	@Override
	public void setOnLongClickListener(View.OnLongClickListener l) {
		super.setOnLongClickListener(l);
		// The child text views are clickable and take the touch, so the long-click listener is
		// bound to them too; otherwise a long press on the text would not reach it.
		ViewEvent.bindLongClick(l, mCouponDesc, mCouponMerchant, mCouponName, mCouponTitle, mCouponType, mCouponValue);
	}

	@Override
	public void onClick(View v) {
		// The flag is cleared on the highlight path, on the offline path, and inside the posted
		// runnable. A context that is not an Activity clears none of them.
		if (!isClick) {
			isClick = true;
			if (onBubbleHighlight != null) {
				onBubbleHighlight.onBubbleHighlighted();
				isClick = false;
			} else if (getContext() != null && getContext() instanceof Activity) {
				// Offline, the dialog is built from the coupon already held in this view, with no
				// network request.
				if (!NetworkManager.getInstance().isConnectingToInternet()) {
					showDetail(couponData, (Activity) getContext());
					isClick = false;
				} else {
					((Activity) getContext()).runOnUiThread(new Runnable() {

						@Override
						public void run() {
							// The task holds this view and the Activity. A local holds the task
							// strongly until it is handed to the executor.
							CouponTask.RequestCouponDetail task = new CouponTask.RequestCouponDetail(CouponChatView.this, (Activity) getContext(), couponData, packetID);
							AsynctaskUtils.executeAsyncTaskParallel(task);
							// The flag is cleared only after the task has been submitted, so a tap
							// made before the runnable runs is ignored.
							isClick = false;
						}
					});
				}
			}
		}
	}

	/**
	 * The bubble is re-rendered with the given coupon under the current packet ID first. The
	 * dialog opens only while the Activity is not finishing.
	 */
	public void showDetail(final CouponData couponData, final Activity activity) {
		setContent(packetID, couponData);
		if (activity != null && !(activity.isFinishing())) {
			activity.runOnUiThread(new Runnable() {

				@Override
				public void run() {
					CouponMessage data = new CouponMessage(activity, couponData, packetID, CouponChatView.this);
					data.show();
				}
			});
		}
	}

	/**
	 * Drops the coupon. The render and click paths need it, so setContent must run again before
	 * they are used.
	 */
	public void detach() {
		couponData = null;
	}

	/**
	 * While a callback is set, a tap only highlights the bubble and never opens the detail.
	 */
	public void setBubbleHighLight(RHMChatBubble.OnBubbleHighlight onBubbleHighlight) {
		this.onBubbleHighlight = onBubbleHighlight;
	}

}
