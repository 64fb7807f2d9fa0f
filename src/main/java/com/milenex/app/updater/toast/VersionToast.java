/*
 * A non-cancelable dialog that shows the update title and body. It offers a back button, an update
 * button that opens the app URL in a browser, and a checkbox to silence this version. Every exit
 * goes through onBack, which dismisses the dialog, calls the listener's finish, and saves the
 * silenced version if the box is ticked. Dismissing or canceling clears VersionManager's shown
 * flag.
 */
package com.milenex.app.updater.toast;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.example.com.milenex.app.updater.R;
import com.milenex.app.updater.version.IVersionMessage;
import com.milenex.app.updater.version.VersionManager;
import com.milenex.app.updater.widget.LinkEnabledTextView;
import com.milenex.app.updater.widget.TextLinkClickListener;

public class VersionToast extends Dialog {

	private Button mBtnLeft;
	private Button mBtnRight;
	private CheckBox mBtnCheck;

	private TextView mTitle;
	private TextView mContent;
	private TextView mTextCheck;
	private IVersionMessage versionMessage;
	private String appVersion;

	/**
	 * A link tapped inside the body text closes the dialog the same way as the back button, then
	 * opens the tapped string as a URL.
	 */
	private final TextLinkClickListener listener = new TextLinkClickListener() {
		public void onTextLinkClick(View textView, String clickedString) {
			onBack();
			redirectURL(clickedString);
		}
	};

	public VersionToast(Context context, String titleText, String contentText, final String appVersion, final String appUrl, final IVersionMessage pVersionMessage) {
		// requestWindowFeature must come before setContentView, and init must come after it,
		// because the views exist only once the layout is inflated.
		super(context, R.style.check_version_dialog);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.ui_toast_version);
		init();
		this.appVersion = appVersion;
		versionMessage = pVersionMessage;
		// Outside touches do not close the dialog; the back key is handled in onKeyDown instead.
		setCancelable(false);
		updateTitle(titleText);
		updateContent(contentText, appUrl);

		mBtnLeft.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		mBtnRight.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
				redirectURL(appUrl);
			}
		});

		// Tapping the label toggles the checkbox as if the box itself were tapped.
		mTextCheck.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mBtnCheck != null) {
					mBtnCheck.performClick();
				}
			}
		});

	}

	private void redirectURL(String appUrl) {
		if (appUrl != null) {
			String url = appUrl;
			if (!url.startsWith("http://") && !url.startsWith("https://")) {
				url = "http://" + url;
			}
			Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
			getContext().startActivity(browserIntent);
		}
	}

	@Override
	public void cancel() {
		super.cancel();
		VersionManager.getInstance().setShown(false);
	}

	@Override
	public void dismiss() {
		// Clearing the flag here lets a later check show the dialog again.
		super.dismiss();
		VersionManager.getInstance().setShown(false);
	}

	private void onBack() {
		// Dismiss runs first, so the shown flag is already cleared when finish hands control back.
		VersionToast.this.dismiss();
		if (versionMessage != null) {
			versionMessage.finish();
		}
		// The checkbox view still holds its state after dismissal, so reading it here is valid.
		if ((mBtnCheck != null) && (mBtnCheck.isChecked())) {
			VersionManager.getInstance().disabledUpdateVersion(appVersion);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// On key down, back goes through onBack so it also calls finish and honors the checkbox;
		// other keys get the default handling.
		if (event.getAction() == KeyEvent.ACTION_DOWN) {
			switch (keyCode) {
			case KeyEvent.KEYCODE_BACK:
				onBack();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	private void init() {
		mTitle = (TextView) findViewById(R.id.version_title);
		mContent = (TextView) findViewById(R.id.version_content);
		mBtnCheck = (CheckBox) findViewById(R.id.version_check);
		mBtnLeft = (Button) findViewById(R.id.version_back);
		mBtnRight = (Button) findViewById(R.id.version_update);
		mTextCheck = (TextView) findViewById(R.id.version_check_text);
	}

	private void updateTitle(String titleText) {
		if (mTitle != null) {
			mTitle.setText(titleText);
		}
	}

	private void updateContent(String contentText, String appUrl) {
		if (mContent != null) {
			mContent.setText(contentText);

			// Link handling applies only when the layout supplies a LinkEnabledTextView; a plain
			// TextView just shows the text.
			if (mContent instanceof LinkEnabledTextView) {
				((LinkEnabledTextView) mContent).setOnTextLinkClickListener(listener);
				((LinkEnabledTextView) mContent).gatherLinksForText(contentText, appUrl);

				final MovementMethod m = mContent.getMovementMethod();
				// Taps on link spans reach their handlers only through a LinkMovementMethod, so
				// one is set if none is present and links are clickable.
				if ((m == null || !(m instanceof LinkMovementMethod)) && mContent.getLinksClickable()) {
					mContent.setMovementMethod(LinkMovementMethod.getInstance());
				}
			}
		}
	}
}
