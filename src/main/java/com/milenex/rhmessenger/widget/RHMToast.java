/*
 * A custom alert dialog with a title, a body and one or two buttons, built from a single- or
 * two-button layout. The `ToastButtonType` constructor loads the layout, and `init` hides the
 * title and body. `changeButton` then sets which buttons show. The `setContent`, `setTitle` and
 * `setContentEmoticon` variants fill the text, fall back to default strings for null, and make the
 * views they fill visible. Button clicks go either to listeners the caller passes or to a
 * `DialogListener`. That listener is read at click time, so it can be registered before or after
 * the buttons are wired.
 */
package com.milenex.rhmessenger.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.Spannable;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.R;
import com.milenex.rhmessenger.listener.DialogListener;

public class RHMToast extends Dialog {

	/**
	 * `Single` hides the left button and keeps the right one; `Double` shows both.
	 */
	public enum ToastButtonType {
		Single, Double
	}

	private TextView mTitle;
	private TextView mContent;
	private TextView mBtnLeft;
	private TextView mBtnRight;

	/**
	 * Visibility given to the body when a null content is passed to the multi-argument setters;
	 * `GONE` takes no layout space.
	 */
	private int defaultContentInvisible = View.GONE;

	private Context context;

	private DialogListener dialogListener;

	private static final Logger logger = LoggerFactory.getLogger(RHMToast.class);

	/**
	 * Loads no layout and skips `init`, so the view fields stay null with this constructor and the
	 * three-argument one.
	 */
	public RHMToast(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public RHMToast(Context context, ToastButtonType toastButtonType) {
		super(context, R.style.alert_dialog_custom);
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);

		this.context = context;

		// Both layouts are used by `init`, which looks up both buttons and sets their visibility,
		// so each layout must contain both button ids.
		if (toastButtonType == ToastButtonType.Single)
			this.setContentView(R.layout.ui_toast_single_button);
		else
			this.setContentView(R.layout.ui_toast);

		init();
		// Must follow `init`, which makes both buttons visible; reversing the order would show the
		// left button in Single mode.
		changeButton(toastButtonType);
	}

	public RHMToast(Context context, boolean cancelable, OnCancelListener cancelListener) {
		super(context, cancelable, cancelListener);

		this.context = context;
	}

	private void init() {
		mTitle = (TextView) this.findViewById(R.id.toast_title);
		mContent = (TextView) this.findViewById(R.id.toast_content);
		mBtnLeft = (Button) this.findViewById(R.id.toast_btn1);
		mBtnRight = (Button) this.findViewById(R.id.toast_btn2);

		this.mTitle.setVisibility(View.GONE);
		this.mContent.setVisibility(View.GONE);
		this.mBtnLeft.setVisibility(View.VISIBLE);
		this.mBtnRight.setVisibility(View.VISIBLE);
	}

	/**
	 * Can be called later to switch modes; it changes only visibility, never the loaded layout.
	 */
	public void changeButton(ToastButtonType toastButtonType) {
		if (toastButtonType == ToastButtonType.Single) {
			mBtnLeft.setVisibility(View.GONE);
			mBtnRight.setVisibility(View.VISIBLE);
		}
		else {
			mBtnLeft.setVisibility(View.VISIBLE);
			mBtnRight.setVisibility(View.VISIBLE);
		}
	}

	// ++++++++++++++++++++++
	// Method set content
	// ++++++++++++++++++++++
	public void setContent(String title, String content, String leftTitle, String rightTitle, View.OnClickListener leftListener,
			View.OnClickListener rightListener) {
		this.mTitle.setVisibility(View.VISIBLE);
		// A null body is hidden and keeps whatever text it had; a non-null body is shown and
		// replaced.
		this.mContent.setVisibility(content == null ? defaultContentInvisible : View.VISIBLE);

		// Null titles and labels fall back to resource strings: the title to the default error
		// text, left to cancel, right to ok.
		this.mTitle.setText(title == null ? context.getResources().getString(R.string.alert_dialog_error_default) : title);
		if (content != null) this.mContent.setText(content);
		this.mBtnLeft.setText(leftTitle == null ? context.getResources().getString(R.string.alert_dialog_cancel) : leftTitle);
		this.mBtnRight.setText(rightTitle == null ? context.getResources().getString(R.string.alert_dialog_ok) : rightTitle);

		// The caller's listeners replace any handler set earlier, including those that route to
		// `dialogListener`; a null listener leaves the button without one.
		this.mBtnLeft.setOnClickListener(leftListener);
		this.mBtnRight.setOnClickListener(rightListener);
	}

	public void setTitleEmoticon(Spannable title) {
		setTextViewEmoticon(mTitle, title);
	}

	public void setContentEmoticon(Spannable content) {
		setTextViewEmoticon(mContent, content);
	}

	/**
	 * Fills and shows both views; a null part shows the default error text rather than being
	 * hidden.
	 */
	public void setContentEmoticon(Spannable title, Spannable body) {
		setTitleEmoticon(title);
		setContentEmoticon(body);
	}

	public void setTitle(String title) {
		setTextViewText(mTitle, title);
	}

