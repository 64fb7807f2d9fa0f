/* Stand-in for the maker's servers: the one store that the HTTP API and the XMPP server share. */
package stubserver;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * Everything here is guarded by the store itself: callers synchronize on the Store while they read
 * or change its maps and the objects in them. User JIDs are bare ("+6281234@localhost").
 */
public class Store {
    public static final String DOMAIN = "localhost";
    public static final String CHANNEL_DOMAIN = "channel." + DOMAIN;
    public static final String GROUP_DOMAIN = "group." + DOMAIN;
    public static final String NS_CHAT = "http://rhmessenger.com/protocol/chat";

    /** The newest app version on offer, read from the setting stub.latestVersion (default 1.0). */
    public volatile String latestAppVersion = System.getProperty("stub.latestVersion", "1.0");
    public volatile String appUrl = "http://127.0.0.1:9090/plugins/app/info?type=download";

    /** An XMPP account, made by the HTTP verify step. username is the JID node: the msisdn with its "+". */
    public static class Account {
        public String username;
        public String password;
        /** Passwords of earlier verifications: a login with one of them is a login from a replaced device. */
        public final List<String> oldPasswords = new ArrayList<String>();
        /** The device (ANDROID_ID) and app id the account was last verified on; aid/did headers map to it. */
        public String deviceId;
        public String appId;
        public String name;
        public String deviceToken;
        public String appVersion;
        public String osVersion;
        /** The status text of the user's last presence (the XMPP side keeps it). */
        public String status;

        public String jid() {
            return username + "@" + DOMAIN;
        }
    }

    public enum Login { OK, DEVICE_CHANGED, REFUSED }

    /** A group made over XMPP (group.localhost); members maps bare JID to owner|admin|member. */
    public static class Group {
        public String roomId;
        public String name;
        public String thumbnail;
        public String url;
        public final Map<String, String> members = new LinkedHashMap<String, String>();
    }

    /** A channel made over HTTP; key is the lowercase local part of key@channel.localhost. */
    public static class Channel {
        public int id;
        public String key;
        public String name, desc, shortDesc, imageUrl, coverImageUrl, location, phoneNo;
        public String channelType = "PSN";
        /** 1WY: only owner and admins post; 2WP, GRP: subscribers post too. */
        public String communication = "1WY";
        public boolean needApproval, searchable = true, official;
        public final List<String> categories = new ArrayList<String>();
        public Date createdAt = new Date(), updateAt = new Date();
        /** Bare JID to owner|admin|subscriber|blocked, in the order they joined. */
        public final Map<String, String> members = new LinkedHashMap<String, String>();
        /** Bare JID to the time it asked to join a channel that needs approval. */
        public final Map<String, Date> pending = new LinkedHashMap<String, Date>();
        /** Bare JID to its review. */
        public final Map<String, Review> reviews = new LinkedHashMap<String, Review>();
        /** Recent posts as delivered stanzas (the XMPP side adds them), and image URLs shared in them. */
        public final List<String> recentPosts = new ArrayList<String>();
        public final List<String> sharedImages = new ArrayList<String>();

        public String jid() {
            return key + "@" + CHANNEL_DOMAIN;
        }

        /** owner|admin|subscriber|blocked, or null when the user has no part in the channel. */
        public String roleOf(String bareJid) {
            return members.get(bareJid);
        }

        public boolean canPost(String bareJid) {
            String role = members.get(bareJid);
            if ("owner".equals(role) || "admin".equals(role)) {
                return true;
            }
            return "subscriber".equals(role) && !"1WY".equals(communication);
        }

        public int subscriberCount() {
            int n = 0;
            for (String role : members.values()) {
                if (!"blocked".equals(role)) {
                    n++;
                }
            }
            return n;
        }

        public float rate() {
            if (reviews.isEmpty()) {
                return 0f;
            }
            float sum = 0f;
            for (Review review : reviews.values()) {
                sum += review.rate;
            }
            return sum / reviews.size();
        }
    }

    public static class Review {
        public String jid;
        public float rate;
        public String summary, comment;
        public Date createAt = new Date();
    }

    /** A flag raised on a channel or on one of its messages. */
    public static class Flag {
        public String id;
        public int channelId;
        public String type; // message|channel
        public String messageFrom, messageId;
        public String status; // null while open, then APPROVED|REJECTED
        public Date updatedAt = new Date();
        /** Requester JID to {reasonCode, reason, createAt}. */
        public final Map<String, String[]> requesters = new LinkedHashMap<String, String[]>();
    }

