/*
 * Turns plain text into a SpannableString with a ClickableSpan over every web-address match and
 * every copy of a given url, then shows it. Each span reports its own matched text to whichever
 * listener is set when it is tapped.
 */
package com.milenex.app.updater.widget;

import android.content.Context;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.util.AttributeSet;
import android.util.Patterns;
import android.view.View;
import android.widget.TextView;

import java.util.regex.Matcher;

/**
 * A TextView whose web addresses, and the app's own address, are links that report the tapped text
 * to its TextLinkClickListener.
 */
public class LinkEnabledTextView extends TextView {

	private TextLinkClickListener onTextLinkClickListener;

	public LinkEnabledTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnTextLinkClickListener(TextLinkClickListener onTextLinkClickListener) {
		this.onTextLinkClickListener = onTextLinkClickListener;
	}

	public void gatherLinksForText(String text, String url) {
		if (text == null) {
			return;
		}
		SpannableString spannable = new SpannableString(text);
		Matcher matcher = Patterns.WEB_URL.matcher(text);
		while (matcher.find()) {
			addLink(spannable, matcher.group(), matcher.start());
		}
		if (url != null && url.length() > 0) {
			// Each search resumes after the end of the previous copy, so overlapping copies are
			// not linked; a url that WEB_URL already matched gets a second span over the same
			// range.
			for (int start = text.indexOf(url); start >= 0; start = text.indexOf(url, start + url.length())) {
				addLink(spannable, url, start);
			}
		}
		setText(spannable);
	}

	private void addLink(SpannableString spannable, final String link, int start) {
		spannable.setSpan(new ClickableSpan() {
			@Override
			public void onClick(View widget) {
				// Null when no listener has been set, and then a tap does nothing.
				if (onTextLinkClickListener != null) {
					onTextLinkClickListener.onTextLinkClick(widget, link);
				}
			}
		}, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
	}
}
