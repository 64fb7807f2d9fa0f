/*
 * Builds and shows ErrorMessage dialogs for failures and finished actions. The showGlobalError and
 * showGlobalErrorRetry methods share the static globalError slot. Each call posts work to the
 * Activity's UI thread, dismisses whatever dialog the slot still shows, then creates and shows a
 * replacement, so these calls replace one another rather than stack. removeErrorCache dismisses
 * and forgets that shared dialog. The remaining methods build a local dialog on each call, never
 * store it, and show it on the calling thread, so nothing here can dismiss them later.
 */
package com.milenex.rhmessenger.util;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.model.ChannelUserData;
import com.milenex.rhmessenger.widget.ErrorMessage;
import com.milenex.rhmessenger.widget.RHMToast;

public class ResponseErrorUtils {

	private static final Logger logger = LoggerFactory
			.getLogger(ResponseErrorUtils.class);

	/**
	 * Shared by the showGlobalError family and removeErrorCache. It is read and written inside
	 * UI-thread runnables, and removeErrorCache sets it to null on the calling thread.
	 */
	private static ErrorMessage globalError;

	/**
	 * Takes an Activity so the dismissal can go through runOnUiThread, which runs it at once on
	 * the UI thread and otherwise queues it. The field is cleared right away below in either case.
	 */
	public static void removeErrorCache(Activity context) {
		try {
			context.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (globalError != null && globalError.isShowing()) {
						globalError.dismiss();
					}
				}
			});
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
		globalError = null;
	}

	public static void showGlobalError(final Context context,
			final String content) {
		// Passes a null title, which the four-argument overload replaces with the
		// information_title string, and a null OK listener.
		showGlobalError(context, null, content, null);
	}

	public static void showGlobalError(final Context context,
			final String title, final String content) {
		showGlobalError(context, title, content, null);
	}

	public static void showGlobalError(final Context context,
			final String title, final String content, final View.OnClickListener onOkClick) {

		// Nothing is shown, and no error is raised, when context is null, is not an Activity, or
		// content is null.
		if (context != null && content != null
				&& context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Dismissing first keeps the shared slot to a single visible dialog; a dialog
					// that is already hidden is simply replaced.
					if (globalError != null && globalError.isShowing()) {
						globalError.dismiss();
					}

					String ok = context.getString(R.string.alert_dialog_ok);

					globalError = new ErrorMessage(context,
							(title != null ? title : context
									.getString(R.string.information_title)),
							content, false,
							RHMToast.ToastButtonType.Single, null, ok, null,
							onOkClick);

					globalError.show();
				}
			});
		}
	}

	/**
	 * Same guards and flow as showGlobalError, but the single button is labelled by
	 * alert_dialog_message_failed_retry. It replaces, and is replaced by, dialogs from
	 * showGlobalError through the shared slot.
	 */
	public static void showGlobalErrorRetry(final Context context,
			final String title, final String content, final View.OnClickListener onOkClick) {

		if (context != null && content != null
				&& context instanceof Activity) {
			((Activity) context).runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (globalError != null && globalError.isShowing()) {
						globalError.dismiss();
					}

					String ok = context.getString(R.string.alert_dialog_message_failed_retry);

					globalError = new ErrorMessage(context,
							(title != null ? title : context
									.getString(R.string.information_title)),
							content, false,
							RHMToast.ToastButtonType.Single, null, ok, null,
							onOkClick);

					globalError.show();
				}
			});
		}
	}

	public static void onAdminListProcessFinish(final Context context, final View.OnClickListener clickListener) {

		// This local dialog shadows the static field, so it is not tracked and removeErrorCache
		// cannot dismiss it. The context is used directly and must be non-null.
		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.alert_dialog_information),
				context.getString(R.string.alert_dialog_process_admin_success),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, clickListener);

		globalError.show();
	}

	public static void onBlockListProcessFinish(final Context context, final View.OnClickListener clickListener) {

		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.alert_dialog_information),
				context.getString(R.string.alert_dialog_process_block_success),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, clickListener);

		globalError.show();
	}

	public static void onBlockProcessFinish(boolean isBlock, final Context context,
											 final ChannelUserData user,
											 final View.OnClickListener clickListener) {
		// A null user does nothing; otherwise isBlock picks the block or unblock message, and the
		// user's name is passed on.
		if (user != null) {
			if (isBlock) {
				ResponseErrorUtils.onBlockProcessFinish(context, user.getName(), clickListener);
			} else {
				ResponseErrorUtils.onUnBlockProcessFinish(context, user.getName(), clickListener);
			}
		}
	}

	public static void onBlockProcessFinish(final Context context, final String username, final View.OnClickListener clickListener) {

		// The message is the username with the success text appended directly, with no separator
		// added here; for "user1" it reads "user1" immediately followed by the resource text.
		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.alert_dialog_block_user_title),
				username + context.getString(R.string.alert_dialog_channel_success_block_single),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, clickListener);

		globalError.show();
	}

	public static void onUnBlockProcessFinish(final Context context, final String username, final View.OnClickListener clickListener) {

		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.alert_dialog_unblock_user_title),
				username + context.getString(R.string.alert_dialog_channel_success_unblock_single),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, clickListener);

		globalError.show();
	}

	public static void onRecordError(final Context context) {
		// Passes null as the OK listener; onSavingError and noInternetConnection follow the same
		// shape with their own title and body strings.
		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.recordingError),
				context.getString(R.string.recordingErrorContent),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, null);
		globalError.show();
	}

	public static void onSavingError(final Context context) {
		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.saveRecordError),
				context.getString(R.string.saveRecordErrorContent),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, null);
		globalError.show();
	}

	public static void noInternetConnection(final Context context) {
		ErrorMessage globalError = new ErrorMessage(context,
				context.getString(R.string.no_connection_title),
				context.getString(R.string.no_connection_body),
				false, RHMToast.ToastButtonType.Single,
				null, context.getString(R.string.alert_dialog_ok), null, null);

		globalError.show();
	}
}
