/*
 * Holds one lazily created XMPPConnection built from Config values, plus string helpers that
 * convert between bare IDs, full JIDs, room and channel JIDs and resource parts. The constructor
 * builds the connection at once, and getConnection builds a new one whenever setmConnection has
 * cleared the field. The connection is only configured here; nothing in this class connects or
 * logs in. The ID helpers split at the first '@' or the last '/', and add a domain suffix only
 * when the input does not already contain it.
 */
package com.milenex.inphochat.client;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.utils.LoggerUtils;

import java.text.MessageFormat;

import javax.net.ssl.SSLSocketFactory;

import org.jivesoftware.smack.AndroidConnectionConfiguration;
import org.jivesoftware.smack.ConnectionConfiguration;
import org.jivesoftware.smack.SASLAuthentication;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.XMPPConnection;

/**
 * XMPP connection (singleton patterns) static  SINGLETON   just one instance
 */
public class XMPPClientConnection {

    //XMPP server connection data
    private static final String XMPP_HOST = Config.DEFAULT_HOSTNAME;
    /**
     * The port comes from a config string, so a non-numeric value throws NumberFormatException
     * when this class is first loaded.
     */
    private static final int XMPP_PORT = Integer.valueOf(Config.DEFAULT_PORT_XMPP);
    private static final String JID_DOMAIN = Config.DEFAULT_DOMAIN;

    private static final Logger logger = LoggerFactory.getLogger(XMPPClientConnection.class);
    private static XMPPClientConnection mXMPPClientConnection = null;
    private XMPPConnection mConnection;

    /**
     * Because the constructor builds the connection, the first getInstance call also applies the
     * global Smack settings made in initializeXMPPConnection.
     */
    private XMPPClientConnection() {
        initializeXMPPConnection();
    }

    public static XMPPClientConnection getInstance() {
        if (mXMPPClientConnection == null)
            mXMPPClientConnection = new XMPPClientConnection();
        return mXMPPClientConnection;
    }

    public static String getGroupServicesFormatted() {
        return MessageFormat.format("@{0}.{1}", Config.groupServices, Config.DEFAULT_DOMAIN);
    }

    public static String getChannelServicesFormatted() {
        return MessageFormat.format("@{0}.{1}", Config.channelServices, Config.DEFAULT_DOMAIN);
    }

    public static boolean checkChannelKey(String key) {
        return key.contains(MessageFormat.format("@{0}.{1}", Config.channelServices, Config.DEFAULT_DOMAIN));
    }

    /**
     * Only drops the reference; the next getConnection call then builds a new, unconnected
     * XMPPConnection.
     */
    public void setmConnection() {
        this.mConnection = null;
    }

    public XMPPConnection getConnection() {
        if (mConnection == null)
            initializeXMPPConnection();

        return mConnection;
    }

    protected void initializeXMPPConnection() {
        LoggerUtils.getInstance().writeLogDebug(logger, "initializeXMPPConnection");

        AndroidConnectionConfiguration connectionConfiguration = new AndroidConnectionConfiguration(XMPP_HOST, XMPP_PORT, JID_DOMAIN);

        // These calls change static Smack settings, so they apply to every connection in the
        // process, not just this one.
        SmackConfiguration.setDefaultPingInterval(Config.DEFAULT_PING_INTERVAL);
        SmackConfiguration.setPacketReplyTimeout(Config.DEFAULT_TIMEOUT_INTERVAL);
        SmackConfiguration.setLocalSocks5ProxyEnabled(false);
        SASLAuthentication.supportSASLMechanism(Config.DEFAULT_SASL_MECHANISM);

        // TLS is switched on only when isSecured equals "Y" in any case; any other value keeps the
        // configuration's default security mode.
        if (Config.isSecured.equalsIgnoreCase("Y")) {
            //Switch over SSL/TLS
            connectionConfiguration.setSecurityMode(ConnectionConfiguration.SecurityMode.enabled);
            connectionConfiguration.setSocketFactory(SSLSocketFactory.getDefault());
        }

        //compression (XEP-0138)
        connectionConfiguration.setCompressionEnabled(true);

        // Smack will not reconnect this connection by itself after it drops.
        connectionConfiguration.setReconnectionAllowed(false);
        connectionConfiguration.setSASLAuthenticationEnabled(true);

        connectionConfiguration.setDebuggerEnabled(false);

        mConnection = new XMPPConnection(connectionConfiguration);
    }

    public String getChannelFromChannelKey(String channelKey) {
        int end = channelKey.indexOf("@");
        if (end >= 0)
            return channelKey.substring(0, end);
        else
            return channelKey;
    }

    /**
     * Keeps the text before the first '@', so "alice@host/phone" gives "alice"; a string with no
     * '@' is returned unchanged.
     */
    public String getUserIDfromJID(String jid) {
        int end = jid.indexOf("@");
        if (end >= 0)
            return jid.substring(0, end);
        else
            return jid;
    }

    public String getRoomIDfromJID(String jid) {
        int end = jid.indexOf("@");
        if (end >= 0)
            return jid.substring(0, end);
        else
            return jid;
    }

    /**
     * Cuts at the first '/', so "alice@host/phone" gives "alice@host".
     */
    public String getUserJIDWithoutResource(String jid) {
        int end = jid.indexOf("/");
        if (end >= 0)
            return jid.substring(0, end);
        else
            return jid;
    }

    /**
     * Tests whether the group-service suffix appears anywhere in the string, not only at its end,
     * before appending it.
     */
    public String getJIDRoom(String room) {
        if (!room.contains(XMPPClientConnection.getGroupServicesFormatted()))
            return MessageFormat.format("{0}{1}", room, XMPPClientConnection.getGroupServicesFormatted());
        else
            return room;
    }

    /**
     * "bob" becomes "bob@" followed by JID_DOMAIN; a string that already contains "@" plus that
     * domain is returned as it is.
     */
    public String getJIDofUserID(String userID) {
        if (!userID.contains(MessageFormat.format("@{0}", JID_DOMAIN)))
            return MessageFormat.format("{0}@{1}", userID, JID_DOMAIN);
        else
            return userID;
    }

    public String getJIDofChannelKey(String channelkey) {
        if (!channelkey.contains(XMPPClientConnection.getChannelServicesFormatted()))
            return MessageFormat.format("{0}{1}", channelkey, XMPPClientConnection.getChannelServicesFormatted());
        else
            return channelkey;
    }

    public String getChannelKeyofJID(String jid) {
        int end = jid.indexOf("@");
        if (end >= 0)
            return jid.substring(0, end);
        else
            return jid;
    }

    public String getUserJIDfromRoomJID(String from) {
        int start = from.lastIndexOf("/");
        if (start >= 0)
            return from.substring(start + 1);
        else
            return from;
    }

    public String getRoomJIDfrom(String from) {
        int end = from.lastIndexOf("/");
        if (end >= 0)
            return from.substring(0, end);
        else
            return from;
    }
}
