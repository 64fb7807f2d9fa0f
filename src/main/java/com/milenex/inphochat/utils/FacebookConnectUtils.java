/*
 * Provides Facebook helpers through a singleton that holds an error listener and the most recently
 * built feed dialog. getProfileInfo downloads a user's profile picture as a Bitmap, and
 * getFacebookInfo copies four Graph fields into a Bundle. publishFeedDialog builds share
 * parameters around the download link from getLinkDownload and shows a feed dialog. When that
 * dialog completes, it dismisses itself and forwards any error text to the listener, so the
 * listener should be set before publishing.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.Session;
import com.facebook.model.GraphUser;
import com.facebook.widget.WebDialog;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.ConfigServerRepository;
import com.milenex.inphochat.listener.FacebookErrorListener;
import com.milenex.inphochat.modeldata.ConfigServer;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.MessageFormat;

public class FacebookConnectUtils {

	private static final FacebookConnectUtils instance = new FacebookConnectUtils();
	private static final Logger logger = LoggerFactory.getLogger(FacebookConnectUtils.class);
	/**
	 * Set through setFacebookErrorListener and called only from the feed dialog's completion
	 * callback.
	 */
	private FacebookErrorListener facebookErrorListener;

	private FacebookConnectUtils() {
	}

	public static FacebookConnectUtils getInstance() {
		return instance;
	}

	public void setFacebookErrorListener(FacebookErrorListener facebookErrorListener) {
		this.facebookErrorListener = facebookErrorListener;
	}

	/**
	 * Fetches the picture over a blocking HTTP connection on the calling thread. Any failure,
	 * including decoding, is logged and yields null.
	 */
	public Bitmap getProfileInfo(GraphUser user) {
		Bitmap profilePicture = null;
		try {
			URL pictureUrl = new URL(MessageFormat.format("https://graph.facebook.com/{0}/picture", user.getId()));
			HttpURLConnection connection = (HttpURLConnection) pictureUrl.openConnection();
			InputStream inputStream = null;
			try {
				inputStream = connection.getInputStream();
				profilePicture = BitmapFactory.decodeStream(inputStream);
			} finally {
				if (inputStream != null) {
					inputStream.close();
				}
				connection.disconnect();
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "Error getProfileInfo Facebook", e);
		}
		return profilePicture;
	}

	public Bundle getFacebookInfo(GraphUser user) {
		Bundle bundle = new Bundle();
		// String.valueOf turns a missing field into the string "null" rather than a null value.
		bundle.putString("emailHome", String.valueOf((user.asMap().get("email"))));
		bundle.putString("gender", String.valueOf((user.asMap().get("gender"))));
		bundle.putString("bday", String.valueOf((user.asMap().get("birthday"))));
		bundle.putString("nickName", String.valueOf((user.asMap().get("name"))));
		return bundle;
	}

	/**
	 * Holds the last dialog shown by publishFeedDialog. dismissWebDialog acts on it, so it must be
	 * called only after a dialog was built.
	 */
	public WebDialog webDialog;

	public void publishFeedDialog(Context context) {
		try {
			Bundle params = new Bundle();
			params.putString("name", context.getString(R.string.subject_sharing));
			// The same link is used both as the feed link and at the end of the description text.
			String link = getLinkDownload(context);
			params.putString("link", link);
			params.putString("description", MessageFormat.format("{0}{1}", context.getString(R.string.body_sharing),
					link));
			params.putString("picture", context.getString(R.string.images_sharing));

			WebDialog.FeedDialogBuilder feedDialogBuilder = new WebDialog.FeedDialogBuilder(context,
					Session.getActiveSession(), params);
			feedDialogBuilder.setOnCompleteListener(new WebDialog.OnCompleteListener() {

				@Override
				public void onComplete(Bundle values, FacebookException error) {
					dismissWebDialog();

					// A cancelled or failed post is reported only when the exception carries a
					// message.
					if (error != null && error.getMessage() != null) {
						facebookErrorListener.onFacebookError(error.getMessage());
					}
				}

			});
			webDialog = feedDialogBuilder.build();
			webDialog.show();
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "error publish feed dialog facebook", e);
		}

	}

	/**
	 * Prefers the URL stored in server configuration under the download key, falling back to a
	 * bundled string resource when no such entry exists.
	 */
	public String getLinkDownload(Context context) {
		ConfigServer configServer = ConfigServerRepository.getInstance().getConfigServiceByKey(
				ContextUtils.getString(R.string.url_download_config));

		String link;
		if (configServer != null) {
			link = configServer.getValue();
		} else {
			link = context.getString(R.string.link_sharing);
		}
		return link;
	}

	public void dismissWebDialog() {
		webDialog.dismiss();
	}

}
