/*
 * Two AsyncTasks call the promotion server about one coupon, identified by a packet ID, and write
 * the answer into a shared CouponData before refreshing a coupon widget. RequestCouponDetail
 * fetches details and derives expiry, redeem status and detail text. RequestRedeemCoupon asks to
 * redeem and records the redeem date and code. Both show progress when the activity implements
 * ProgressAction. Both hold the activity and widget weakly and keep an error message from
 * doInBackground for onPostExecute to show. CouponData is changed in place on the worker thread,
 * so the widget sees the new state through the same object it passed in.
 */
package com.milenex.rhmessenger.task;

import android.app.Activity;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.json.model.JSONPromotionRequest;
import com.milenex.inphochat.model.CouponData;
import com.milenex.inphochat.serverservices.PromotionRequest;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.ProgressAction;
import com.milenex.rhmessenger.util.ResponseErrorUtils;
import com.milenex.rhmessenger.widget.CouponChatView;
import com.milenex.rhmessenger.widget.CouponMessage;
import com.milenex.rhmessenger.widget.ErrorMessage;

import java.lang.ref.WeakReference;
import java.util.Date;

public class CouponTask {

    //RequestCouponDetail
    public static class RequestCouponDetail extends AsyncTask<Void, Void, Boolean> {
        /**
         * Both nested tasks log under the CouponTask category.
         */
        private final Logger logger = LoggerFactory.getLogger(CouponTask.class);
        private final WeakReference<CouponChatView> couponChatReference;
        private final WeakReference<Activity> activityReference;
        private final CouponData couponData;
        private final String packetID;
        /**
         * Set only when the server answers with a non-zero status and a description; read in
         * onPostExecute to decide whether to show a dialog.
         */
        private String errorMessages;

