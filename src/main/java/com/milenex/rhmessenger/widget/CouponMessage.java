/*
 * A dialog showing a coupon's full detail, with a close action and a redeem action. The
 * constructor inflates the layout, caches the two state colours and calls setCouponView, which
 * fills and colours every field from couponData. The image is loaded in show(): from the memory
 * cache, or else by download. Redeem asks for confirmation through an ErrorMessage and then runs
 * CouponTask.RequestRedeemCoupon. updateDetail re-renders the dialog and pushes the new coupon
 * back to the originating CouponChatView, which is held only weakly.
 */
package com.milenex.rhmessenger.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.Window;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.DialogListener;
import com.milenex.rhmessenger.task.CouponTask;
import com.milenex.rhmessenger.util.BitmapKeyUtils;
import com.milenex.rhmessenger.util.CouponImageDownloaderTask;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.util.ThemeUtils;

import java.io.File;
import java.lang.ref.WeakReference;

public class CouponMessage extends Dialog {
	private Context context;
	private RHMTextView mTitle;
	private RHMTextView mValue;

	private LinearLayout mWrapperCode;
	private RHMTextView mCodeLabel;
	private RHMTextView mCodeValue;

	private LinearLayout mWrapperRedeem;
	private RHMTextView mRedeemLabel;
	private RHMTextView mRedeemValue;

	private RHMTextView mCouponName;
	private RHMTextView mCouponMerchant;
	private RHMTextView mCouponDesc;

	private RHMTextView mOKButton;
	private ImageButton mOKImageButton;

	private RHMTextView mCancelButton;
	private ImageButton mCancelImageButton;

	private LinearLayout mWrapperOK;
	private LinearLayout mWrapperCancel;

	private RoundedImageView mImage;

	private CouponData couponData;
	private ErrorMessage errorMessage = null;
	/**
	 * Weak, so this dialog does not keep the chat bubble reachable. It may be null when
	 * updateDetail runs.
	 */
	private WeakReference<CouponChatView> couponChatReference;
	private String packetID;
	private int colorRedeem;
	private int colorRedeemed;

	private CouponMessage(Context context, int theme) {
		super(context, theme);
	}

	public CouponMessage(Context context, CouponData couponData, String packetID, CouponChatView mView) {
		super(context, R.style.alert_dialog_custom);
		this.context = context;
		// The title feature must be requested before setContentView, or the window throws.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		this.couponData = couponData;
		this.packetID = packetID;
		setContentView(R.layout.ui_coupon_dialog);
		colorRedeem = context.getResources().getColor(R.color.coupon_text_redeem);
		colorRedeemed = context.getResources().getColor(R.color.coupon_text_redeemed);
		// init() runs last because setCouponView needs the cached colours and the coupon. The
		// redeemClick and cancelClick fields are set before the constructor body runs, so they are
		// already non-null here.
		couponChatReference = new WeakReference<CouponChatView>(mView);
		this.init();
	}

	private void init() {
		mImage = (RoundedImageView) this.findViewById(R.id.coupon_image);
		mTitle = (RHMTextView) this.findViewById(R.id.coupon_title);

		mValue = (RHMTextView) this.findViewById(R.id.coupon_value);

		mWrapperCode = (LinearLayout) this.findViewById(R.id.wrapper_code);
		mCodeLabel = (RHMTextView) this.findViewById(R.id.coupon_code);
		mCodeValue = (RHMTextView) this.findViewById(R.id.coupon_code_value);

		mWrapperRedeem = (LinearLayout) this.findViewById(R.id.wrapper_redeem);
		mRedeemLabel = (RHMTextView) this.findViewById(R.id.coupon_redeem);
		mRedeemValue = (RHMTextView) this.findViewById(R.id.coupon_redeem_value);

		mCouponName = (RHMTextView) this.findViewById(R.id.coupon_name);
		mCouponMerchant = (RHMTextView) this.findViewById(R.id.coupon_merchant);
		mCouponDesc = (RHMTextView) this.findViewById(R.id.coupon_description);

		mOKButton = (RHMTextView) this.findViewById(R.id.coupon_ok_text_button);
		mOKImageButton = (ImageButton) this.findViewById(R.id.coupon_ok_button);

		mCancelButton = (RHMTextView) this.findViewById(R.id.coupon_cancel_text_button);
		mCancelImageButton = (ImageButton) this.findViewById(R.id.coupon_cancel_button);

		mWrapperOK = (LinearLayout) this.findViewById(R.id.wrapper_ok);
		mWrapperCancel = (LinearLayout) this.findViewById(R.id.wrapper_cancel);

		setCouponView();
	}

