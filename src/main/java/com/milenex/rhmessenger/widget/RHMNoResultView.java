/*
 * Inflates a single no-result text line that callers set from a string or a string resource.
 * Inflation is skipped in the layout editor, so in that mode mText stays null and initiateContent
 * must not be called.
 */
package com.milenex.rhmessenger.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.milenex.rhmessenger.R;

public class RHMNoResultView extends LinearLayout {
	private RHMTextView mText;

	public RHMNoResultView(Context context) {
		super(context, null);
		if (!isInEditMode())
			init(context);
	}

	public RHMNoResultView(Context context, AttributeSet underlyingSet) {
		super(context, underlyingSet);
		if (!isInEditMode())
			init(context);
	}

	private void init(Context context) {
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = inflater.inflate(R.layout.ui_no_result_item, this, true);

		mText = (RHMTextView) view.findViewById(R.id.no_result);
	}

	public void initiateContent(String text) {
		mText.setText(text);
	}

	public void initiateContent(int resID) {
		mText.setText(getResources().getString(resID));
	}

}
