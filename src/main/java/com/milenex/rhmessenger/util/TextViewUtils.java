/*
 * Fills a chat TextView from a message model or a state string, showing or hiding the view to
 * match.
 */
package com.milenex.rhmessenger.util;

import android.view.View;
import android.widget.TextView;
import android.widget.TextView.BufferType;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.utils.LoggerUtils;

public class TextViewUtils {

	private static final Logger logger = LoggerFactory.getLogger(TextViewUtils.class);

	/**
	 * When isState is set, currentState replaces the message. Otherwise the emoticon span is
	 * preferred, the plain message is the fallback, and the view is hidden when both are null. A
	 * NullPointerException, such as from a null view or model, is only logged.
	 */
	public static void showMessage(TextView text, NormalMessage object,
			boolean isState, String currentState) {
		try {
			if (!isState) {
				if (object.getEmoticonMessage() != null) {
					text.setText(object.getEmoticonMessage(), BufferType.SPANNABLE);
					text.setVisibility(View.VISIBLE);
				} else if (object.getNormalMessage() != null) {
					text.setText(object.getNormalMessage(), BufferType.SPANNABLE);
					text.setVisibility(View.VISIBLE);
				} else {
					text.setVisibility(View.GONE);
				}
			} else {
				text.setText(currentState, BufferType.SPANNABLE);
				text.setVisibility(View.VISIBLE);
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Null Pointer Message", e);
		}
	}

}
