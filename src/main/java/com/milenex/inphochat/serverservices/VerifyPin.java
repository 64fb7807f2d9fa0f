/*
 * Sends a sign-up PIN verification request to the server on a background task and hands the parsed
 * reply, as a Bundle, to a registered listener. There are two paths. verifyRespondV1 builds an XML
 * body that carries a locally generated encrypted password and runs getRespondFromServer.
 * verifyRespond builds a body without one and runs VerifyPinV2Worker, which stores the password
 * the server returns. When the reply's status means success, both paths create or update the
 * stored Account for the returned user. When the reply is empty, they tell a missing connection
 * apart from a timeout. The singleton holds the listener, and it also holds the context last
 * passed to verifyRespondV1, which the running V1 task reads.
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
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PasswordSecurityManager;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.VerifyPinListener;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.ResponseMessageUtils;
import com.milenex.inphochat.utils.Tag;

import java.io.IOException;
import java.io.StringWriter;
import java.lang.ref.WeakReference;
import java.text.MessageFormat;

import org.xmlpull.v1.XmlSerializer;

/**
 * Verify Pin By user.
 *
 */
public class VerifyPin {

    private static final Logger logger = LoggerFactory.getLogger(VerifyPin.
        class);
    /**
     * Created eagerly and reached only through getInstance, because the constructor is private.
     * Every caller therefore shares the same listener and mContext.
     */
    private static final VerifyPin instance = new VerifyPin();
    /**
     * Set by verifyRespondV1 on the calling thread and read by getRespondFromServer on its
     * background thread. A second V1 call made before the first task finishes replaces the context
     * that the first task goes on to read.
     */
    private Context mContext;
    /**
     * Read by both tasks in onPostExecute, so the result goes to whichever listener is registered
     * when the task completes. If none is registered, the result is dropped.
     */
    private VerifyPinListener verifyPinListener;

    private VerifyPin() {
    }

    public static VerifyPin getInstance() {
        return instance;
    }

    /**
     * Writes one element of the form start tag, text, end tag. If the serializer is null it writes
     * nothing.
     */
    private static void addTag(XmlSerializer serializer, String tagName,
        String value) throws IllegalArgumentException, IllegalStateException,
        IOException {
        if (serializer != null) {
            serializer.startTag(null, tagName);
            serializer.text(value);
            serializer.endTag(null, tagName);
        }

    }

