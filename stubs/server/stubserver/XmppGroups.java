/* Stand-in for the maker's XMPP server: the group service group.localhost (not MUC): create, invite, group
 * messages, kick, leave, group details and the group-info IQ, with the member presences the app reads. */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class XmppGroups {
    static final String NS_MUC_USER = "http://jabber.org/protocol/muc#user";

    private final XmppServer server;
    private final Store store;

    XmppGroups(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    static String roomJid(Store.Group group) {
        return group.roomId + "@" + Store.GROUP_DOMAIN;
    }

    /** The room node of a room JID, keeping its case ("abc@group.localhost/x" -> "abc"). */
    static String roomId(String jid) {
        String bare = Store.bare(jid);
        int at = bare.indexOf('@');
        return at < 0 ? bare : bare.substring(0, at);
    }

    /** S17 create_group, S19 leave, S20 kick, S21 details; each answered with the server ack or a refusal. */
    void presence(XmppSession session, XmppElement presence) {
        String type = presence.attr("type");
        XmppElement ext = presence.child("group", Store.NS_CHAT);
        String action = ext == null ? null : ext.childText("action");
        if ("create_group".equals(type)) {
            create(session, presence);
        } else if ("kick".equals(type)) {
            kick(session, presence);
        } else if ("leave".equals(type) || "leave".equals(action)) {
            leave(session, presence);
        } else if (ext != null) {
            details(session, presence, ext);
        }
    }

    private void create(XmppSession session, XmppElement presence) {
        String roomId = roomId(presence.attr("to"));
        synchronized (store) {
            Store.Group group = store.groups.get(roomId);
            if (group == null) {
                group = new Store.Group();
                group.roomId = roomId;
                group.members.put(session.user, "owner");
                store.groups.put(roomId, group);
            } else if (!group.members.containsKey(session.user)) {
                server.refuse(session, presence, "cancel", "conflict");
                return;
            }
        }
        server.serverAck(session, presence);
    }

    /** S20: the owner (or an admin) removes a member; everyone left and the kicked one get the kick presence. */
    private void kick(XmppSession session, XmppElement presence) {
        String kicked = valueOf(presence, "kicked");
        Store.Group group;
        String role;
        List<String> targets = new ArrayList<>();
        synchronized (store) {
            group = store.groups.get(roomId(presence.attr("to")));
            role = group == null ? null : group.members.get(session.user);
            if (kicked == null || !("owner".equals(role) || "admin".equals(role))
                    || !group.members.containsKey(Store.bare(kicked))) {
                server.refuse(session, presence, "cancel", "not-allowed");
                return;
            }
            kicked = Store.bare(kicked);
            group.members.remove(kicked);
            targets.addAll(group.members.keySet());
            targets.remove(session.user);
            targets.add(kicked);
        }
        XmppElement out = memberPresence("kick", group, session.user, role);
        out.attr("kicked", kicked);
        send(out, targets);
        server.serverAck(session, presence);
    }

    /** S19: the member leaves; ownership goes to grantTo (or, when the owner leaves without one, the oldest member). */
    private void leave(XmppSession session, XmppElement presence) {
        String grantTo = valueOf(presence, "grantTo");
        Store.Group group;
        String granted = null;
        List<String> targets;
        synchronized (store) {
            group = store.groups.get(roomId(presence.attr("to")));
            if (group == null || !group.members.containsKey(session.user)) {
                server.serverAck(session, presence);
                return;
            }
            boolean wasOwner = "owner".equals(group.members.remove(session.user));
            if (grantTo != null && group.members.containsKey(Store.bare(grantTo))) {
                granted = Store.bare(grantTo);
            } else if (wasOwner && !group.members.isEmpty()) {
                granted = group.members.keySet().iterator().next();
            }
            if (granted != null) {
                for (Map.Entry<String, String> member : group.members.entrySet()) {
                    if (member.getValue().equals("owner")) {
                        member.setValue("member");
                    }
                }
                group.members.put(granted, "owner");
            }
            if (group.members.isEmpty()) {
                store.groups.remove(group.roomId);
            }
            targets = new ArrayList<>(group.members.keySet());
        }
        XmppElement out = memberPresence("leave", group, session.user, "member");
        if (granted != null) {
            out.attr("grantTo", granted);
        }
        send(out, targets);
        server.serverAck(session, presence);
    }

    /** S21: new name (and picture; empty thumbnail and url remove it), told to the other members. */
    private void details(XmppSession session, XmppElement presence, XmppElement ext) {
        Store.Group group;
        List<String> targets;
        synchronized (store) {
            group = store.groups.get(roomId(presence.attr("to")));
            if (group == null || !group.members.containsKey(session.user)) {
                server.refuse(session, presence, "cancel", "not-allowed");
                return;
            }
            update(group, ext);
            targets = new ArrayList<>(group.members.keySet());
            targets.remove(session.user);
        }
        XmppElement out = memberPresence(null, group, session.user, null);
        out.add(ext.copy());
        send(out, targets);
        server.serverAck(session, presence);
    }

    private static void update(Store.Group group, XmppElement ext) {
        if (ext == null) {
            return;
        }
        if (ext.child("group-name") != null) {
            group.name = ext.childText("group-name");
        }
        if (ext.child("thumbnail") != null) {
            group.thumbnail = ext.childText("thumbnail");
        }
        if (ext.child("url") != null) {
            group.url = ext.childText("url");
        }
    }

    /** S3 (group chat, fanned out from room/<senderUserID>) and S18 (invite). */
    void message(XmppSession session, XmppElement message) {
        XmppElement x = message.child("x", NS_MUC_USER);
        if (x != null && x.child("invite") != null) {
            invite(session, message, x.child("invite"));
            return;
        }
        if (!"groupchat".equals(message.attr("type"))) {
            server.refuse(session, message, "cancel", "bad-request");
            return;
        }
        Store.Group group;
        List<String> targets;
        synchronized (store) {
            group = store.groups.get(roomId(message.attr("to")));
            if (group == null || !group.members.containsKey(session.user)) {
                server.refuse(session, message, "cancel", "not-allowed");
                return;
            }
            targets = new ArrayList<>(group.members.keySet());
            targets.remove(session.user);
        }
        XmppElement out = message.copy();
        out.attr("from", roomJid(group) + "/" + Store.node(session.user)).attr("to", roomJid(group));
        XmppServer.stamp(out);
        store.archive(session.user, out.attr("id"), out.toXml(), "sent");
        for (String member : targets) {
            XmppElement copy = out.copy();
            copy.attr("to", member);
            store.archive(member, copy.attr("id"), copy.toXml(), "pushed");
            server.deliver(member, copy, true);
        }
        server.serverAck(session, message);
    }

    /** S18: the listed users become members; each gets the invitation (R7), the members before them a join each. */
    private void invite(XmppSession session, XmppElement message, XmppElement invite) {
        String list = invite.attr("to") == null ? "" : invite.attr("to");
        XmppElement ext = message.child("group", Store.NS_CHAT);
        Store.Group group;
        List<String> newcomers = new ArrayList<>();
        List<String> members = new ArrayList<>();
        synchronized (store) {
            group = store.groups.get(roomId(message.attr("to")));
            if (group == null || !group.members.containsKey(session.user)) {
                server.refuse(session, message, "cancel", "not-allowed");
                return;
            }
            update(group, ext);
            members.addAll(group.members.keySet());
            members.remove(session.user);
            for (String user : list.split(";")) {
                String jid = user.trim().isEmpty() ? null : Store.userJid(user.trim());
                if (jid != null && store.account(jid) != null && !group.members.containsKey(jid)) {
                    group.members.put(jid, "member");
                    newcomers.add(jid);
                }
            }
        }
        for (String newcomer : newcomers) {
            XmppElement out = new XmppElement("message", XmppElement.CLIENT).attr("id", server.nextId())
                    .attr("from", roomJid(group)).attr("to", newcomer);
            out.add(new XmppElement("x", NS_MUC_USER)).add(new XmppElement("invite", NS_MUC_USER))
                    .attr("from", session.user).attr("to", list);
            out.add(groupDetails(group));
            server.deliver(newcomer, out, true);
        }
        for (String newcomer : newcomers) {
            send(memberPresence("join", group, newcomer, "member"), members);
        }
        server.serverAck(session, message);
    }

    /** S22: <group xmlns=NS_CHAT> naming the room (<jid> child or jid attribute): its details and occupants. */
    XmppElement info(XmppSession session, XmppElement iq, XmppElement query) {
        String jid = query.childText("jid");
        if (jid == null) {
            jid = query.attr("jid") != null ? query.attr("jid") : query.childText("room");
        }
        XmppElement result = XmppServer.result(iq);
        XmppElement answer = result.add(new XmppElement("group", Store.NS_CHAT));
        if (jid == null) {
            return result;
        }
        synchronized (store) {
            Store.Group group = store.groups.get(roomId(jid.trim()));
            if (group != null && group.members.containsKey(session.user)) {
                XmppElement details = groupDetails(group);
                answer.children.addAll(details.children);
                for (Map.Entry<String, String> member : group.members.entrySet()) {
                    answer.add(new XmppElement("occupant", Store.NS_CHAT)).attr("jid", member.getKey())
                            .attr("affiliation", member.getValue());
                }
            }
        }
        return result;
    }

    private static XmppElement groupDetails(Store.Group group) {
        XmppElement details = new XmppElement("group", Store.NS_CHAT);
        if (group.name != null) {
            details.addText("group-name", group.name);
        }
        if (group.thumbnail != null) {
            details.addText("thumbnail", group.thumbnail);
        }
        if (group.url != null) {
            details.addText("url", group.url);
        }
        return details;
    }

    /** P1: a presence from room/<actor's user id> with the actor in a muc#user item. */
    private XmppElement memberPresence(String type, Store.Group group, String actor, String role) {
        XmppElement presence = new XmppElement("presence", XmppElement.CLIENT).attr("type", type)
                .attr("id", server.nextId()).attr("from", roomJid(group) + "/" + Store.node(actor));
        presence.add(new XmppElement("x", NS_MUC_USER)).add(new XmppElement("item", NS_MUC_USER))
                .attr("jid", actor).attr("affiliation", role == null ? "member" : role);
        return presence;
    }

    private void send(XmppElement presence, List<String> targets) {
        for (String member : targets) {
            XmppElement copy = presence.copy();
            copy.attr("to", member);
            server.deliver(member, copy, true);
        }
    }

    /** A value of the app's custom presences: an attribute, or a child element of that name. */
    private static String valueOf(XmppElement presence, String name) {
        if (presence.attr(name) != null) {
            return presence.attr(name);
        }
        String text = presence.childText(name);
        if (text == null) {
            for (XmppElement child : presence.children) {
                if (child.childText(name) != null) {
                    return child.childText(name);
                }
            }
        }
        return text;
    }
}