        public RequestCouponDetail(final CouponChatView couponChatView, final Activity activity, final CouponData couponData, final String packetID) {
            this.couponChatReference = new WeakReference<>(couponChatView);
            this.activityReference = new WeakReference<>(activity);
            this.couponData = couponData;
            this.packetID = packetID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (activityReference != null && activityReference.get() != null) {
                Activity activity = activityReference.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                // A null couponData ends in false with no message, so no dialog is shown.
                if (couponData != null) {
                    String couponDetail;
                    JSONPromotionRequest jsonPromotionRequest = PromotionRequest.getInstance().requestPromotion(PromotionRequest.RequestType.getcouponDetail, packetID);
                    if (jsonPromotionRequest != null) {
                        Integer statusCode = jsonPromotionRequest.getStatusCode();
                        // A non-zero status with a description fails with that text. A null
                        // status, zero, or non-zero without a description falls through. For
                        // example, status 5 with a null description still applies the promotion
                        // fields and returns true.
                        if (statusCode != null && statusCode != 0 && jsonPromotionRequest.getStatusDesc() != null) {
                            this.errorMessages = jsonPromotionRequest.getStatusDesc();
                            return false;
                        }

                        //set detail
                        if (jsonPromotionRequest.getPromotion() != null) {
                            String toDate = jsonPromotionRequest.getPromotion().getToDate();
                            // A null toDate clears the expiry. A toDate that getPromotionTime
                            // turns into null leaves the old expiry and status untouched.
                            if (toDate != null) {
                                Date expiredDate = CalendarUtils.getInstance().getPromotionTime(toDate);
                                if (expiredDate != null) {
                                    couponData.setExpiredDate(expiredDate != null ? CalendarUtils.getInstance().getExpiredDate(expiredDate) : null);

                                    //Check if expired
                                    boolean isExpired = CalendarUtils.getInstance().isExpired(expiredDate);

                                    // EXPIRED is set before the redeem check below, because that
                                    // check reads it back to keep an unredeemed expired coupon
                                    // expired.
                                    if (isExpired) {
                                        couponData.setCouponStatus(CouponData.CouponStatus.EXPIRED);
                                    }
                                }
                            } else {
                                couponData.setExpiredDate(null);
                            }

                            //Check if redeemed
                            Date redeemDate = jsonPromotionRequest.getPromotion().getRedeemedAt();
                            // The redeem date is cleared whenever the server sends none.
                            couponData.setRedeemDate(redeemDate != null ? CalendarUtils.getInstance().getCouponRedeemTime(redeemDate) : null);

                            Boolean isRedeemed = jsonPromotionRequest.getPromotion().getIsRedeemed();
                            // A null isRedeemed forces FREE even if the coupon was just marked
                            // EXPIRED above: a past toDate with no isRedeemed ends as FREE with no
                            // retrieval state.
                            if (isRedeemed != null) {
                                //Change to redeemed
                                couponData.setCouponRetrieval(isRedeemed ? CouponData.CouponRetrieval.REDEEMED : CouponData.CouponRetrieval.NOT_REDEEMED);

                                //Change to redeemed (an expired coupon that is not redeemed stays expired)
                                couponData.setCouponStatus(isRedeemed ? CouponData.CouponStatus.REDEEMED
                                        : couponData.getCouponStatus() == CouponData.CouponStatus.EXPIRED ? CouponData.CouponStatus.EXPIRED : CouponData.CouponStatus.FREE);

                                // The stored code is replaced only for a redeemed coupon with a
                                // code; otherwise any earlier code stays.
                                if (isRedeemed && jsonPromotionRequest.getPromotion().getCouponCode() != null){
                                    couponData.setRedeemCode(jsonPromotionRequest.getPromotion().getCouponCode());
                                }

                            } else {
                                couponData.setCouponStatus(CouponData.CouponStatus.FREE);
                                couponData.setCouponRetrieval(null);
                            }

                            // A null detail clears the text rather than keeping the old one.
                            couponDetail = jsonPromotionRequest.getPromotion().getDetail();
                            if (couponDetail != null) {
                                couponData.setCouponDetail(couponDetail);
                            } else {
                                couponData.setCouponDetail(null);
                            }
                        }
                    }
                    // Reached also when the response or its promotion is null, so the task reports
                    // success with couponData unchanged and the widget still shows its detail.
                    return true;
                }

            } catch (Exception e) {
                logger.error("Exception ", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            // Progress is dismissed only while the activity exists, and the widget is touched only
            // if it is still alive too.
            if (activityReference != null && activityReference.get() != null) {
                Activity activity = activityReference.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }

                if (couponChatReference != null && couponChatReference.get() != null) {
                    if (result) {
                        couponChatReference.get().showDetail(couponData, activity);
                    } else if (errorMessages != null && activity != null && !activity.isFinishing()) {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                ErrorMessage errorMessage = new ErrorMessage(activity, activity.getString(R.string.alert_dialog_error_title), errorMessages, true);
                                errorMessage.show();
                            }
                        });
                    }
                }
            }
        }
    }

    //RedeemCoupon
    public static class RequestRedeemCoupon extends AsyncTask<Void, Void, Boolean> {
        private final Logger logger = LoggerFactory.getLogger(CouponTask.class);
        private final WeakReference<CouponMessage> couponMessageReference;
        private final WeakReference<Activity> activityReference;
        private final CouponData couponData;
        private final String packetID;
        /**
         * Filled either by status 90 in doInBackground or, for any other failure, with a generic
         * redeem error in onPostExecute.
         */
        private String errorMessages;

        public RequestRedeemCoupon(final CouponMessage couponMessage, final Activity activity, final CouponData couponData, final String packetID) {
            this.couponMessageReference = new WeakReference<>(couponMessage);
            this.activityReference = new WeakReference<>(activity);
            this.couponData = couponData;
            this.packetID = packetID;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            if (activityReference != null && activityReference.get() != null) {
                Activity activity = activityReference.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).showProgress(activity);
                }
            }
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            try {
                if (couponData != null) {
                    JSONPromotionRequest jsonPromotionRequest = PromotionRequest.getInstance().requestPromotion(PromotionRequest.RequestType.redeemCoupon, packetID);
                    if (jsonPromotionRequest != null) {
                        // Checked first so the switch below does not unbox a null status.
                        if (jsonPromotionRequest.getStatusCode() != null) {
                            Integer statusCode = jsonPromotionRequest.getStatusCode();
                            switch (statusCode) {
                                // Success. Retrieval is REDEEMED only when a redeem date came
                                // back, and the redemption code is stored even if it is null.
                                case 0:
                                    Date redeemDate = jsonPromotionRequest.getRedeemedAt();
                                    couponData.setRedeemDate(redeemDate != null ? CalendarUtils.getInstance().getCouponRedeemTime(redeemDate) : null);
                                    couponData.setRedeemCode(jsonPromotionRequest.getRedemptionCode());
                                    if (redeemDate != null) {
                                        couponData.setCouponRetrieval(CouponData.CouponRetrieval.REDEEMED);
                                    } else {
                                        couponData.setCouponRetrieval(CouponData.CouponRetrieval.NOT_REDEEMED);
                                    }
                                    return true;
                                // Marks the coupon REDEEMED and returns false with the
                                // already-redeemed text, so the user sees that message instead of
                                // the generic one.
                                case 90:
                                    couponData.setCouponRetrieval(CouponData.CouponRetrieval.REDEEMED);
                                    this.errorMessages = activityReference.get().getString(R.string.coupon_redeem_error_already_redeemed);
                                    break;
                                // Any other status, like an exception, returns false with no
                                // message.
                                default:
                                    break;
                            }
                        }
                    }
                }

            } catch (Exception e) {
                logger.error("Exception ", e);
            }

            return false;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            super.onPostExecute(result);
            if (activityReference != null && activityReference.get() != null) {
                Activity activity = activityReference.get();
                if (activity instanceof ProgressAction) {
                    ((ProgressAction) activity).dismissProgress();
                }

                if (couponMessageReference != null && couponMessageReference.get() != null) {
                    // updateDetail runs only on success; after status 90, couponData already says
                    // REDEEMED, but the widget is not asked to redraw.
                    if (result) {
                        couponMessageReference.get().updateDetail(couponData);
                    } else {
                        if (errorMessages == null) {
                            errorMessages = activity.getString(R.string.coupon_redeem_error_redeem);
                        }
                        // Error shown through the app-wide helper; the message is either the
                        // server-specific one or the generic redeem failure set just above.
                        ResponseErrorUtils.showGlobalError(activity, activity.getString(R.string.alert_dialog_error_coupon_redeem_title), errorMessages);
                    }
                }
            }
        }
    }
}