    /**
     * Builds the V2 request body: a UTF-8 document with root "input" and children pin, locale,
     * signUpToken, deviceToken, appID, appVersion, os and osVersion, in that order. For example,
     * pin "1234" and locale "en" yield an input element whose first two children hold 1234 and en.
     * Any failure is logged and rethrown as the unchecked IllegalStateException, which the
     * worker's doInBackground catches.
     */
    private static String getXMLFormatV2(String pin, String signuptoken,
        String deviceToken, String appID, String appVersion,
        String osVersion, String locale) {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {
            serializer.setOutput(writer);
            // The second argument marks the XML declaration as standalone.
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "input");
            addTag(serializer, "pin", pin);
            addTag(serializer, "locale", locale);
            addTag(serializer, "signUpToken", signuptoken);
            addTag(serializer, "deviceToken", deviceToken);
            addTag(serializer, "appID", appID);
            addTag(serializer, "appVersion", appVersion);
            addTag(serializer, "os", "Android");
            addTag(serializer, "osVersion", osVersion);
            serializer.endTag(null, "input");
            serializer.endDocument();
            // Needed so that everything the serializer has buffered reaches the StringWriter
            // before toString reads it.
            serializer.flush();

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                "ResetPassword getXMLFormat Error", e);
            throw new IllegalStateException("Verify pin request build failed", e);

        }

        return writer.toString();
    }

    /**
     * Builds the V1 request body. It differs from the V2 body by the extra encryptedPassword
     * element and by putting locale before pin. This runs on the calling thread before the task
     * starts, so a failure here, wrapped in InphoChatException, reaches the caller of
     * verifyRespondV1 rather than the listener.
     */
    private static String getXMLFormat(String pin, String signUpToken,
        String encryptedPassword, String deviceToken, String appID,
        String appVersion, String osVersion, String locale) throws Exception {
        XmlSerializer serializer = Xml.newSerializer();
        StringWriter writer = new StringWriter();
        try {

            serializer.setOutput(writer);
            serializer.startDocument("UTF-8", true);
            serializer.startTag(null, "input");

            serializer.startTag(null, "locale");
            serializer.text(locale);
            serializer.endTag(null, "locale");

            serializer.startTag(null, "pin");
            serializer.text(pin);
            serializer.endTag(null, "pin");

            serializer.startTag(null, "signUpToken");
            serializer.text(signUpToken);
            serializer.endTag(null, "signUpToken");

            serializer.startTag(null, "encryptedPassword");
            serializer.text(encryptedPassword);
            serializer.endTag(null, "encryptedPassword");

            serializer.startTag(null, "deviceToken");
            serializer.text(deviceToken);
            serializer.endTag(null, "deviceToken");

            serializer.startTag(null, "appID");
            serializer.text(appID);
            serializer.endTag(null, "appID");

            serializer.startTag(null, "appVersion");
            serializer.text(appVersion);
            serializer.endTag(null, "appVersion");

            serializer.startTag(null, "os");
            serializer.text("Android");
            serializer.endTag(null, "os");

            serializer.startTag(null, "osVersion");
            serializer.text(osVersion);
            serializer.endTag(null, "osVersion");

            serializer.endTag(null, "input");
            serializer.endDocument();
            serializer.flush();

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger,
                "ResetPassword getXMLFormat Error", e);
            throw new InphoChatException("Reset Password Failed", e);

        }

        return writer.toString();
    }

    /**
     * Replaces any earlier listener; only one is held at a time.
     */
    public void setVerifyPinListener(VerifyPinListener verifyPinListener) {
        this.verifyPinListener = verifyPinListener;
    }

    /**
     * Stores the context for the task and joins Config.ACTION_URL with the signup_verifypin
     * resource to form the URL. It then builds the body and starts the task with five parameters:
     * URL, body, app ID, encrypted password and msisdn. getRespondFromServer reads indexes 0, 1
     * and 3.
     */
    public void verifyRespondV1(String pin, Context context, String msisdn,
        String locale) throws Exception {

        mContext = context;
        OSInfo osInfo = OSInfo.getInstance();
        String url = MessageFormat.format("{0}{1}", Config.ACTION_URL,
            context.getString(R.string.signup_verifypin));
        // Generated before the body is built, because the same value goes both into the request
        // and to the task, which saves it on the account. It is null when the first generation
        // attempt throws.
        String encrypted = getEncryptedPassword();
        PreferenceManager preferenceManager = PreferenceManager.getInstance();
        AsynctaskUtils.executeAsyncTaskParallel(new getRespondFromServer(),
            new String[]{url,
                getXMLFormat(pin, preferenceManager.getSignUpToken(),
                    encrypted, osInfo.getRegisterID(),
                    preferenceManager.getAppID(),
                    osInfo.getVersionNumber(context), osInfo.getOSVersion(),
                    locale),
                preferenceManager.getAppID(), encrypted, msisdn});
    }

    /**
     * Makes up to ten attempts. Each attempt creates a password, derives a seed from the hashed
     * sign-up token, encrypts the password and checks that it decrypts back. The loop stops at the
     * first attempt that passes; for example, if attempt 1 fails the check and attempt 2 passes,
     * it logs "Encryption try : 2" and returns attempt 2's ciphertext. An exception ends the loop
     * at once and returns the value left by earlier attempts, or null on the first. If all ten
     * attempts fail the check, the last ciphertext is returned.
     */
    private String getEncryptedPassword() {
        String encrypted = null;
        for (int i = 0; i < 10; i++) {
            try {
                String password = PasswordSecurityManager.getInstance().
                    createPassword();
                byte[] seed = PasswordSecurityManager.getInstance().
                    getSeedAfterhash(PreferenceManager.getInstance().
                        getSignUpToken());
                encrypted = PasswordSecurityManager.getInstance().
                    encrypt(seed, password);
                if (isEncryptedStringAvailable(encrypted, password)) {
                    logger.debug("Encryption try : " + (i + 1));
                    break;
                }
            } catch (Exception e) {
                logger.error("Exception Generating Encrypted Password ", e);
                break;
            }
        }
        return encrypted;
    }

    /**
     * Rebuilds the seed from the same sign-up token, decrypts, and compares the result with the
     * password, ignoring case. Any exception, including a null decryption result reaching the
     * comparison, is logged and gives false, which lets the caller's loop try again.
     */
    private boolean isEncryptedStringAvailable(String encrypted,
        String password) {
        boolean matches = false;
        try {
            byte[] seed = PasswordSecurityManager.getInstance().
                getSeedAfterhash(PreferenceManager.getInstance().
                    getSignUpToken());
            String decrypted = PasswordSecurityManager.getInstance().
                decrypt(seed, encrypted);
            matches = password.equalsIgnoreCase(decrypted);
        } catch (Exception e) {
            logger.error("Exception in descryped password", e);
        }

        return matches;
    }

    /**
     * Reads the sign-up token, app ID, device register ID and both version strings on the calling
     * thread and hands them to the worker's constructor. Later changes to those preferences do not
     * alter a request that is already running.
     */
    public void verifyRespond(String pin, Context context, String msisdn,
        String locale) throws Exception {
        // The worker is held in a local variable until it is started, and the executor holds it
        // while it runs. It keeps only a weak reference to the context; if that context is gone, the
        // worker's first use of it throws, the exception is caught, and the listener receives a
        // null bundle.
        VerifyPinV2Worker verifyPinWorker = new VerifyPinV2Worker(
            pin, PreferenceManager.getInstance().getSignUpToken(),
            OSInfo.getInstance().getRegisterID(),
            PreferenceManager.getInstance().getAppID(),
            OSInfo.getInstance().getVersionNumber(context),
            OSInfo.getInstance().getOSVersion(), locale, context);
        // Passes an empty parameter array because every input already sits in the worker's fields.
        AsynctaskUtils.executeAsyncTaskParallel(verifyPinWorker,
            new String[0]);

    }

    /**
     * Performs the V2 exchange. It returns null from doInBackground whenever an exception occurs,
     * so a listener can receive either a populated bundle or null.
     */
    private class VerifyPinV2Worker extends AsyncTask<String, Void, Bundle> {

        private final String pin;
        private final String signupToken;
        private final String registerID;
        private final String appID;
        private final String versionNumber;
        private final String versionOS;
        private final String locale;
        private final WeakReference<Context> contextRef;

        public VerifyPinV2Worker(String pin, String signUpToken,
            String registerID, String appID, String versionNumber,
            String versionOS, String locale, Context context) {
            this.pin = pin;
            this.signupToken = signUpToken;
            this.registerID = registerID;
            this.appID = appID;
            this.versionNumber = versionNumber;
            this.versionOS = versionOS;
            this.locale = locale;
            contextRef = new WeakReference<Context>(context);
        }

        /**
         * Builds the body, posts it, and then either parses a non-empty reply or classifies an
         * empty one. All store writes happen here, on the background thread.
         */
        @Override
        protected Bundle doInBackground(String... params) {
            try {
                String request = getXMLFormatV2(pin, signupToken,
                    registerID, appID, versionNumber, versionOS, locale);
                // Targets the signup_verifypin2 resource, unlike the V1 path.
                String url = MessageFormat.format("{0}{1}", Config.ACTION_URL,
                    contextRef.get().getString(R.string.signup_verifypin2));
                String feed = GetServerResponse.getInstance().
                    getResponseFromServer(url, request, contextRef.get());
                // Replaced by the result of getMessage when the reply has content. When the reply
                // is empty or null, this empty bundle is what the connectivity branch fills.
                Bundle bundle = new Bundle();
                if ((feed != null) && !feed.equals("")) {
                    bundle = GetServerResponse.getInstance().getMessage(feed,
                        contextRef.get());
                    // The tag names come from string resources, so each name is used both to find
                    // a value in the reply through Tag.getValueTag and as the bundle key for that
                    // value.
                    String TAG_STATUS = contextRef.get().getString(
                        R.string.response_status);
                    String TAG_USERNAME = contextRef.get().getString(
                        R.string.response_username);
                    String TAG_MSISDNSTATUS = contextRef.get().getString(
                        R.string.response_msisdnStatus);
                    String TAG_NAME = contextRef.get().getString(
                        R.string.response_name);
                    String TAG_ENCRYPT_PASS = contextRef.get().getString(
                        R.string.response_encrypt_pass);
                    String TAG_MESSAGE_ARCHIEVE = contextRef.get().getString(
                        R.string.response_message_archieved);
                    String TAG_MESSAGE_ARCHIEVED_TIME = contextRef.get().getString(
                        R.string.response_message_archieved_timestamp);
                    String status = Tag.getValueTag(feed, TAG_STATUS);
                    // Only a status equal to "0", compared ignoring case, counts as success. Any
                    // other value, including a missing status, takes the service-unavailable
                    // branch.
                    if ((status != null) && status.equalsIgnoreCase("0")) {
                        String currentUsername = Tag.getValueTag(feed,
                            TAG_USERNAME);
                        bundle.putString(TAG_USERNAME, currentUsername);
                        String currentMSISDNStatus = Tag.getValueTag(feed,
                            TAG_MSISDNSTATUS);
                        bundle.putString(TAG_MSISDNSTATUS, currentMSISDNStatus);
                        String currentName = Tag.getValueTag(feed, TAG_NAME);
                        bundle.putString(TAG_NAME, currentName);
                        String encryptPass = Tag.getValueTag(feed, TAG_ENCRYPT_PASS);

                        // Set from a plain text search: it is true only when both tag names occur
                        // somewhere in the reply. Their values are not read.
                        boolean isMessageArchieved = feed.contains(TAG_MESSAGE_ARCHIEVE)
                        && feed.contains(TAG_MESSAGE_ARCHIEVED_TIME);

                        // The JID derived from the returned username is the key used to look up
                        // and store the account.
                        String userJID = XMPPClientConnection.getInstance().
                            getJIDofUserID(currentUsername);
                        Account account = AccountRepository.getInstance().
                            getAccountByAccountID(userJID);
                        // Uses the trimmed name when the reply has one, and otherwise the user ID
                        // derived from the username. If both are null, the nickname stays null.
                        String nickname = null;
                        if (currentName != null) {
                            nickname = currentName.trim();
                        } else if (currentUsername != null) {
                            nickname = XMPPClientConnection.getInstance().
                                getUserIDfromJID(currentUsername);
                        }

                        // Creates an account if the JID has none; otherwise it overwrites the
                        // password and nickname. In both cases the stored password is the
                        // encrypted one from the server reply.
                        if (account == null) {
                            account = new Account(userJID, encryptPass, OSInfo.
                                getInstance().getDevicesResources(), nickname);
                            AccountRepository.getInstance().create(account);
                        } else {
                            account.setPassword(encryptPass);
                            account.setNickname(nickname);
                            AccountRepository.getInstance().update(account);
                        }
                        // The version strings are saved only after a successful verification.
                        PreferenceManager.getInstance().
                            setAppVersionNumber(versionNumber);
                        PreferenceManager.getInstance().setOsVersion(
                            versionOS);
                        // The archive flag is put into the bundle that serviceSuccess returns,
                        // after the user fields were added to the earlier bundle.
                        bundle = ResponseMessageUtils.serviceSuccess(contextRef.get(), bundle);
                        bundle.putBoolean("messageArchieved", isMessageArchieved);
                    } else {
                        bundle = ResponseMessageUtils.serviceUnavailable(contextRef.get(), bundle);
                    }
                } else {
                    // An empty or null reply is reported as "no connection" when the device is
                    // offline, and as a timeout otherwise.
                    if (!NetworkManager.getInstance().isConnectingToInternet()) {
                        bundle = ResponseMessageUtils.noInternetConnection(contextRef.get(),
                            bundle);
                    } else {
                        bundle = ResponseMessageUtils.timeout(contextRef.get(),
                            bundle);
                    }
                }
                return bundle;
            } catch (Exception e) {
                // Reached for any failure, including a collected context or an error while
                // building the body. The method then falls through and returns null.
                logger.
                    error("Exception in verify pin", e);
            }
            return null;
        }

        /**
         * Runs on the main thread once doInBackground finishes, and passes the bundle on even when
         * it is null.
         */
        @Override
        protected void onPostExecute(Bundle bundle) {
            if (verifyPinListener != null) {
                verifyPinListener.onVerifyResponse(bundle);
            }
        }

    }

    /**
     * Performs the V1 exchange. It parses the reply by raw substring search instead of
     * Tag.getValueTag, and it stores literal keys ("username", "msisdnStatus", "name", "status")
     * in the bundle.
     */
    private class getRespondFromServer extends AsyncTask<String, Void, Bundle> {
        /**
         * Holds the locally generated encrypted password taken from parameter 3. It is stored on
         * the account when the reply reports success.
         */
        String password;

        @Override
        protected void onPostExecute(Bundle bundle) {
            if (verifyPinListener != null) {
                verifyPinListener.onVerifyResponse(bundle);
            }
        }

        @Override
        protected Bundle doInBackground(String... params) {
            password = params[3];
            String feed = GetServerResponse.getInstance().
                getResponseFromServer(params[0], params[1], mContext);
            Bundle bundle = new Bundle();
            if ((feed != null) && !feed.equals("")) {
                bundle = GetServerResponse.getInstance().getMessage(feed,
                    mContext);
                String statusTag = mContext.getString(R.string.response_status);
                String usernameTag = mContext.getString(R.string.response_username);
                String msisdnStatusTag = mContext.getString(
                    R.string.response_msisdnStatus);
                String name = null;
                // Treats the reply as a success when it contains the status head tag, the digit 0
                // and the status end tag, and that text does not start at offset 0.
                if (feed.indexOf(MessageFormat.format("{0}0{1}", Tag.
                    getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    // Takes the text between the first head tag and the first end tag of the
                    // username. msisdnStatus on the next line is read the same way.
                    bundle.putString("username", feed.substring(feed.indexOf(
                        Tag.getHeadTag(usernameTag)) + Tag.getHeadTag(usernameTag).
                        length(), feed.indexOf(Tag.getEndTag(usernameTag))));
                    bundle.putString("msisdnStatus", feed.substring(feed.indexOf(
                        Tag.getHeadTag(msisdnStatusTag)) + Tag.getHeadTag(
                            msisdnStatusTag).length(), feed.indexOf(Tag.getEndTag(
                            msisdnStatusTag))));
                    // The name is optional and is read only when its head tag is present. The
                    // nickname logic below falls back to the user ID when the name is missing.
                    if (feed.contains(Tag.getHeadTag("name"))) {
                        name = feed.substring(feed.indexOf(Tag.getHeadTag(
                            "name")) + Tag.getHeadTag("name").length(), feed.
                            indexOf(Tag.getEndTag("name")));
                        bundle.putString("name", name);
                    }
                    bundle.putString("status", "success");
                    // Looks up the account by the JID of the username just parsed. An existing
                    // account is updated, and otherwise a new account is created with the device
                    // resources.
                    Account account = AccountRepository.getInstance().
                        getAccountByAccountID(XMPPClientConnection.getInstance().
                            getJIDofUserID(bundle.getString("username")));
                    if (account != null) {
                        account.setPassword(password);
                        account.setNickname(name != null ? name.trim()
                            : XMPPClientConnection.getInstance().
                            getUserIDfromJID(bundle.getString("username")));
                        AccountRepository.getInstance().update(account);
                    } else {
                        AccountRepository.getInstance().create(new Account(
                            XMPPClientConnection.getInstance().getJIDofUserID(
                                bundle.getString("username")), password, OSInfo.
                                getInstance().getDevicesResources(), name != null
                                ? name.trim() : XMPPClientConnection.getInstance().
                                getUserIDfromJID(bundle.getString("username"))));
                    }
                } else if (feed.indexOf(MessageFormat.format("{0}1{1}", Tag.
                    getHeadTag(statusTag), Tag.getEndTag(statusTag))) > 0) {
                    bundle.putString("status", "error");
                } else {
                    bundle.putString("title", mContext.getString(
                        R.string.service_unavailable));
                    bundle.putString("message", mContext.getString(
                        R.string.error_message_body));
                    bundle.putString("status", "error");
                }
            } else {
                // An empty or null reply is classified by connectivity into a no-connection or
                // timeout error, each with its own title and the same generic message.
                if (!NetworkManager.getInstance().isConnectingToInternet()) {
                    bundle.putString("title", mContext.getString(
                        R.string.no_connection_title));
                    bundle.putString("message", mContext.getString(
                        R.string.error_message_body));
                    bundle.putString("status", "error");
                } else {
                    bundle.putString("title", mContext.getString(
                        R.string.server_timeout_title));
                    bundle.putString("message", mContext.getString(
                        R.string.error_message_body));
                    bundle.putString("status", "error");
                }
            }
            return bundle;

        }

    }
}