	@Override
	public void show() {
		// The image is loaded after the dialog is shown, never during construction.
		super.show();
		showImage();
	}

	/**
	 * A success notice appears first. The new coupon then replaces the old one in this dialog and,
	 * if the bubble still exists, in the chat view under the same packet ID.
	 */
	public void updateDetail(CouponData couponData) {
		ResponseErrorUtils.showGlobalError(context, context.getString(R.string.coupon_redeem_success_title), context.getString(R.string.coupon_redeem_success_content));
		this.couponData = couponData;
		setCouponView();
		if (couponChatReference != null && couponChatReference.get() != null) {
			couponChatReference.get().setContent(packetID, couponData);
		}
	}

	private void showImage() {
		Drawable backDrawable = ThemeUtils.getInstance().getDrawable(new WeakReference<Context>(getContext()), R.attr.rhmPromotionThumbnail);
		// A null or empty image name goes straight to the themed placeholder. Otherwise the memory
		// cache is checked under a key derived from the name.
		if (couponData.getCouponImage() != null && couponData.getCouponImage().length() > 0) {
			String keyCoupon = BitmapKeyUtils.getCouponThumbnailKey(couponData.getCouponImage());
			Bitmap cachedBitmap = BitmapCache.getInstance().getBitmapFromMemCache(keyCoupon);
			if (cachedBitmap != null) {
				mImage.setImageBitmap(cachedBitmap);
			} else {
				// mkdir creates only the last directory level and its result is not checked.
				File dir = new File(FilesUtils.getPathCouponPicture());
				if (!dir.exists()) {
					dir.mkdir();
				}
				String path = FilesUtils.getPathCouponPicture() + couponData.getCouponImage() + ".jpg";
				File tempFile = new File(path);
				// Any file already at the target path is deleted first, so the download always
				// writes a fresh copy of the picture. The placeholder is passed so the downloader
				// can show it until the image arrives.
				if (tempFile.exists()) {
					tempFile.delete();
				}
				CouponImageDownloaderTask.getInstance().downloadImage(new WeakReference<Context>(getContext()), mImage, keyCoupon, path, packetID, backDrawable);
			}
		} else {
			mImage.setImageDrawable(backDrawable);
		}
	}

