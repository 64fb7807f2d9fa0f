/* Stand-in for the maker's XMPP server: what only the XMPP side keeps in the shared Store (rosters, vCards,
 * privacy lists, last activity, offline stanzas); accounts, groups and channels are Store's own. */
package stubserver;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class XmppData {
    /** One user's XMPP state; guarded by the object itself. */
    public static class User {
        /** Contacts by bare JID. */
        final Map<String, RosterItem> roster = new LinkedHashMap<>();
        /** Privacy lists by name, as the client set them (jabber:iq:privacy list elements). */
        final Map<String, XmppElement> privacyLists = new LinkedHashMap<>();
        /** The list in force; active and default are one here, and it outlives the session. */
        String activeList;
        XmppElement vcard;
        /** When the user's last session ended (or the user first appeared). */
        long lastSeen = System.currentTimeMillis();
    }

    static class RosterItem {
        final String jid;
        String name;
        String subscription = "none";
        boolean askSubscribe;
        final List<String> groups = new ArrayList<>();

        RosterItem(String jid) {
            this.jid = jid;
        }
    }

    final Map<String, User> users = new ConcurrentHashMap<>();
    /** Stanzas waiting for users who are not online, by bare JID, oldest first. */
    final Map<String, List<XmppElement>> offline = new ConcurrentHashMap<>();

    public User user(String bareJid) {
        return users.computeIfAbsent(bareJid, k -> new User());
    }

    /** Stanzas kept for the user until its next login (XML text). */
    public List<String> offline(String bareJid) {
        List<String> list = new ArrayList<>();
        for (XmppElement stanza : offlineQueue(bareJid)) {
            list.add(stanza.toXml());
        }
        return list;
    }

    List<XmppElement> offlineQueue(String bareJid) {
        return offline.computeIfAbsent(bareJid, k -> Collections.synchronizedList(new ArrayList<>()));
    }

    /** True when user's list in force denies other (a jid item with action deny, no narrower kinds). */
    boolean denies(String user, String other) {
        User u = users.get(user);
        if (u == null) {
            return false;
        }
        synchronized (u) {
            XmppElement list = u.activeList == null ? null : u.privacyLists.get(u.activeList);
            if (list == null) {
                return false;
            }
            for (XmppElement item : list.children) {
                if ("jid".equals(item.attr("type")) && "deny".equals(item.attr("action"))
                        && other.equalsIgnoreCase(Store.bare(String.valueOf(item.attr("value"))))) {
                    return true;
                }
            }
        }
        return false;
    }

    /** Either side blocks the other: nothing passes between them. */
    boolean blocked(String a, String b) {
        return denies(a, b) || denies(b, a);
    }
}
