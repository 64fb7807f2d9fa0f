/* Stand-in for the aSmack patch of SmackConfiguration: the settings that Smack's classes read, as the
 * smack-config.xml files on the class path give them (their startup classes are loaded here, so that smackx's
 * managers register themselves), and the ping interval that PingManager reads. */
package org.jivesoftware.smack;

import java.io.InputStream;
import java.net.URL;
import java.util.Enumeration;

import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

public final class SmackConfiguration {

    private static int packetReplyTimeout = 5000;
    private static int keepAliveInterval = 30000;
    private static int packetCollectorSize = 5000;
    private static boolean localSocks5ProxyEnabled = true;
    private static int localSocks5ProxyPort = 7777;
    private static int defaultPingInterval = 1800;

    static {
        try {
            // Only this class's own loader is searched, while Smack also searches the current
            // thread's context class loader.
            Enumeration<URL> files = SmackConfiguration.class.getClassLoader().getResources("META-INF/smack-config.xml");
            while (files.hasMoreElements()) {
                read(files.nextElement());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private SmackConfiguration() {
    }

    private static void read(URL file) throws Exception {
        InputStream in = file.openStream();
        try {
            XmlPullParser parser = new MXParser();
            parser.setInput(in, "UTF-8");
            // Start tags other than these six are skipped, so mechName entries, which Smack
            // collects as its default SASL mechanisms, have no effect in this stub.
            for (int event = parser.getEventType(); event != XmlPullParser.END_DOCUMENT; event = parser.next()) {
                if (event != XmlPullParser.START_TAG) {
                    continue;
                }
                String name = parser.getName();
                if (name.equals("className")) {
                    start(parser.nextText().trim());
                } else if (name.equals("packetReplyTimeout")) {
                    packetReplyTimeout = Integer.parseInt(parser.nextText().trim());
                } else if (name.equals("keepAliveInterval")) {
                    keepAliveInterval = Integer.parseInt(parser.nextText().trim());
                } else if (name.equals("packetCollectorSize")) {
                    packetCollectorSize = Integer.parseInt(parser.nextText().trim());
                } else if (name.equals("localSocks5ProxyEnabled")) {
                    localSocks5ProxyEnabled = Boolean.parseBoolean(parser.nextText().trim());
                } else if (name.equals("localSocks5ProxyPort")) {
                    localSocks5ProxyPort = Integer.parseInt(parser.nextText().trim());
                }
            }
        } finally {
            in.close();
        }
    }

    private static void start(String className) {
        try {
            Class.forName(className);
        } catch (ClassNotFoundException e) {
            System.err.println("smack-config.xml names a missing startup class: " + className);
        }
    }

    public static String getVersion() {
        return "3.2.1";
    }

    /** Milliseconds to wait for the reply to a request. */
    public static int getPacketReplyTimeout() {
        return packetReplyTimeout;
    }

    public static void setPacketReplyTimeout(int timeout) {
        packetReplyTimeout = timeout;
    }

    /** Milliseconds between the whitespace keep-alives that PacketWriter sends. */
    public static int getKeepAliveInterval() {
        return keepAliveInterval;
    }

    public static int getPacketCollectorSize() {
        return packetCollectorSize;
    }

    public static boolean isLocalSocks5ProxyEnabled() {
        return localSocks5ProxyEnabled;
    }

    public static void setLocalSocks5ProxyEnabled(boolean enabled) {
        localSocks5ProxyEnabled = enabled;
    }

    public static int getLocalSocks5ProxyPort() {
        return localSocks5ProxyPort;
    }

    /** Seconds between the pings that PingManager sends; 0 or less sends none. */
    public static int getDefaultPingInterval() {
        return defaultPingInterval;
    }

    public static void setDefaultPingInterval(int seconds) {
        defaultPingInterval = seconds;
    }
}
