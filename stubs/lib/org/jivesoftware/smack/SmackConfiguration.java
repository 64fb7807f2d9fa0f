/* Stand-in for the aSmack patch of Smack 3.2.1's SmackConfiguration: adds the default ping interval that PingManager uses. */
package org.jivesoftware.smack;

import java.io.InputStream;
import java.util.Enumeration;
import org.xmlpull.mxp1.MXParser;
import java.net.URL;
import java.util.ArrayList;
import org.xmlpull.v1.XmlPullParser;
import java.util.List;
import java.util.Iterator;
import java.util.Collection;
import java.util.Vector;

public final class SmackConfiguration
{
    private static final String SMACK_VERSION = "3.2.1";
    private static int packetReplyTimeout;
    private static int keepAliveInterval;
    private static Vector<String> defaultMechs;
    private static boolean localSocks5ProxyEnabled;
    private static int localSocks5ProxyPort;
    private static int packetCollectorSize;
    private static int defaultPingInterval = 1800;
    
    private SmackConfiguration() {
    }
    
    public static String getVersion() {
        return "3.2.1";
    }
    
    public static int getPacketReplyTimeout() {
        if (SmackConfiguration.packetReplyTimeout <= 0) {
            SmackConfiguration.packetReplyTimeout = 5000;
        }
        return SmackConfiguration.packetReplyTimeout;
    }
    
    public static void setPacketReplyTimeout(final int timeout) {
        if (timeout <= 0) {
            throw new IllegalArgumentException();
        }
        SmackConfiguration.packetReplyTimeout = timeout;
    }
    
    public static int getKeepAliveInterval() {
        return SmackConfiguration.keepAliveInterval;
    }
    
    public static void setKeepAliveInterval(final int interval) {
        SmackConfiguration.keepAliveInterval = interval;
    }
    
    public static int getPacketCollectorSize() {
        return SmackConfiguration.packetCollectorSize;
    }
    
    public static void setPacketCollectorSize(final int collectorSize) {
        SmackConfiguration.packetCollectorSize = collectorSize;
    }
    
    /** Seconds between the pings that PingManager sends to the server; 0 or less turns them off. */
    public static int getDefaultPingInterval() {
        return SmackConfiguration.defaultPingInterval;
    }
    
    public static void setDefaultPingInterval(final int pingInterval) {
        SmackConfiguration.defaultPingInterval = pingInterval;
    }
    
    public static void addSaslMech(final String mech) {
        if (!SmackConfiguration.defaultMechs.contains(mech)) {
            SmackConfiguration.defaultMechs.add(mech);
        }
    }
    
    public static void addSaslMechs(final Collection<String> mechs) {
        for (final String mech : mechs) {
            addSaslMech(mech);
        }
    }
    
    public static void removeSaslMech(final String mech) {
        if (SmackConfiguration.defaultMechs.contains(mech)) {
            SmackConfiguration.defaultMechs.remove(mech);
        }
    }
    
    public static void removeSaslMechs(final Collection<String> mechs) {
        for (final String mech : mechs) {
            removeSaslMech(mech);
        }
    }
    
    public static List<String> getSaslMechs() {
        return SmackConfiguration.defaultMechs;
    }
    
    public static boolean isLocalSocks5ProxyEnabled() {
        return SmackConfiguration.localSocks5ProxyEnabled;
    }
    
    public static void setLocalSocks5ProxyEnabled(final boolean localSocks5ProxyEnabled) {
        SmackConfiguration.localSocks5ProxyEnabled = localSocks5ProxyEnabled;
    }
    
    public static int getLocalSocks5ProxyPort() {
        return SmackConfiguration.localSocks5ProxyPort;
    }
    
    public static void setLocalSocks5ProxyPort(final int localSocks5ProxyPort) {
        SmackConfiguration.localSocks5ProxyPort = localSocks5ProxyPort;
    }
    
