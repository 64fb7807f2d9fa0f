/*
 * Runs the sign-up request for a phone number and, on success, starts copying device contacts.
 * signUpRespond picks the init or generate-PIN endpoint, serializes the request as XML and posts
 * it on a background task that also carries the country code and ISO code. onPostExecute checks
 * for status 0, 1 and 5 in that order. Status 0 stores the upper-cased ISO code, sets the contact
 * country, launches the contact copy and adds msisdn and signUpToken to the Bundle. Every path
 * ends by passing the Bundle to the SignUpListener, if one is set.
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
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.SignUpListener;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.RetrieveContact;
import com.milenex.inphochat.utils.Tag;

import java.io.StringWriter;
import java.text.MessageFormat;
import java.util.Locale;

import org.xmlpull.v1.XmlSerializer;

public class SignUp {

	private static final Logger logger = LoggerFactory
			.getLogger(SignUp.class);
	private static final SignUp instance = new SignUp();
	private SignUpListener signUpListener;
	/**
	 * Starts as an unexecuted task in the PENDING state, so the first copycontact call replaces
	 * and runs it.
	 */
	private CopyContactTask copyContactTask= new CopyContactTask();

    private Context mContext;

	private SignUp() {
	}

	public static SignUp getInstance() {
		return instance;
	}

	/**
	 * Children of input appear in the order locale, countryCode, msisdn, deviceID, os,
	 * deviceToken, and os is always Android; failures are logged and rethrown as
	 * InphoChatException.
	 */
	private static String getXMLFormat(String countryCode,String msisdn,String deviceID,String deviceToken,String locale) throws Exception {
		XmlSerializer serializer = Xml.newSerializer();
		StringWriter writer = new StringWriter();
		try {
			serializer.setOutput(writer);
			serializer.startDocument("UTF-8", true);
			serializer.startTag(null, "input");

			serializer.startTag(null, "locale");
			serializer.text(locale);
			serializer.endTag(null, "locale");

			serializer.startTag(null, "countryCode");
			serializer.text(countryCode);
			serializer.endTag(null, "countryCode");

			serializer.startTag(null, "msisdn");
			serializer.text(msisdn);
			serializer.endTag(null, "msisdn");

			serializer.startTag(null, "deviceID");
			serializer.text(deviceID);
			serializer.endTag(null, "deviceID");

			serializer.startTag(null, "os");
			serializer.text("Android");
			serializer.endTag(null, "os");

			serializer.startTag(null, "deviceToken");
			serializer.text(deviceToken);
			serializer.endTag(null, "deviceToken");

			serializer.endTag(null, "input");
			serializer.endDocument();
			serializer.flush();
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,"SignUp getXMLFormat Error", e);
			throw new InphoChatException("SignUp Failed", e);
		}
		return writer.toString();
	}

	public SignUpListener getSignUpListener() {
		return signUpListener;
	}

	public void setSignUpListener(SignUpListener signUpListener) {
		this.signUpListener = signUpListener;
	}

	/**
	 * A false confirm posts to signup_init and a true one to signup_generatepin; because confirm
	 * is a Boolean, a null value throws NullPointerException on unboxing.
	 */
	public void signUpRespond(Context context,String countryCode,String msisdn,Boolean confirm,String locale,String countryISO) throws Exception {
        mContext = context;
		String xml = "";
		OSInfo osInfo= OSInfo.getInstance();
		String rootURL;
		if (!confirm) {
			rootURL = MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources()
				.getString(R.string.signup_init));
		} else {
			rootURL = MessageFormat.format("{0}{1}", Config.ACTION_URL, context.getResources()
					.getString(R.string.signup_generatepin));
		}

		// The XML is built before the task is created, so a serializer failure reaches the caller
		// and nothing is sent.
		xml = getXMLFormat(countryCode, msisdn,osInfo.getDevicesResources(),osInfo.getRegisterID(),
                locale);
		getRespondFromServer task = new getRespondFromServer();
        // These arrive as params[0] = URL, params[1] = XML, params[2] = countryCode and params[3] =
        // countryISO.
        AsynctaskUtils.executeAsyncTaskParallel(task,rootURL,xml,countryCode,countryISO);
	}

    /**
     * A new copy starts only when the current task is pending or finished; while one is running
     * the call does nothing, so a running copy is not started a second time from here.
     */
    public void copycontact(){
        if ((copyContactTask.getStatus()== AsyncTask.Status.PENDING ) ||
                copyContactTask.getStatus()== AsyncTask.Status.FINISHED){
            copyContactTask = new CopyContactTask();
            AsynctaskUtils.executeAsyncTaskParallel(copyContactTask);
        }
    }

    // Saves the device contacts through RetrieveContact in the background
    private class CopyContactTask extends AsyncTask<String, Void, String> {

        @Override
        protected String doInBackground(String... params) {

            // No onPostExecute is defined, so nothing is reported when the copy ends.
            RetrieveContact.getInstance().saveContactToDB();

            return null;
        }
    }

	private class getRespondFromServer extends AsyncTask<String, Void, String> {
        /**
         * Set on the background thread from params[2] and params[3], and read in onPostExecute of
         * the same task.
         */
        String countryCode;
        String countryISO;
		@Override
		protected String doInBackground(String... params) {
            countryCode=params[2];
            countryISO=params[3];
            String respond = GetServerResponse.getInstance()
					.getResponseFromServer(params[0], params[1],mContext);

			if (respond == null) {
				respond = null;
			}
			return respond;
		}

		@Override
		protected void onPostExecute(String feed) {
            Bundle bundle= new Bundle();
            if(feed!=null && !feed.equals("")){
                String statusTag = mContext.getString(R.string.response_status);
                String signUpTokenTag = mContext.getString(R.string.response_signUpToken);
                String msisdnTag = mContext.getString(R.string.response_msisdn);

                bundle = GetServerResponse.getInstance().getMessage(feed, mContext);
                if (feed.indexOf(MessageFormat.format("{0}0{1}", Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    // Locale.US keeps the upper-casing independent of the device language;
                    // RetrieveContact receives the code as it came in.
                    PreferenceManager.getInstance().setCountryISO(countryISO.toUpperCase(Locale.US));
                    RetrieveContact.getInstance().setCountryCode(countryISO);

                    copycontact();
                    // The number is the text between the msisdn head and end tags, e.g.
                    // <msisdn>123</msisdn> gives 123; if the end tag is missing, substring throws.
                    bundle.putString("msisdn", feed.substring(feed.indexOf(Tag.getHeadTag(msisdnTag)) + Tag.getHeadTag(msisdnTag).length(), feed.indexOf(Tag.getEndTag(msisdnTag))));
                    bundle.putString("signUpToken", feed.substring(feed.indexOf(Tag.getHeadTag(signUpTokenTag)) + Tag.getHeadTag(signUpTokenTag).length(), feed.indexOf(Tag.getEndTag(signUpTokenTag))));
                    bundle.putString("status", "success");

                }

                else if (feed.indexOf(MessageFormat.format("{0}1{1}", Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    bundle.putString("status", "error");
                }
                else if (feed.indexOf(MessageFormat.format("{0}5{1}", Tag.getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    bundle.putString("status", "need confirm");
                }
                else {
                    bundle.putString("title",mContext.getString(R.string.service_unavailable));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");

                }
            }else{
                // With no reply, connectivity at callback time decides between a no-connection
                // title and a server-timeout title.
                if (!NetworkManager.getInstance().isConnectingToInternet()) {
                    bundle.putString("title", mContext.getString(R.string.no_connection_title));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");

                } else {
                    bundle.putString("title", mContext.getString(R.string.server_timeout_title));
                    bundle.putString("message", mContext.getString(R.string.error_message_body));
                    bundle.putString("status", "error");

                }
            }

            if (signUpListener != null) {
                signUpListener.onSignUpResponse(bundle);
            }
		}
	}
}