	private void setCouponView() {
		// The same method rebuilds the whole dialog on both the first render and each
		// updateDetail, so every view's visibility and colour is set in both branches.
		mImage.setCornerRadius(8.0F);

		if (couponData.getCouponValue() != null) {
			mTitle.setText(getContext().getString(R.string.coupon_image_content));
			mTitle.setVisibility(View.VISIBLE);
			mValue.setText(couponData.getCouponValue());
			mValue.setVisibility(View.VISIBLE);
		} else {
			mTitle.setVisibility(View.GONE);
			mValue.setVisibility(View.GONE);
		}

		// With a redeem code, the code row and the redeemed-at row are shown. Without one, the
		// redeem row is reused to show the expiry date under the expired label, or hidden if there
		// is no date.
		if (couponData.getRedeemCode() != null) {
			mCodeLabel.setText(getContext().getString(R.string.coupon_type_code));
			mCodeValue.setText(couponData.getRedeemCode());

			mRedeemLabel.setText(getContext().getString(R.string.coupon_type_redeemat));
			mRedeemValue.setText(couponData.getRedeemDate());

			mWrapperCode.setVisibility(View.VISIBLE);
			mWrapperRedeem.setVisibility(View.VISIBLE);

			mCodeLabel.setVisibility(View.VISIBLE);
			mCodeValue.setVisibility(View.VISIBLE);
			mRedeemLabel.setVisibility(View.VISIBLE);
			mRedeemValue.setVisibility(View.VISIBLE);
		} else {
			mWrapperCode.setVisibility(View.GONE);
			mCodeLabel.setVisibility(View.GONE);
			mCodeValue.setVisibility(View.GONE);
			if (couponData.getExpiredDate() != null) {
				mWrapperRedeem.setVisibility(View.VISIBLE);
				mRedeemLabel.setVisibility(View.VISIBLE);
				mRedeemLabel.setText(getContext().getString(R.string.coupon_type_expired));
				mRedeemValue.setVisibility(View.VISIBLE);
				mRedeemValue.setText(couponData.getExpiredDate());
			} else {
				mWrapperRedeem.setVisibility(View.GONE);
				mRedeemLabel.setVisibility(View.GONE);
				mRedeemValue.setVisibility(View.GONE);
			}
		}

		if (couponData.getCouponName() != null) {
			mCouponName.setText(couponData.getCouponName());
			mCouponName.setVisibility(View.VISIBLE);
		} else {
			mCouponName.setVisibility(View.GONE);
		}

		if (couponData.getMerchantName() != null) {
			mCouponMerchant.setText(couponData.getMerchantName());
			mCouponMerchant.setVisibility(View.VISIBLE);
		} else {
			mCouponMerchant.setVisibility(View.GONE);
		}

		if (couponData.getCouponDetail() != null) {
			mCouponDesc.setText(couponData.getCouponDetail());
			mCouponDesc.setVisibility(View.VISIBLE);
		} else {
			mCouponDesc.setVisibility(View.GONE);
		}

		mCancelButton.setText(getContext().getString(R.string.coupon_image_close));
		mWrapperCancel.setClickable(true);
		mWrapperCancel.setEnabled(true);
		mCancelButton.setClickable(true);
		mCancelButton.setEnabled(true);
		mCancelButton.setVisibility(View.VISIBLE);
		mCancelImageButton.setVisibility(View.VISIBLE);
		mCancelImageButton.setClickable(true);
		mCancelImageButton.setEnabled(true);

		mOKButton.setText(getContext().getString(R.string.coupon_image_redeem));
		mOKButton.setVisibility(View.VISIBLE);
		mOKImageButton.setVisibility(View.VISIBLE);

		// This writes to the shared coupon object. After updateDetail, the chat view receives a
		// coupon already marked REDEEMED, so the bubble greys out too.
		if (couponData.getRedeemCode() != null) {
			couponData.setCouponRetrieval(CouponData.CouponRetrieval.REDEEMED);
		}

		// Redeemed disables the OK wrapper and image button and greys every value. Any other or
		// null retrieval enables them and uses the redeem colour.
		if (couponData.getCouponRetrieval() != null && couponData.getCouponRetrieval().equals(CouponData.CouponRetrieval.REDEEMED)) {
			mOKButton.setTextColor(getContext().getResources().getColor(R.color.coupon_text_redeemed));

			mWrapperOK.setClickable(false);
			mWrapperOK.setEnabled(false);

			mOKImageButton.setClickable(false);
			mOKImageButton.setEnabled(false);

			mTitle.setTextColor(colorRedeemed);
			mValue.setTextColor(colorRedeemed);
			mCodeLabel.setTextColor(colorRedeemed);
			mCodeValue.setTextColor(colorRedeemed);
			mRedeemLabel.setTextColor(colorRedeemed);
			mRedeemValue.setTextColor(colorRedeemed);
			mCodeLabel.setTextColor(colorRedeemed);
			mCodeValue.setTextColor(colorRedeemed);
		} else {
			mOKButton.setTextColor(getContext().getResources().getColor(R.color.coupon_text_redeem));

			mWrapperOK.setClickable(true);
			mWrapperOK.setEnabled(true);

			mOKImageButton.setClickable(true);
			mOKImageButton.setEnabled(true);

			mTitle.setTextColor(colorRedeem);
			mValue.setTextColor(colorRedeem);
			mCodeLabel.setTextColor(colorRedeem);
			mCodeValue.setTextColor(colorRedeem);
			mRedeemLabel.setTextColor(colorRedeem);
			mRedeemValue.setTextColor(colorRedeem);
			mCodeLabel.setTextColor(colorRedeem);
			mCodeValue.setTextColor(colorRedeem);
		}

		// setOnClickListener replaces the previous listener, so repeated renders do not stack
		// handlers.
		mCancelButton.setOnClickListener(cancelClick);
		mCancelImageButton.setOnClickListener(cancelClick);
		mWrapperCancel.setOnClickListener(cancelClick);

		mOKButton.setOnClickListener(redeemClick);
		mOKImageButton.setOnClickListener(redeemClick);
		mWrapperOK.setOnClickListener(redeemClick);

	}

