/* Stand-in for the maker's XMPP server: the channel service channel.localhost. Posts (S4) are checked against
 * the channel the HTTP side keeps and fanned out to its members; notices come from the HTTP side (Store.deliver). */
package stubserver;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

class XmppChannels {
    private final XmppServer server;
    private final Store store;

    XmppChannels(XmppServer server) {
        this.server = server;
        this.store = server.store;
    }

    /**
     * A post from key@channel.localhost/<posterUserID> with the poster's name and role in <bundle>, stamped, to
     * every member but the poster and the blocked ones (in a 2WP channel a subscriber's post goes to the owner and
     * admins only); kept in the channel's recent posts. Who may not post gets the one-way error (R15).
     */
    void post(XmppSession session, XmppElement message) {
        String key = Store.node(message.attr("to")).toLowerCase();
        XmppElement out;
        List<String> targets = new ArrayList<>();
        synchronized (store) {
            Store.Channel channel = store.channelByKey(key);
            if (channel == null) {
                server.refuse(session, message, "cancel", "item-not-found");
                return;
            }
            String role = channel.roleOf(session.user);
            if (!"groupchat".equals(message.attr("type")) || !channel.canPost(session.user)) {
                server.refuse(session, message, "modify", "not-allowed");
                return;
            }
            boolean toManagers = "2WP".equals(channel.communication) && "subscriber".equals(role);
            for (Map.Entry<String, String> member : channel.members.entrySet()) {
                String memberRole = member.getValue();
                if (member.getKey().equals(session.user) || "blocked".equals(memberRole)
                        || (toManagers && !"owner".equals(memberRole) && !"admin".equals(memberRole))) {
                    continue;
                }
                targets.add(member.getKey());
            }
            Store.Account account = store.account(session.user);
            String name = account != null && account.name != null ? account.name : Store.node(session.user);
            out = message.copy();
            out.attr("from", channel.jid() + "/" + Store.node(session.user)).attr("to", channel.jid());
            XmppServer.stamp(out);
            out.add(new XmppElement("bundle", Store.NS_CHAT)).addText("name", name).addText("role", role);
            channel.recentPosts.add(out.toXml());
            while (channel.recentPosts.size() > 20) {
                channel.recentPosts.remove(0);
            }
            XmppElement transfer = out.child("transfer", Store.NS_CHAT);
            if (transfer != null && "image".equals(transfer.childText("type")) && transfer.childText("url") != null) {
                channel.sharedImages.add(transfer.childText("url"));
            }
        }
        for (String member : targets) {
            XmppElement copy = out.copy();
            copy.attr("to", member);
            server.deliver(member, copy, true);
        }
        server.serverAck(session, message);
    }
}
