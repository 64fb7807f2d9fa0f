/*
 * Sends a password-reset request and reports the server's reply. resetPasswordRespond builds an
 * XML body from the username and email, then starts a background task that posts it to the action
 * URL read from resources. onPostExecute pulls one message string out of the reply and hands it to
 * the registered listener in a Bundle. The single shared instance keeps the listener and the
 * context as fields, so both should be set before a request, and both are read again when the task
 * runs.
 */
package com.milenex.inphochat.serverservices;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Xml;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.listener.ResetPasswordListener;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.StringWriter;
import java.text.MessageFormat;

import org.xmlpull.v1.XmlSerializer;

public class ResetPassword {

	private static final Logger logger = LoggerFactory
			.getLogger(ResetPassword.class);

	private static final ResetPassword instance = new ResetPassword();

	private ResetPasswordListener resetPasswordListener;

    private Context mContext;

	private ResetPassword() {
	}

	public static ResetPassword getInstance() {
		return instance;
	}

	/**
	 * Output is a UTF-8 standalone document of the form
	 * <input><username>…</username><email>…</email></input>; any serializer failure is logged and
	 * rethrown as InphoChatException.
	 */
	private static String getXMLFormat(String username,String email) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "input");

			serializer.startTag(null, "username");
			serializer.text(username);
			serializer.endTag(null, "username");

			serializer.startTag(null, "email");
			serializer.text(email);
			serializer.endTag(null, "email");

			serializer.endTag(null, "input");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogDebug(logger,"ResetPassword getXMLFormat Error", e);
			throw new InphoChatException("Reset Password Failed", e);
		}
		return writer.toString();
	}

	public void setResetPasswordListener(
			ResetPasswordListener resetPasswordListener) {
		this.resetPasswordListener = resetPasswordListener;
	}

	/**
	 * The XML is built on the calling thread, so a serializer failure throws here before any task
	 * starts.
	 */
	public void resetPasswordRespond(Context context, String username,String email)
			throws Exception {
        this.mContext= context;

		getRespondeFromServer task = new getRespondeFromServer();
        String action= MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources()
                .getString(R.string.reset_password));
		// These arrive in doInBackground as params[0] = action URL and params[1] = XML body.
		AsynctaskUtils.executeAsyncTaskParallel(task,action,getXMLFormat(username,email) );
	}

	private class getRespondeFromServer extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String respond = GetServerResponse.getInstance()
					.getResponseFromServer(params[0], params[1], mContext);

			if (respond == null) {
				respond = null;
			}
			return respond;
		}

		@Override
		protected void onPostExecute(String feed) {
			String message;

			if (feed == null) {
				message = null;
			} else if (feed.indexOf("<status>1</status>") > 0) {
				message = feed.substring(feed.indexOf("<errorMessage>")
						+ "<errorMessage>".length(),
						feed.indexOf("</errorMessage>"));

			} else {
				// If the tag is missing, indexOf gives -1 and start becomes 8, which is below the
				// tag length of 9, so message is null; for <message>Sent</message>, start is 9 and
				// end is 13, giving Sent.
				int start = feed.indexOf("<message>") + "<message>".length();
				int end = feed.indexOf("</message>");
				message = (start >= "<message>".length() && end >= start)
						? feed.substring(start, end) : null;
			}

			Bundle bundle = new Bundle();
			bundle.putString("respond", message);

			// Without a listener the result is dropped.
			if (resetPasswordListener != null) {
				resetPasswordListener.onResetRespond(bundle);
			}
		}

	}
}