    /** One message kept for a user's archive (recovery after reinstall). */
    public static class Archived {
        public String id;
        public String stanza;
        public Date timestamp;
        public String state; // sent|pushed|read|acked
        public final Map<String, String> recipientStatus = new LinkedHashMap<String, String>();
    }

    /** Takes a stanza that the server sends on its own (notices) to a user; the XMPP side installs it. */
    public interface Delivery {
        /** to is a bare user JID; stanza is one whole <message/> or <presence/>. */
        void deliver(String to, String stanza);
    }

    public final Map<String, Account> accounts = new LinkedHashMap<String, Account>();
    public final Map<String, Group> groups = new LinkedHashMap<String, Group>();
    public final Map<Integer, Channel> channels = new LinkedHashMap<Integer, Channel>();
    public final Map<String, Flag> flags = new LinkedHashMap<String, Flag>();
    /** Bare JID of the owner to the messages kept for it, oldest first. */
    public final Map<String, List<Archived>> archives = new LinkedHashMap<String, List<Archived>>();
    public final AtomicInteger ids = new AtomicInteger(1000);
    /** Debug logs the apps sent (send_log), crash reports (ACRA's formUri) and statuses posted to the sign-in service, as text. */
    public final List<String> debugLogs = new ArrayList<String>();
    public final List<String> crashReports = new ArrayList<String>();
    public final List<String> tweets = new ArrayList<String>();

    /** Set by the XMPP side. Until then (or with no XMPP side) stanzas wait in undelivered. */
    public volatile Delivery delivery;
    public final List<String[]> undelivered = new ArrayList<String[]>();

    /** The account of a JID node, a bare or full JID; null when there is none. */
    public synchronized Account account(String user) {
        return accounts.get(node(user));
    }

    /** Checks a SASL login: the current password, a password from before a re-verification, or neither. */
    public synchronized Login login(String user, String password) {
        Account account = account(user);
        if (account == null || password == null) {
            return Login.REFUSED;
        }
        if (password.equals(account.password)) {
            return Login.OK;
        }
        return account.oldPasswords.contains(password) ? Login.DEVICE_CHANGED : Login.REFUSED;
    }

    public synchronized Channel channelByKey(String key) {
        String k = node(key).toLowerCase();
        for (Channel channel : channels.values()) {
            if (channel.key.equals(k)) {
                return channel;
            }
        }
        return null;
    }

    /** Keeps a message in the archive of owner (bare JID); the XMPP side calls it for every chat it routes. */
    public synchronized void archive(String owner, String id, String stanza, String state) {
        List<Archived> list = archives.get(owner);
        if (list == null) {
            list = new ArrayList<Archived>();
            archives.put(owner, list);
        }
        Archived item = new Archived();
        item.id = id;
        item.stanza = stanza;
        item.timestamp = new Date();
        item.state = state;
        list.add(item);
    }

    /** Hands a server-made stanza to the XMPP side, or keeps it while there is none. */
    public void deliver(String to, String stanza) {
        Delivery d = delivery;
        if (d != null) {
            d.deliver(bare(to), stanza);
        } else {
            synchronized (this) {
                undelivered.add(new String[]{bare(to), stanza});
            }
            System.out.println("stub server: kept for " + bare(to) + ": " + stanza);
        }
    }

    /** "+62811@localhost/res" -> "+62811". */
    public static String node(String jid) {
        String s = bare(jid);
        int at = s.indexOf('@');
        return at >= 0 ? s.substring(0, at) : s;
    }

    public static String bare(String jid) {
        int slash = jid.indexOf('/');
        return slash >= 0 ? jid.substring(0, slash) : jid;
    }

    /** A user id or JID as a bare user JID. */
    public static String userJid(String user) {
        return node(user) + "@" + DOMAIN;
    }

    /** Compares dotted version numbers part by part. */
    static int compareVersions(String a, String b) {
        String[] x = a.split("\\."), y = b.split("\\.");
        for (int i = 0; i < Math.max(x.length, y.length); i++) {
            int p = i < x.length ? Integer.parseInt(x[i].replaceAll("\\D", "0")) : 0;
            int q = i < y.length ? Integer.parseInt(y[i].replaceAll("\\D", "0")) : 0;
            if (p != q) {
                return Integer.compare(p, q);
            }
        }
        return 0;
    }

    // --- XMPP side ---
    /** What only the XMPP server keeps: rosters, vCards, privacy lists, last activity, offline stanzas. */
    public final XmppData xmpp = new XmppData();
}