    private static void parseClassToLoad(final XmlPullParser parser) throws Exception {
        final String className = parser.nextText();
        try {
            Class.forName(className);
        }
        catch (final ClassNotFoundException cnfe) {
            System.err.println("Error! A startup class specified in smack-config.xml could not be loaded: " + className);
        }
    }
    
    private static int parseIntProperty(final XmlPullParser parser, final int defaultValue) throws Exception {
        try {
            return Integer.parseInt(parser.nextText());
        }
        catch (final NumberFormatException nfe) {
            nfe.printStackTrace();
            return defaultValue;
        }
    }
    
    private static ClassLoader[] getClassLoaders() {
        final ClassLoader[] classLoaders = { SmackConfiguration.class.getClassLoader(), Thread.currentThread().getContextClassLoader() };
        final List<ClassLoader> loaders = new ArrayList<ClassLoader>();
        for (final ClassLoader classLoader : classLoaders) {
            if (classLoader != null) {
                loaders.add(classLoader);
            }
        }
        return loaders.toArray(new ClassLoader[loaders.size()]);
    }
    
    static {
        SmackConfiguration.packetReplyTimeout = 5000;
        SmackConfiguration.keepAliveInterval = 30000;
        SmackConfiguration.defaultMechs = new Vector<String>();
        SmackConfiguration.localSocks5ProxyEnabled = true;
        SmackConfiguration.localSocks5ProxyPort = 7778;
        SmackConfiguration.packetCollectorSize = 5000;
        try {
            final ClassLoader[] arr$;
            final ClassLoader[] classLoaders = arr$ = getClassLoaders();
            for (final ClassLoader classLoader : arr$) {
                final Enumeration<URL> configEnum = classLoader.getResources("META-INF/smack-config.xml");
                while (configEnum.hasMoreElements()) {
                    final URL url = configEnum.nextElement();
                    InputStream systemStream = null;
                    try {
                        systemStream = url.openStream();
                        final XmlPullParser parser = new MXParser();
                        parser.setFeature("http://xmlpull.org/v1/doc/features.html#process-namespaces", true);
                        parser.setInput(systemStream, "UTF-8");
                        int eventType = parser.getEventType();
                        do {
                            if (eventType == XmlPullParser.START_TAG) {
                                if (parser.getName().equals("className")) {
                                    parseClassToLoad(parser);
                                }
                                else if (parser.getName().equals("packetReplyTimeout")) {
                                    SmackConfiguration.packetReplyTimeout = parseIntProperty(parser, SmackConfiguration.packetReplyTimeout);
                                }
                                else if (parser.getName().equals("keepAliveInterval")) {
                                    SmackConfiguration.keepAliveInterval = parseIntProperty(parser, SmackConfiguration.keepAliveInterval);
                                }
                                else if (parser.getName().equals("mechName")) {
                                    SmackConfiguration.defaultMechs.add(parser.nextText());
                                }
                                else if (parser.getName().equals("localSocks5ProxyEnabled")) {
                                    SmackConfiguration.localSocks5ProxyEnabled = Boolean.parseBoolean(parser.nextText());
                                }
                                else if (parser.getName().equals("localSocks5ProxyPort")) {
                                    SmackConfiguration.localSocks5ProxyPort = parseIntProperty(parser, SmackConfiguration.localSocks5ProxyPort);
                                }
                                else if (parser.getName().equals("packetCollectorSize")) {
                                    SmackConfiguration.packetCollectorSize = parseIntProperty(parser, SmackConfiguration.packetCollectorSize);
                                }
                            }
                            eventType = parser.next();
                        } while (eventType != XmlPullParser.END_DOCUMENT);
                    }
                    catch (final Exception e) {
                        e.printStackTrace();
                    }
                    finally {
                        try {
                            systemStream.close();
                        }
                        catch (final Exception ex) {}
                    }
                }
            }
        }
        catch (final Exception e2) {
            e2.printStackTrace();
        }
    }
}
