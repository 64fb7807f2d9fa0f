package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.view.View;

import com.milenex.rhmessenger.listener.DialogListener;

/**
 * Information or error dialog over RHMToast: a title, a content text and one or two buttons. Each
 * button closes the dialog, then runs its listener. The boolean says whether back or a tap outside
 * may close it.
 */
public class ErrorMessage extends RHMToast {

	public ErrorMessage(Context context, String title, String content, boolean cancelable) {
		this(context, title, content, cancelable, ToastButtonType.Single, null, null, (View.OnClickListener) null, null);
	}

	public ErrorMessage(Context context, String title, String content, boolean cancelable, DialogListener dialogListener) {
		this(context, title, content, cancelable, ToastButtonType.Single, null, null, dialogListener);
	}

	public ErrorMessage(Context context, String title, String content, boolean cancelable, ToastButtonType type,
			String leftTitle, String rightTitle, final DialogListener dialogListener) {
		this(context, title, content, cancelable, type, leftTitle, rightTitle, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener != null) dialogListener.onLeftButtonClick();
			}
		}, new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialogListener != null) dialogListener.onRightButtonClick();
			}
		});
	}

	public ErrorMessage(Context context, String title, String content, boolean cancelable, ToastButtonType type,
			String leftTitle, String rightTitle, View.OnClickListener leftListener, View.OnClickListener rightListener) {
		super(context, type);
		setCancelable(cancelable);
		setContent(title, content, leftTitle, rightTitle, closing(leftListener), closing(rightListener));
	}

	private View.OnClickListener closing(final View.OnClickListener listener) {
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				if (listener != null) listener.onClick(v);
			}
		};
	}
}
