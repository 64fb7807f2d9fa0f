/*
 * Reads configuration from string resources through ContextUtils while the class initializes, and
 * exposes the values as static constants. Static fields and the static block run in textual order.
 * The block that picks secure or plain ports and the base URL must therefore stay above
 * ACTION_URL, which formats DEFAULT_URL and DEFAULT_PORT_SERVICE. Numeric values go through
 * getInt, which falls back to -1. DATABASE_VERSION is the exception: it is parsed directly and
 * throws if its resource is not a number.
 */
package com.milenex.inphochat.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.text.MessageFormat;

public class Config {
    private static final Logger logger = LoggerFactory.getLogger(Config.class);

    private static String getString(int id) {
        return ContextUtils.getString(id);
    }

    /**
     * Parses a resource string as an int. A non-numeric value is logged with its resource id and
     * yields -1, so DEFAULT_PING_INTERVAL, for example, becomes -1 instead of failing. logger is
     * declared first, so it is already set when these static initializers call here.
     */
    private static int getInt(int id) {
        int result = -1;

        try{
            String resultString = getString(id);
            result = Integer.parseInt(resultString);
        }catch (NumberFormatException e){
            String message = MessageFormat.format("Error when retrieve resource {0}", id);
            LoggerUtils.getInstance().writeLogError(logger, message, e);
        }

        return result;
    }


    public static final String DEFAULT_HOSTNAME = getString(R.string.default_host);
    public static final String DEFAULT_DOMAIN = getString(R.string.default_domain);

    public static final String maksSizeOfImages = getString(R.string.maks_size_of_image);

    public static final String isSecured = getString(R.string.is_secured);

    public static final String DATABASE_NAME = getString(R.string.database_name);
    public static final int DATABASE_VERSION = Integer.parseInt(getString(R.string.database_version));

    public static final String twitterConsumerKey = getString(R.string.twitter_consumer_key);
    public static final String twitterSecretKey = getString(R.string.twitter_consumer_secret);
    public static final String twitterCallbackUrl = getString(R.string.twitter_callback_url);

    public static final String groupServices = getString(R.string.group_service);

    public static final String channelServices = getString(R.string.channel_service);

    public static String DEFAULT_PORT_XMPP;
    public static String DEFAULT_PORT_SERVICE;
    public static String DEFAULT_URL;

    static{
        // Only "Y", in any case, selects the secure port resources and the default_https prefix.
        // Any other value uses the plain ones. The URL is the prefix followed directly by
        // DEFAULT_HOSTNAME.
        if(isSecured.equalsIgnoreCase("Y")){
            DEFAULT_PORT_XMPP = getString(R.string.port_secure_xmpp);
            DEFAULT_PORT_SERVICE = getString(R.string.secure_port_service);
            DEFAULT_URL = MessageFormat.format("{0}{1}", getString(R.string.default_https), DEFAULT_HOSTNAME);
        }else{
            DEFAULT_PORT_XMPP =  getString(R.string.port_default_xmpp);
            DEFAULT_PORT_SERVICE = getString(R.string.default_port_service);
            DEFAULT_URL = MessageFormat.format("{0}{1}", getString(R.string.default_http), DEFAULT_HOSTNAME);
        }
    }

    public static final int DEFAULT_TRANSFER_PORT = getInt(R.string.default_transfer_port);
    public static final String DEFAULT_SASL_MECHANISM = getString(R.string.default_sasl_mechanism);
    public static final String flurryApiKey = getString(R.string.flurry_api_key);

    public static final Integer DEFAULT_PING_INTERVAL = getInt(R.string.default_ping_interval);

    public static final Integer DEFAULT_TIMEOUT_INTERVAL = getInt(R.string.default_timeout_ping_interval);

    public static final String GCM_KEY = getString(R.string.gcm_key_messenger);

    /**
     * Joins the base URL, a colon, the service port, the plugin path and the action path, with no
     * other separators. For example, U, P, /a and /b give U:P/a/b.
     */
    public static final String ACTION_URL = MessageFormat.format("{0}:{1}{2}{3}",
            DEFAULT_URL,
            DEFAULT_PORT_SERVICE,
            getString(R.string.server_plugins),
            getString(R.string.server_action));

    public static final String APPLICATION_CODE = getString(R.string.application_code);

    public static final String BADGE_FEATURE = getString(R.string.badge_feature);

    public static final String SERVICE_SYNC = getString(R.string.sync_service);
    public static final String SERVICE_CONTACT = getString(R.string.contact_service);
}
