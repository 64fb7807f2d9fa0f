/*
 * Changes the active account's display name on the server and caches it locally on success.
 * setNameRespond cleans the name, turns the given id into a JID through the XMPP connection,
 * serializes the request as XML and posts it on a background task. onPostExecute classifies the
 * reply by its status value and builds a Bundle for the SetNameListener with a status of success
 * or error, plus a title and message for failures. Only a status 0 reply writes the nickname into
 * the cached active account and persists it through AccountRepository.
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
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.SetNameListener;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.inphochat.utils.Tag;

import java.io.StringWriter;
import java.text.MessageFormat;

import org.xmlpull.v1.XmlSerializer;

public class SetName {

	private static final SetName instance = new SetName();
	private static final Logger logger = LoggerFactory
			.getLogger(SetName.class);
	private final XMPPClientConnection clientConnection= XMPPClientConnection.getInstance();
    private SetNameListener setNameListener;
    private Context mContext;

	private SetName() {
	}

	public static SetName getInstance() {
		return instance;
	}

	/**
	 * Children of input are written in the order locale, jid, appID, name, with the app ID read
	 * from PreferenceManager at build time; failures are logged and rethrown as
	 * InphoChatException.
	 */
	private static String getXMLFormat(final String locale,final String jid,final String name)
			throws Exception {

		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "input");

            serializer.startTag(null, "locale");
            serializer.text(locale);
            serializer.endTag(null, "locale");

			serializer.startTag(null, "jid");
			serializer.text(jid);
            serializer.endTag(null, "jid");

            serializer.startTag(null, "appID");
            serializer.text(PreferenceManager.getInstance().getAppID());
            serializer.endTag(null, "appID");

            serializer.startTag(null, "name");
            serializer.text(name);
            serializer.endTag(null, "name");

            serializer.endTag(null, "input");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,"setName getXMLFormat Error", e);
			throw new InphoChatException("setName Failed", e);
		}
		return writer.toString();
	}

	public void setSetNameListener(SetNameListener setNameListener) {
		this.setNameListener = setNameListener;
	}

	/**
	 * Any failure while building the request is logged and swallowed, so the listener is not
	 * called for it.
	 */
	public void setNameRespond(Context context, final String locale,final String jid,final String name) {
        mContext=context;

        final String rootURL = MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources()
                .getString(R.string.set_name));

        try {
            // The cleaned name is both sent and passed to the task, so the nickname cached on
            // success matches what the server received.
            String cleanedName= StringHelper.removeInvalidCharacters(name);


            String xml = getXMLFormat(locale, clientConnection.getJIDofUserID(jid), cleanedName);
            getRespondFromServer task = new getRespondFromServer();
            // These arrive as params[0] = URL, params[1] = XML and params[2] = cleaned name.
            AsynctaskUtils.executeAsyncTaskParallel(task, rootURL, xml, cleanedName);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,"setNameRespond Error", e);
        }
	}

	private class getRespondFromServer extends AsyncTask<String, Void, String> {
        /**
         * Set from params[2] on the background thread and read in onPostExecute; each request uses
         * a new task, so names from overlapping requests stay apart.
         */
        String name;
		@Override
		protected String doInBackground(String... params) {
			String respond = GetServerResponse.getInstance()
					.getResponseFromServer(params[0], params[1],mContext);

            name=params[2];
			if (respond == null) {
				respond = null;
			}
			return respond;
		}

		@Override
		protected void onPostExecute(String feed) {

            Bundle bundle= new Bundle();
            // A null or empty reply counts as no answer and goes to the connectivity branch below.
            if(feed!=null && !feed.equals("")){
                String statusTag = mContext.getString(R.string.response_status);


                // The Bundle from getMessage replaces the empty one, so the keys added below sit
                // beside whatever it extracted.
                bundle = GetServerResponse.getInstance().getMessage(feed, mContext);
                // The search string is the head tag, the digit 0 and the end tag of the status
                // name; if those tags are <status> and </status>, this looks for
                // <status>0</status>.
                if (feed.indexOf(MessageFormat.format("{0}0{1}", Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    // The cache is updated first so the account fetched next already carries the
                    // new nickname when it is stored.
                    Cache.getActiveAccount().setNickname(name);
                    Account account = Cache.getActiveAccount();
                    AccountRepository.getInstance().update(account);
                    bundle.putString("status", "success");

                }

                else if (feed.indexOf(MessageFormat.format("{0}1{1}", Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    bundle.putString("status", "error");
                }

                else {
                    bundle.putString("title",mContext.getString(R.string.service_unavailable));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");

                }
            }else{
                // Connectivity is checked when the result arrives, to tell an offline device from
                // a server that did not answer.
                if (!NetworkManager.getInstance().isConnectingToInternet()) {
                    bundle.putString("title", mContext.getString(R.string.no_connection_title));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");

                }else {
                    bundle.putString("title", mContext.getString(R.string.server_timeout_title));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");
                }
            }

            if (setNameListener != null) {
                setNameListener.onFinishNotification(bundle);
            }
		}

	}
}