	public void setContent(String content) {
		setTextViewText(mContent, content);
	}

	public void setContent(String title, String body) {
		setTitle(title);
		setContent(body);
	}

	/**
	 * Unlike the multi-argument `setContent`, a null text here shows the default error string and
	 * keeps the view visible.
	 */
	private void setTextViewText(TextView textView, String text) {
		textView.setVisibility(View.VISIBLE);
		if (text == null) {
			textView.setText(context.getResources().getString(R.string.alert_dialog_error_default));
		}
		else {
			// The spannable buffer lets callers add spans to the shown text later through the
			// view.
			textView.setText(text, TextView.BufferType.SPANNABLE);
		}
	}

	private void setTextViewEmoticon(TextView textView, Spannable text) {
		textView.setVisibility(View.VISIBLE);
		if (text == null) {
			textView.setText(context.getResources().getString(R.string.alert_dialog_error_default), TextView.BufferType.SPANNABLE);
		}
		else {
			textView.setText(text, TextView.BufferType.SPANNABLE);
		}
	}

	/**
	 * The title parameter is the text; this.mTitle is the TextView.
	 */
	public void setContentEmoticon(Spannable title, String content, String leftTitle, String rightTitle) {
		// Matches the four-argument `setContent` except that the title keeps its spans. Both
		// buttons are wired to `dialogListener` instead of to caller listeners.
		this.mTitle.setVisibility(View.VISIBLE);
		this.mContent.setVisibility(content == null ? defaultContentInvisible : View.VISIBLE);
		if (title == null) {
			this.mTitle.setText(context.getResources().getString(R.string.alert_dialog_error_default), TextView.BufferType.SPANNABLE);
		}
		else {
			this.mTitle.setText(title, TextView.BufferType.SPANNABLE);
		}

		if (content != null) this.mContent.setText(content);
		this.mBtnLeft.setText(leftTitle == null ? context.getResources().getString(R.string.alert_dialog_cancel) : leftTitle);
		this.mBtnRight.setText(rightTitle == null ? context.getResources().getString(R.string.alert_dialog_ok) : rightTitle);

		// The handler only logs and forwards; it does not dismiss, so the `DialogListener` must
		// close the dialog if needed.
		this.mBtnLeft.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onLeftClicked");
				if (dialogListener != null) dialogListener.onLeftButtonClick();
			}
		});

		this.mBtnRight.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onRightClicked");
				if (dialogListener != null) dialogListener.onRightButtonClick();
			}
		});
	}

	/**
	 * Changes only label and handler, not visibility, so in Single mode the left button stays
	 * hidden.
	 */
	public void setLeftButton(String leftTitle) {
		this.mBtnLeft.setText(leftTitle == null ? context.getResources().getString(R.string.alert_dialog_cancel) : leftTitle);

		this.mBtnLeft.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onLeftClicked");
				if (dialogListener != null) dialogListener.onLeftButtonClick();
			}
		});
	}

	/**
	 * Replaces any caller-supplied right handler with one that forwards to `dialogListener` at
	 * click time.
	 */
	public void setRightButton(String rightTitle) {
		this.mBtnRight.setText(rightTitle == null ? context.getResources().getString(R.string.alert_dialog_ok) : rightTitle);

		this.mBtnRight.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onRightClicked");
				if (dialogListener != null) dialogListener.onRightButtonClick();
			}
		});
	}

	/**
	 * String-title counterpart of the spannable version: the same fallbacks, with both clicks
	 * forwarded to `dialogListener` and neither closing the dialog.
	 */
	public void setContent(String title, String content, String leftTitle, String rightTitle) {
		this.mTitle.setVisibility(View.VISIBLE);
		this.mContent.setVisibility(content == null ? defaultContentInvisible : View.VISIBLE);

		this.mTitle.setText(title == null ? context.getResources().getString(R.string.alert_dialog_error_default) : title);
		if (content != null) this.mContent.setText(content);
		this.mBtnLeft.setText(leftTitle == null ? context.getResources().getString(R.string.alert_dialog_cancel) : leftTitle);
		this.mBtnRight.setText(rightTitle == null ? context.getResources().getString(R.string.alert_dialog_ok) : rightTitle);

		this.mBtnLeft.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onLeftClicked");
				if (dialogListener != null) dialogListener.onLeftButtonClick();
			}
		});

		this.mBtnRight.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				LoggerUtils.getInstance().writeLogDebug(logger, "RHMToast : onRightClicked");
				if (dialogListener != null) dialogListener.onRightButtonClick();
			}
		});
	}

	/**
	 * Used only by handlers wired in the setters that take no listeners; handlers passed to the
	 * six-argument `setContent` ignore it.
	 */
	public void setDialogButtonClickListener(DialogListener dialogListener) {
		this.dialogListener = dialogListener;
	}

	/**
	 * Exposes the buttons so callers can restyle them or attach their own handlers after the
	 * setters run.
	 */
	public TextView getBtnRight() {
		return this.mBtnRight;
	}

	public TextView getBtnLeft() {
		return this.mBtnLeft;
	}
}
