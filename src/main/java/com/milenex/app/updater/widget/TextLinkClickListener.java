/*
 * Callback interface that tells a listener which string inside a view was clicked.
 */
package com.milenex.app.updater.widget;

import android.view.View;

public interface TextLinkClickListener {
	public void onTextLinkClick(View textView, String clickedString);
}