	private View.OnClickListener redeemClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// A FREE coupon starts the redeem flow and an EXPIRED one is refused. Any other status,
			// or a missing status, ignores the tap.
			if (couponData != null && (couponData.getCouponStatus() == CouponData.CouponStatus.FREE || couponData.getCouponStatus() == CouponData.CouponStatus.EXPIRED)) {

				// The refusal message needs the expiry date. An EXPIRED coupon without one goes on
				// to the confirmation prompt, as a FREE one does.
				if (couponData.getCouponStatus() == CouponData.CouponStatus.EXPIRED && couponData.getExpiredDate() != null) {
					ResponseErrorUtils.showGlobalError(context, getContext().getString(R.string.coupon_redeem_error_expired_title), getContext()
							.getString(R.string.coupon_redeem_error_expired_content) + " " + couponData.getExpiredDate());
				} else {
					// errorMessage holds the latest prompt so that both buttons can dismiss it.
					// Each tap builds a new prompt and replaces the field.
					DialogListener redeem = new DialogListener() {

						@Override
						public void onRightButtonClick() {
							// The redeem request is started only when the dialog's context is an
							// Activity.
							if (context != null && context instanceof Activity) {
								((Activity) context).runOnUiThread(new Runnable() {

									@Override
									public void run() {
										if (errorMessage != null) {
											errorMessage.dismiss();
										}
										// The task receives this dialog, the Activity, the coupon
										// and the packet ID. Like the detail request, a local holds
										// it until it is handed to the executor.
										CouponTask.RequestRedeemCoupon task = new CouponTask.RequestRedeemCoupon(CouponMessage.this,
												(Activity) context, couponData, packetID);
										AsynctaskUtils.executeAsyncTaskParallel(task);

									}
								});
							}
						}

						@Override
						public void onLeftButtonClick() {
							if (errorMessage != null) {
								errorMessage.dismiss();
							}
						}
					};
					// The left button is "no" and only closes the prompt. The right button is
					// "yes" and starts the redeem request.
					errorMessage = new ErrorMessage(context, context.getString(R.string.coupon_redeem_title), null, false, RHMToast.ToastButtonType.Double, context.getString(R.string.alert_dialog_no),
							context.getString(R.string.alert_dialog_yes), redeem);
					errorMessage.show();
				}
			}

		}
	};

	private View.OnClickListener cancelClick = new View.OnClickListener() {

		@Override
		public void onClick(View v) {
			// Closes only this detail dialog. An open confirmation prompt is left alone.
			CouponMessage.this.dismiss();
		}
	};
}
