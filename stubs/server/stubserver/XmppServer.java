/* Stand-in for the maker's XMPP server (c2s on 127.0.0.1:5222, domain localhost): routing, the ack protocol,
 * offline messages, roster and presence, vCards, privacy lists, last activity, ping, status query; the group and
 * channel services are XmppGroups and XmppChannels. */
package stubserver;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.atomic.AtomicLong;

public class XmppServer {
    public static final int PORT = 5222;
    static final String NS_HEADERS = "http://chatapp.example/protocol/chat";
    static final String NS_STANZAS = "urn:ietf:params:xml:ns:xmpp-stanzas";
    static final String NS_ROSTER = "jabber:iq:roster";
    static final String NS_CHATSTATES = "http://jabber.org/protocol/chatstates";

    /** A stanza delivered to a session and not yet acked by the client. */
    static class Pending {
        final XmppElement stanza;
        /** The user to get a delivery receipt when the ack comes (chats only), else null. */
        final String sender;
        volatile XmppSession session;

        Pending(XmppElement stanza, String sender) {
            this.stanza = stanza;
            this.sender = sender;
        }
    }

    final Store store;
    final XmppData data;
    final XmppGroups groups;
    final XmppChannels channels;
    private final ServerSocket listener;
    private final Map<String, List<XmppSession>> sessions = new ConcurrentHashMap<>();
    private final Map<String, Map<String, Pending>> unacked = new ConcurrentHashMap<>();
    /** Ids of client sends already routed ("user id"), so a resend is acked again and not routed twice. */
    private final Map<String, Boolean> seen = Collections.synchronizedMap(new LinkedHashMap<String, Boolean>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<String, Boolean> eldest) {
            return size() > 10000;
        }
    });
    private final AtomicLong ids = new AtomicLong(System.currentTimeMillis());

    private XmppServer(Store store, ServerSocket listener) {
        this.store = store;
        this.data = store.xmpp;
        this.listener = listener;
        this.groups = new XmppGroups(this);
        this.channels = new XmppChannels(this);
    }

    /** Listens on 127.0.0.1:5222 and takes over the Store's delivery of server-made stanzas. */
    public static XmppServer start(Store store) throws IOException {
        ServerSocket listener = new ServerSocket(PORT, 50, InetAddress.getLoopbackAddress());
        final XmppServer server = new XmppServer(store, listener);
        Thread accept = new Thread(server::acceptLoop, "xmpp-accept");
        accept.setDaemon(true);
        accept.start();
        List<String[]> waiting;
        synchronized (store) {
            store.delivery = server::deliverNotice;
            waiting = new ArrayList<>(store.undelivered);
            store.undelivered.clear();
        }
        for (String[] notice : waiting) {
            server.deliverNotice(notice[0], notice[1]);
        }
        return server;
    }

    private void acceptLoop() {
        while (!listener.isClosed()) {
            try {
                Socket socket = listener.accept();
                Thread thread = new Thread(new XmppSession(this, socket), "xmpp-session");
                thread.setDaemon(true);
                thread.start();
            } catch (IOException e) {
                // listener closed
            }
        }
    }

    String nextId() {
        return "srv" + ids.incrementAndGet();
    }

    // ------------------------------------------------------------------ sessions

    void bound(XmppSession session) {
        List<XmppSession> list = sessions.computeIfAbsent(session.user, k -> new CopyOnWriteArrayList<>());
        for (XmppSession old : list) {
            if (old.jid.equals(session.jid)) {
                old.write("<stream:error><conflict xmlns=\"urn:ietf:params:xml:ns:xmpp-streams\"/></stream:error>");
                old.close();
            }
        }
        list.add(session);
    }

    void ended(XmppSession session) {
        if (session.jid == null) {
            return;
        }
        List<XmppSession> list = sessions.get(session.user);
        if (list != null) {
            list.remove(session);
        }
        if (session.presence != null) {
            session.presence = null;
            XmppElement gone = new XmppElement("presence", XmppElement.CLIENT).attr("type", "unavailable");
            gone.attr("from", session.jid);
            broadcastPresence(session, gone);
        }
        if (available(session.user).isEmpty()) {
            XmppData.User user = data.user(session.user);
            synchronized (user) {
                user.lastSeen = System.currentTimeMillis();
            }
        }
        // What this session got and did not ack goes to the user's other sessions, or waits for the next login.
        Map<String, Pending> pending = unacked.get(session.user);
        if (pending != null) {
            List<Pending> again = new ArrayList<>();
            synchronized (pending) {
                for (Iterator<Pending> it = pending.values().iterator(); it.hasNext(); ) {
                    Pending p = it.next();
                    if (p.session == session) {
                        again.add(p);
                        it.remove();
                    }
                }
            }
            for (Pending p : again) {
                deliver(session.user, p.stanza, true);
            }
        }
    }

    /** The user's sessions that have sent their initial presence. */
    List<XmppSession> available(String bareJid) {
        List<XmppSession> list = new ArrayList<>();
        List<XmppSession> all = sessions.get(bareJid);
        if (all != null) {
            for (XmppSession session : all) {
                if (session.presence != null && !session.isClosed() && session.current()) {
                    list.add(session);
                }
            }
        }
        return list;
    }

    public boolean isOnline(String bareJid) {
        return !available(bareJid).isEmpty();
    }

    // ------------------------------------------------------------------ delivery

    /**
     * Sends a stanza to every available session of the user, or keeps it offline (when keep) if there is none.
     * Messages that the client acks (all but chat states, errors and system messages from the bare domain) are
     * kept until the ack; a chat's ack turns into a receipt to its sender.
     */
    void deliver(String to, XmppElement stanza, boolean keep) {
        List<XmppSession> targets = available(to);
        if (targets.isEmpty()) {
            if (keep) {
                data.offlineQueue(to).add(stanza);
            }
            return;
        }
        Pending pending = null;
        String id = stanza.attr("id");
        if (stanza.name.equals("message") && id != null && !"error".equals(stanza.attr("type"))
                && !Store.DOMAIN.equals(stanza.attr("from")) && !isChatState(stanza)) {
            pending = new Pending(stanza, receiptTo(stanza));
            Map<String, Pending> map = unacked.computeIfAbsent(to, k -> new LinkedHashMap<>());
            synchronized (map) {
                map.put(id, pending);
            }
        }
        for (XmppSession session : targets) {
            XmppElement copy = stanza.copy();
            copy.attr("to", session.jid);
            if (pending != null) {
                pending.session = session;
            }
            session.send(copy);
        }
    }

    /** The user whose chat this is (1:1 or group member), who gets the receipt; null for other stanzas. */
    private String receiptTo(XmppElement stanza) {
        String type = stanza.attr("type");
        String from = stanza.attr("from");
        if (from == null || stanza.child("received", "urn:xmpp:receipts") != null) {
            return null;
        }
        String domain = domain(from);
        if ("chat".equals(type) && domain.equals(Store.DOMAIN)) {
            return Store.bare(from);
        }
        if ("groupchat".equals(type) && domain.equals(Store.GROUP_DOMAIN) && resource(from) != null) {
            return Store.userJid(resource(from));
        }
        return null;
    }

    /** A stanza the HTTP side makes (channel notices, flags, read reports, sticker and system notices). */
    void deliverNotice(String to, String xml) {
        XmppElement stanza = XmppElement.parse(xml);
        stanza.attr("to", Store.bare(to));
        if (stanza.attr("id") == null) {
            stanza.attr("id", nextId());
        }
        deliver(Store.bare(to), stanza, true);
    }

    static String domain(String jid) {
        String bare = Store.bare(jid);
        return bare.substring(bare.indexOf('@') + 1);
    }

    static String resource(String jid) {
        int slash = jid.indexOf('/');
        return slash < 0 ? null : jid.substring(slash + 1);
    }

    static boolean isChatState(XmppElement message) {
        if (message.child("body") != null || message.child("transfer") != null) {
            return false;
        }
        for (XmppElement child : message.children) {
            if (child.ns.equals(NS_CHATSTATES)) {
                return true;
            }
        }
        return false;
    }

    /** The server's time stamp on every delivered chat: <headers><created>UTC yyyyMMdd'T'HH:mm:ss</created></headers>. */
    static void stamp(XmppElement message) {
        message.children.removeIf(child -> child.name.equals("headers") && child.ns.equals(NS_HEADERS));
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        message.add(new XmppElement("headers", NS_HEADERS)).addText("created", format.format(new Date()));
    }

    /** The server ack of a client send: a message of type ack with the same id. */
    void serverAck(XmppSession session, XmppElement stanza) {
        String id = stanza.attr("id");
        if (id != null) {
            seen.put(session.user + " " + id, Boolean.TRUE);
            session.send(new XmppElement("message", XmppElement.CLIENT).attr("type", "ack").attr("id", id)
                    .attr("to", session.jid));
        }
    }

    /** The refusal of a client send: a message of type error with the same id (never a presence or IQ). */
    void refuse(XmppSession session, XmppElement stanza, String type, String condition) {
        XmppElement error = new XmppElement("message", XmppElement.CLIENT).attr("type", "error")
                .attr("id", stanza.attr("id")).attr("to", session.jid).attr("from", stanza.attr("to"));
        error.add(new XmppElement("error", XmppElement.CLIENT).attr("type", type)).add(new XmppElement(condition, NS_STANZAS));
        session.send(error);
    }

    private boolean resent(XmppSession session, XmppElement stanza) {
        String id = stanza.attr("id");
        if (id != null && seen.containsKey(session.user + " " + id)) {
            serverAck(session, stanza);
            return true;
        }
        return false;
    }

    // ------------------------------------------------------------------ stanzas from clients

    void stanza(XmppSession session, XmppElement stanza) {
        switch (stanza.name) {
            case "message":
                message(session, stanza);
                break;
            case "presence":
                presence(session, stanza);
                break;
            case "iq":
                iq(session, stanza);
                break;
            default:
                break;
        }
    }

    private void message(XmppSession session, XmppElement message) {
        String type = message.attr("type");
        String to = message.attr("to");
        if ("ack".equals(type) || "ack_b".equals(type) || "ack_r".equals(type)) {
            clientAck(session, message);
            return;
        }
        if ("error".equals(type) || to == null) {
            return;
        }
        if (isChatState(message)) {
            String peer = Store.bare(to);
            if (domain(peer).equals(Store.DOMAIN) && !data.blocked(session.user, peer)) {
                deliver(peer, message, false);
            }
            return;
        }
        if (resent(session, message)) {
            return;
        }
        if (to.contains(";")) {
            broadcast(session, message);
        } else if (domain(to).equals(Store.GROUP_DOMAIN)) {
            groups.message(session, message);
        } else if (domain(to).equals(Store.CHANNEL_DOMAIN)) {
            channels.post(session, message);
        } else {
            chat(session, message);
        }
    }

    /** S1/S2: a 1:1 chat, stamped and delivered (or kept offline); the sender gets the server ack. */
    private void chat(XmppSession session, XmppElement message) {
        String to = Store.bare(message.attr("to"));
        if (!domain(to).equals(Store.DOMAIN) || store.account(to) == null) {
            refuse(session, message, "cancel", "item-not-found");
            return;
        }
        XmppElement out = message.copy();
        out.attr("to", to);
        stamp(out);
        String xml = out.toXml();
        store.archive(session.user, out.attr("id"), xml, "sent");
        if (!data.blocked(session.user, to)) {
            store.archive(to, out.attr("id"), xml, "pushed");
            deliver(to, out, true);
        }
        serverAck(session, message);
    }

    /** S5: to is a ';' list of user JIDs; each gets its own copy flagged broadcast="true"; one ack. */
    private void broadcast(XmppSession session, XmppElement message) {
        XmppElement sent = message.copy();
        stamp(sent);
        sent.attr("broadcast", "true");
        store.archive(session.user, message.attr("id"), sent.toXml(), "sent");
        for (String recipient : message.attr("to").split(";")) {
            String to = recipient.trim().isEmpty() ? null : Store.bare(recipient.trim());
            if (to == null || store.account(to) == null || data.blocked(session.user, to)) {
                continue;
            }
            XmppElement out = sent.copy();
            out.attr("to", to);
            store.archive(to, out.attr("id"), out.toXml(), "pushed");
            deliver(to, out, true);
        }
        serverAck(session, message);
    }

    /** A client's delivery ack (ack, ack_b) or receipt ack (ack_r): the stanza is done; a chat's sender gets a receipt. */
    private void clientAck(XmppSession session, XmppElement ack) {
        String id = ack.attr("id");
        Map<String, Pending> map = unacked.get(session.user);
        if (id == null || map == null) {
            return;
        }
        Pending pending;
        synchronized (map) {
            pending = map.remove(id);
        }
        if (pending == null || pending.sender == null || "ack_r".equals(ack.attr("type"))) {
            return;
        }
        synchronized (store) {
            markArchive(session.user, id, null, "acked");
            markArchive(pending.sender, id, Store.node(session.user), "acked");
        }
        XmppElement receipt = new XmppElement("message", XmppElement.CLIENT).attr("type", "normal")
                .attr("id", nextId()).attr("from", session.user);
        receipt.add(new XmppElement("received", "urn:xmpp:receipts")).attr("id", id);
        deliver(pending.sender, receipt, true);
    }

    /** Sets the state of the owner's archived message id, or (recipient given) that recipient's status on it. */
    private void markArchive(String owner, String id, String recipient, String state) {
        List<Store.Archived> list = store.archives.get(owner);
        if (list == null) {
            return;
        }
        for (Store.Archived item : list) {
            if (id.equals(item.id)) {
                if (recipient == null) {
                    item.state = state;
                } else {
                    item.recipientStatus.put(recipient, state);
                }
            }
        }
    }

    // ------------------------------------------------------------------ presence and roster

    private void presence(XmppSession session, XmppElement presence) {
        String to = presence.attr("to");
        String type = presence.attr("type");
        if (to == null) {
            if ("unavailable".equals(type)) {
                if (session.presence != null) {
                    session.presence = null;
                    broadcastPresence(session, presence);
                }
            } else if (type == null || "available".equals(type)) {
                ownPresence(session, presence);
                serverAck(session, presence);
            }
            return;
        }
        String domain = domain(to);
        if (domain.equals(Store.GROUP_DOMAIN)) {
            if (!resent(session, presence)) {
                groups.presence(session, presence);
            }
            return;
        }
        if (!domain.equals(Store.DOMAIN) || Store.node(to).isEmpty()) {
            return;
        }
        String peer = Store.bare(to);
        if ("subscribe".equals(type) || "subscribed".equals(type) || "unsubscribe".equals(type)
                || "unsubscribed".equals(type)) {
            subscription(session.user, peer, type);
        } else if (!data.blocked(session.user, peer)) {
            XmppElement out = presence.copy();
            for (XmppSession target : available(peer)) {
                out.attr("to", target.jid);
                target.send(out);
            }
        }
    }

    /** A status presence (S8) or avatar presence (S9): kept for the session, sent to contacts that see the user.
     * The first one (initial presence) also brings the contacts' presences and the stanzas kept offline. */
    private void ownPresence(XmppSession session, XmppElement presence) {
        boolean initial = session.presence == null;
        boolean avatarOnly = presence.child("x", "vcard-temp:x:update") != null && presence.child("status") == null;
        if (initial || !avatarOnly) {
            XmppElement kept = presence.copy();
            kept.attrs.remove("id");
            kept.children.removeIf(child -> child.ns.equals("vcard-temp:x:update"));
            session.presence = kept;
        }
        String status = presence.childText("status");
        if (status != null) {
            synchronized (store) {
                Store.Account account = store.account(session.user);
                if (account != null) {
                    account.status = status;
                }
            }
        }
        broadcastPresence(session, presence);
        if (!initial) {
            return;
        }
        for (XmppData.RosterItem item : rosterItems(session.user)) {
            if (item.subscription.equals("to") || item.subscription.equals("both")) {
                sendPresencesOf(item.jid, session);
            }
        }
        List<XmppElement> queue = data.offlineQueue(session.user);
        List<XmppElement> waiting;
        synchronized (queue) {
            waiting = new ArrayList<>(queue);
            queue.clear();
        }
        for (XmppElement stanza : waiting) {
            deliver(session.user, stanza, true);
        }
    }

    /** The current presence of each available session of user to one session (unavailable when none). */
    void sendPresencesOf(String user, XmppSession to) {
        if (data.blocked(user, to.user)) {
            return;
        }
        List<XmppSession> online = available(user);
        for (XmppSession session : online) {
            XmppElement copy = session.presence.copy();
            copy.attr("from", session.jid).attr("to", to.jid);
            to.send(copy);
        }
        if (online.isEmpty()) {
            XmppElement gone = new XmppElement("presence", XmppElement.CLIENT).attr("type", "unavailable")
                    .attr("from", user).attr("to", to.jid);
            Store.Account account = store.account(user);
            if (account != null && account.status != null && !account.status.isEmpty()) {
                gone.addText("status", account.status);
            }
            to.send(gone);
        }
    }

    /** Sends the session's presence to the user's other sessions and to the contacts subscribed to the user. */
    private void broadcastPresence(XmppSession session, XmppElement presence) {
        XmppElement out = presence.copy();
        out.attr("from", session.jid);
        List<XmppSession> targets = new ArrayList<>(available(session.user));
        targets.remove(session);
        for (XmppData.RosterItem item : rosterItems(session.user)) {
            if ((item.subscription.equals("from") || item.subscription.equals("both")) && !data.blocked(session.user, item.jid)) {
                targets.addAll(available(item.jid));
            }
        }
        for (XmppSession target : targets) {
            XmppElement copy = out.copy();
            copy.attr("to", target.jid);
            target.send(copy);
        }
    }

    List<XmppData.RosterItem> rosterItems(String user) {
        XmppData.User u = data.user(user);
        synchronized (data) {
            return new ArrayList<>(u.roster.values());
        }
    }

    /** Subscription presences between two users (RFC 6121, in short): both rosters change and are pushed. */
    private void subscription(String from, String to, String type) {
        if (data.blocked(from, to) || store.account(to) == null) {
            return;
        }
        XmppData.User sender = data.user(from);
        XmppData.User receiver = data.user(to);
        XmppData.RosterItem mine;
        XmppData.RosterItem theirs;
        boolean forward = true;
        synchronized (data) {
            mine = sender.roster.computeIfAbsent(to, XmppData.RosterItem::new);
            theirs = receiver.roster.get(from);
            switch (type) {
                case "subscribe":
                    if (has(mine, "to")) {
                        forward = false;
                    } else {
                        mine.askSubscribe = true;
                    }
                    break;
                case "subscribed":
                    mine.subscription = with(mine.subscription, "from");
                    if (theirs == null) {
                        theirs = new XmppData.RosterItem(from);
                        receiver.roster.put(from, theirs);
                    }
                    theirs.subscription = with(theirs.subscription, "to");
                    theirs.askSubscribe = false;
                    break;
                case "unsubscribe":
                    mine.subscription = without(mine.subscription, "to");
                    mine.askSubscribe = false;
                    if (theirs != null) {
                        theirs.subscription = without(theirs.subscription, "from");
                    }
                    break;
                default: // unsubscribed
                    mine.subscription = without(mine.subscription, "from");
                    if (theirs != null) {
                        theirs.subscription = without(theirs.subscription, "to");
                        theirs.askSubscribe = false;
                    }
                    break;
            }
        }
        pushRoster(from, mine, false);
        if (theirs != null && !type.equals("subscribe")) {
            pushRoster(to, theirs, false);
        }
        if (forward) {
            XmppElement out = new XmppElement("presence", XmppElement.CLIENT).attr("type", type).attr("from", from)
                    .attr("to", to).attr("id", nextId());
            deliver(to, out, type.equals("subscribe"));
        }
        if (type.equals("subscribed")) {
            for (XmppSession session : available(to)) {
                sendPresencesOf(from, session);
            }
        } else if (type.equals("unsubscribed")) {
            for (XmppSession session : available(to)) {
                session.send(new XmppElement("presence", XmppElement.CLIENT).attr("type", "unavailable")
                        .attr("from", from).attr("to", session.jid));
            }
        }
    }

    private static boolean has(XmppData.RosterItem item, String direction) {
        return item.subscription.equals(direction) || item.subscription.equals("both");
    }

    private static String with(String subscription, String direction) {
        if (subscription.equals("both") || subscription.equals(direction)) {
            return subscription;
        }
        return subscription.equals("none") ? direction : "both";
    }

    private static String without(String subscription, String direction) {
        if (subscription.equals("both")) {
            return direction.equals("to") ? "from" : "to";
        }
        return subscription.equals(direction) ? "none" : subscription;
    }

    private static XmppElement rosterItem(XmppData.RosterItem item, boolean removed) {
        XmppElement element = new XmppElement("item", NS_ROSTER).attr("jid", item.jid)
                .attr("subscription", removed ? "remove" : item.subscription);
        if (item.name != null) {
            element.attr("name", item.name);
        }
        if (item.askSubscribe && !removed) {
            element.attr("ask", "subscribe");
        }
        for (String group : item.groups) {
            element.addText("group", group);
        }
        return element;
    }

    private void pushRoster(String user, XmppData.RosterItem item, boolean removed) {
        XmppElement push;
        synchronized (data) {
            push = new XmppElement("iq", XmppElement.CLIENT).attr("type", "set").attr("id", nextId());
            push.add(new XmppElement("query", NS_ROSTER)).add(rosterItem(item, removed));
        }
        List<XmppSession> all = sessions.get(user);
        if (all != null) {
            for (XmppSession session : all) {
                XmppElement copy = push.copy();
                copy.attr("to", session.jid);
                session.send(copy);
            }
        }
    }

    private XmppElement roster(XmppSession session, XmppElement iq, XmppElement query) {
        XmppData.User user = data.user(session.user);
        if ("get".equals(iq.attr("type"))) {
            XmppElement result = result(iq);
            XmppElement list = result.add(new XmppElement("query", NS_ROSTER));
            synchronized (data) {
                for (XmppData.RosterItem item : user.roster.values()) {
                    list.add(rosterItem(item, false));
                }
            }
            return result;
        }
        XmppElement element = query.child("item");
        if (element == null || element.attr("jid") == null) {
            return error(iq, "modify", "bad-request");
        }
        String contact = Store.bare(element.attr("jid"));
        if ("remove".equals(element.attr("subscription"))) {
            XmppData.RosterItem item;
            synchronized (data) {
                item = user.roster.get(contact);
            }
            if (item != null) {
                if (has(item, "to")) {
                    subscription(session.user, contact, "unsubscribe");
                }
                if (has(item, "from")) {
                    subscription(session.user, contact, "unsubscribed");
                }
                synchronized (data) {
                    user.roster.remove(contact);
                }
                pushRoster(session.user, item, true);
            }
            return result(iq);
        }
        XmppData.RosterItem item;
        synchronized (data) {
            item = user.roster.computeIfAbsent(contact, XmppData.RosterItem::new);
            item.name = element.attr("name");
            item.groups.clear();
            for (XmppElement group : element.children) {
                if (group.name.equals("group")) {
                    item.groups.add(group.text());
                }
            }
        }
        pushRoster(session.user, item, false);
        return result(iq);
    }

    // ------------------------------------------------------------------ IQ

    static XmppElement result(XmppElement iq) {
        XmppElement result = new XmppElement("iq", XmppElement.CLIENT).attr("type", "result").attr("id", iq.attr("id"));
        result.attr("to", iq.attr("from"));
        if (iq.attr("to") != null) {
            result.attr("from", iq.attr("to"));
        }
        return result;
    }

    static XmppElement error(XmppElement iq, String type, String condition) {
        XmppElement error = result(iq).attr("type", "error");
        for (XmppElement child : iq.children) {
            error.add(child.copy());
        }
        error.add(new XmppElement("error", XmppElement.CLIENT).attr("type", type)).add(new XmppElement(condition, NS_STANZAS));
        return error;
    }

    private void iq(XmppSession session, XmppElement iq) {
        String type = iq.attr("type");
        String to = iq.attr("to");
        if (!"get".equals(type) && !"set".equals(type)) {
            if (to != null && Store.DOMAIN.equals(domain(to)) && resource(to) != null) {
                for (XmppSession target : available(Store.bare(to))) {
                    if (target.jid.equals(to)) {
                        target.send(iq);
                    }
                }
            }
            return;
        }
        XmppElement query = iq.children.isEmpty() ? null : iq.children.get(0);
        String ns = query == null ? "" : query.ns;
        XmppElement reply;
        boolean otherUser = to != null && domain(to).equals(Store.DOMAIN) && !Store.node(to).isEmpty()
                && !Store.bare(to).equals(session.user);
        if (otherUser && !ns.equals("vcard-temp") && !ns.equals("jabber:iq:last")) {
            List<XmppSession> targets = available(Store.bare(to));
            for (XmppSession target : targets) {
                if (target.jid.equals(to) || resource(to) == null) {
                    target.send(iq);
                    return;
                }
            }
            reply = error(iq, "cancel", "service-unavailable");
        } else if (ns.equals(NS_ROSTER)) {
            reply = roster(session, iq, query);
        } else if (ns.equals("vcard-temp")) {
            reply = vcard(session, iq, query, otherUser ? Store.bare(to) : session.user);
        } else if (ns.equals("jabber:iq:privacy")) {
            reply = privacy(session, iq, query);
        } else if (ns.equals("jabber:iq:last")) {
            reply = lastActivity(iq, otherUser ? Store.bare(to) : null);
        } else if (ns.equals("urn:xmpp:ping") || ns.equals(XmppSession.NS_SESSION)) {
            reply = result(iq);
        } else if (ns.equals(Store.NS_CHAT) && query.name.equals("status")) {
            reply = statusQuery(session, iq, query);
        } else if (ns.equals(Store.NS_CHAT) && query.name.equals("group")) {
            reply = groups.info(session, iq, query);
        } else if (ns.equals("http://jabber.org/protocol/disco#info")) {
            reply = result(iq);
            reply.add(new XmppElement("query", ns));
        } else {
            reply = error(iq, "cancel", "service-unavailable");
        }
        session.send(reply);
    }

    /** vcard-temp: a get answers the user's stored vCard (empty when none); a set (own) replaces it. */
    private XmppElement vcard(XmppSession session, XmppElement iq, XmppElement vcard, String owner) {
        XmppData.User user = data.user(owner);
        if ("set".equals(iq.attr("type"))) {
            if (!owner.equals(session.user)) {
                return error(iq, "auth", "forbidden");
            }
            synchronized (user) {
                user.vcard = vcard.copy();
            }
            return result(iq);
        }
        XmppElement result = result(iq);
        synchronized (user) {
            result.add(user.vcard == null ? new XmppElement("vCard", "vcard-temp") : user.vcard.copy());
        }
        return result;
    }

    /** XEP-0016 with one list in force per user (active = default, kept across sessions). */
    private XmppElement privacy(XmppSession session, XmppElement iq, XmppElement query) {
        XmppData.User user = data.user(session.user);
        XmppElement result = result(iq);
        synchronized (user) {
            if ("get".equals(iq.attr("type"))) {
                XmppElement asked = query.child("list");
                XmppElement answer = result.add(new XmppElement("query", "jabber:iq:privacy"));
                if (asked != null) {
                    XmppElement list = user.privacyLists.get(asked.attr("name"));
                    if (list == null) {
                        return error(iq, "cancel", "item-not-found");
                    }
                    answer.add(list.copy());
                    return result;
                }
                if (user.activeList != null) {
                    answer.add(new XmppElement("active", "jabber:iq:privacy")).attr("name", user.activeList);
                    answer.add(new XmppElement("default", "jabber:iq:privacy")).attr("name", user.activeList);
                }
                for (String name : user.privacyLists.keySet()) {
                    answer.add(new XmppElement("list", "jabber:iq:privacy")).attr("name", name);
                }
                return result;
            }
            for (XmppElement child : query.children) {
                String name = child.attr("name");
                if (child.name.equals("list") && name != null) {
                    if (child.children.isEmpty()) {
                        user.privacyLists.remove(name);
                        if (name.equals(user.activeList)) {
                            user.activeList = null;
                        }
                    } else {
                        user.privacyLists.put(name, child.copy());
                    }
                } else if (child.name.equals("active") || child.name.equals("default")) {
                    if (name != null && !user.privacyLists.containsKey(name)) {
                        return error(iq, "cancel", "item-not-found");
                    }
                    user.activeList = name;
                }
            }
        }
        return result;
    }

    /** jabber:iq:last: seconds since the user's last session ended (0 while online); for any user, no subscription needed. */
    private XmppElement lastActivity(XmppElement iq, String user) {
        XmppElement result = result(iq);
        long seconds = 0;
        if (user != null) {
            if (store.account(user) == null) {
                return error(iq, "cancel", "item-not-found");
            }
            if (!isOnline(user)) {
                XmppData.User u = data.user(user);
                synchronized (u) {
                    seconds = (System.currentTimeMillis() - u.lastSeen) / 1000;
                }
            }
        }
        result.add(new XmppElement("query", "jabber:iq:last")).attr("seconds", String.valueOf(seconds));
        return result;
    }

    /** S16: <status xmlns=NS_CHAT><jid>…</jid>…</status>: the current presence of each user is pushed to the asker. */
    private XmppElement statusQuery(XmppSession session, XmppElement iq, XmppElement query) {
        for (XmppElement jid : query.children) {
            String user = jid.text().trim();
            if (jid.name.equals("jid") && !user.isEmpty() && store.account(user) != null) {
                sendPresencesOf(Store.bare(user), session);
            }
        }
        return result(iq);
    }
}
