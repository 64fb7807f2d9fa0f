/* Stand-in for the maker's servers: the channel actions of its HTTP API (protocol B3). */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * Channels live in the Store; every change that the app learns of by XMPP (approval, roles, deletion,
 * requests, recommendations, flags) is handed to Store.deliver as the stanza the app's handlers read.
 */
class HttpChannels {
    private static final int PAGE_SIZE = 20;

    private final HttpApi api;
    private final Store store;
    /** Ids of deleted channels, which answer channel_deleted (11). */
    private final Set<Integer> deleted = new HashSet<Integer>();

    HttpChannels(HttpApi api) {
        this.api = api;
        this.store = api.store;
    }

    ObjectNode handle(HttpApi.Request r) throws Exception {
        String action = r.action.endsWith("_v2") ? r.action.substring(0, r.action.length() - 3) : r.action;
        if (action.equals("get_channel_categories")) {
            return categories();
        }
        if (r.account == null) {
            return isChannelAction(action) ? HttpApi.unauthorized() : null;
        }
        synchronized (store) {
            switch (action) {
                case "check_channel_key":
                    return checkKey(r);
                case "create_channel":
                    return create(r);
                case "get_channel_setting":
                case "get_channel_detail":
                case "get_updated_channel_detail":
                case "get_channel_management":
                    return detail(r, action);
                case "set_channel_setting":
                    return setSetting(r);
                case "get_all_pending_subscribers":
                    return allPending(r);
                case "get_updated_channel_details":
                    return updatedDetails(r);
                case "get_channel_statistics":
                case "get_channel_review":
                    return statistics(r, action.equals("get_channel_review"));
                case "rate_channel":
                    return rate(r);
                case "get_blocked_user":
                    return blocked(r);
                case "update_blocked_user":
                    return updateBlocked(r);
                case "change_admin":
                    return changeAdmin(r);
                case "transfer_ownership":
                    return transfer(r);
                case "delete_channel":
                    return delete(r);
                case "get_all_my_channels":
                    return myChannels(r);
                case "get_pending_subcribers":
                case "get_subscribers":
                case "search_subscribers":
                    return subscribers(r, action);
                case "get_managed_channel":
                    return managed(r);
                case "process_subcription_requests":
                    return processRequests(r);
                case "subcribe_channel":
                    return subscribe(r);
                case "unsubcribe_channel":
                    return unsubscribe(r);
                case "recommend_channels":
                    return recommend(r);
                case "search_channels":
                case "get_newest_channels":
                case "get_channels":
                    return listing(r, action);
                case "flag_message":
                case "flag_channel":
                    return flag(r, action.equals("flag_message"));
                case "set_message_flag_approval":
                case "set_channel_flag_approval":
                    return flagApproval(r);
                case "get_flagged_message":
                    return flaggedMessages(r);
                case "get_flag_request0r":
                    return flagRequesters(r);
                default:
                    return null;
            }
        }
    }

    private static boolean isChannelAction(String action) {
        return action.contains("channel") || action.contains("subscri") || action.contains("subcri") || action.contains("flag")
                || action.equals("change_admin") || action.equals("transfer_ownership") || action.equals("get_blocked_user")
                || action.equals("update_blocked_user");
    }

    // ---------------------------------------------------------------- lookups and JSON

    /** The channel named by channelId, channel.channelId or channelKey; null when unknown. */
    private Store.Channel find(HttpApi.Request r) {
        JsonNode id = r.body.get("channelId");
        if (id == null || id.isNull()) {
            id = r.body.path("channel").get("channelId");
        }
        if (id == null || id.isNull()) {
            id = r.body.path("review").get("channelId");
        }
        if (id != null && !id.isNull()) {
            return store.channels.get(id.asInt());
        }
        String key = r.text("channelKey");
        return key == null ? null : store.channelByKey(key);
    }

    private ObjectNode missing(HttpApi.Request r) {
        JsonNode id = r.body.get("channelId");
        if (id == null || id.isNull()) {
            id = r.body.path("channel").get("channelId");
        }
        if (id != null && deleted.contains(id.asInt())) {
            return HttpApi.error("11", "This channel has been deleted.");
        }
        return HttpApi.error("2", "Unknown channel.");
    }

    private static boolean manages(Store.Channel channel, String jid) {
        String role = channel.roleOf(jid);
        return "owner".equals(role) || "admin".equals(role);
    }

    private ObjectNode channelJson(Store.Channel c, String viewer, boolean full) {
        ObjectNode n = Json.MAPPER.createObjectNode();
        n.put("channelId", c.id);
        n.put("channelKey", c.key);
        n.put("name", c.name);
        n.put("imageUrl", c.imageUrl);
        n.put("rate", c.rate());
        n.put("numberOfSubscribers", c.subscriberCount());
        n.put("official", c.official);
        n.put("updateAt", HttpApi.date(c.updateAt));
        String role = c.roleOf(viewer);
        if (role != null && !role.equals("blocked")) {
            n.put("role", role);
        } else if (c.pending.containsKey(viewer)) {
            n.put("role", "subscriber");
            n.put("status", "p");
        }
        if (!full) {
            return n;
        }
        n.put("desc", c.desc);
        n.put("shortDesc", c.shortDesc);
        n.put("coverImageUrl", c.coverImageUrl);
        n.put("channelType", c.channelType);
        n.put("communication", c.communication);
        n.put("needApproval", c.needApproval);
        n.put("searchable", c.searchable);
        n.put("location", c.location);
        n.put("phoneNo", c.phoneNo);
        if (manages(c, viewer)) {
            n.put("numOfPendingSubscribers", c.pending.size());
        }
        ArrayNode categories = n.putArray("categories");
        for (String category : c.categories) {
            categories.add(category);
        }
        ArrayNode management = n.putArray("management");
        for (Map.Entry<String, String> member : c.members.entrySet()) {
            if (member.getValue().equals("owner") || member.getValue().equals("admin")) {
                management.add(user(member.getKey(), member.getValue()));
            }
        }
        ObjectNode posts = n.putObject("recentPosts");
        ArrayNode messages = posts.putArray("messages");
        for (String post : c.recentPosts) {
            messages.add(post);
        }
        ArrayNode images = posts.putArray("sharedImages");
        for (String image : c.sharedImages) {
            images.add(image);
        }
        return n;
    }

    private ObjectNode user(String jid, String role) {
        ObjectNode n = Json.MAPPER.createObjectNode();
        n.put("jid", jid);
        n.put("name", name(jid));
        n.put("role", role);
        return n;
    }

    private String name(String jid) {
        Store.Account account = store.account(jid);
        return account == null || account.name == null ? Store.node(jid) : account.name;
    }

    private ObjectNode statisticsJson(Store.Channel c) {
        ObjectNode n = Json.MAPPER.createObjectNode();
        n.put("numberOfSubscribers", c.subscriberCount());
        n.put("rate", c.rate());
        ArrayNode counts = n.putArray("rateCounts");
        for (int star = 1; star <= 5; star++) {
            int count = 0;
            for (Store.Review review : c.reviews.values()) {
                if (Math.round(review.rate) == star) {
                    count++;
                }
            }
            counts.add(count);
        }
        return n;
    }

    private static int pageCount(int size) {
        return Math.max(1, (size + PAGE_SIZE - 1) / PAGE_SIZE);
    }

    private static <T> List<T> page(List<T> list, int page) {
        int from = Math.max(0, (Math.max(page, 1) - 1) * PAGE_SIZE);
        if (from >= list.size()) {
            return new ArrayList<T>();
        }
        return list.subList(from, Math.min(list.size(), from + PAGE_SIZE));
    }

    private static void paging(ObjectNode reply, int page, int size) {
        reply.putObject("paging").put("page", Math.max(page, 1)).put("pageCount", pageCount(size));
    }

    // ---------------------------------------------------------------- notices (handed to the XMPP side)

    private String notice(Store.Channel c, String type, String to, String inner) {
        return "<message type=\"" + type + "\" id=\"CH_" + store.ids.incrementAndGet() + "\" from=\"" + c.jid() + "\" to=\""
                + HttpApi.esc(to) + "\"><channel xmlns=\"" + Store.NS_CHAT + "\"><id>" + c.id + "</id>" + inner + "</channel></message>";
    }

    private void toManagers(Store.Channel c, String type, String inner) {
        for (Map.Entry<String, String> member : c.members.entrySet()) {
            if (member.getValue().equals("owner") || member.getValue().equals("admin")) {
                store.deliver(member.getKey(), notice(c, type, member.getKey(), inner));
            }
        }
    }

    private void roleChange(Store.Channel c, String jid, String newRole, String oldRole) {
        String inner = "<affiliation jid=\"" + HttpApi.esc(jid) + "\" name=\"" + HttpApi.esc(name(jid)) + "\" new=\"" + newRole
                + "\" old=\"" + oldRole + "\"/>";
        for (String member : c.members.keySet()) {
            if (!"blocked".equals(c.members.get(member))) {
                store.deliver(member, notice(c, "channel_management", member, inner));
            }
        }
    }

    // ---------------------------------------------------------------- actions

    private ObjectNode categories() throws Exception {
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("categories");
        File file = new File(HttpFiles.seedDir(), "channel_categories.json");
        for (JsonNode category : Json.MAPPER.readTree(file)) {
            list.add(category);
        }
        return reply;
    }

    private ObjectNode checkKey(HttpApi.Request r) {
        String key = r.text("channelKey");
        ObjectNode reply = HttpApi.ok();
        boolean valid = key != null && key.matches("[A-Za-z0-9_.-]{3,}");
        reply.put("channelKeyStatus", !valid ? "invalid" : store.channelByKey(key) == null ? "available" : "used");
        return reply;
    }

    private ObjectNode create(HttpApi.Request r) {
        JsonNode in = r.body.get("channel");
        String key = in == null ? null : in.path("channelKey").asText(null);
        if (key == null || Store.node(key).isEmpty() || in.path("name").asText("").trim().isEmpty()) {
            return HttpApi.error("2", "A channel needs a key and a name.");
        }
        key = Store.node(key).toLowerCase(Locale.ROOT);
        if (store.channelByKey(key) != null) {
            return HttpApi.error("2", "The channel key " + key + " is already used.");
        }
        Store.Channel c = new Store.Channel();
        c.id = store.ids.incrementAndGet();
        c.key = key;
        apply(c, in);
        c.members.put(r.jid(), "owner");
        store.channels.put(c.id, c);
        ObjectNode reply = HttpApi.ok();
        reply.put("channelId", c.id);
        return reply;
    }

    /** Copies the fields present in a channel object of a request. */
    private void apply(Store.Channel c, JsonNode in) {
        c.name = text(in, "name", c.name);
        c.desc = text(in, "desc", c.desc);
        c.shortDesc = text(in, "shortDesc", c.shortDesc);
        c.imageUrl = text(in, "imageUrl", c.imageUrl);
        c.coverImageUrl = text(in, "coverImageUrl", c.coverImageUrl);
        c.location = text(in, "location", c.location);
        c.phoneNo = text(in, "phoneNo", c.phoneNo);
        c.channelType = text(in, "channelType", c.channelType);
        c.communication = text(in, "communication", c.communication);
        if (in.hasNonNull("needApproval")) {
            c.needApproval = in.get("needApproval").asBoolean();
        }
        if (in.hasNonNull("searchable")) {
            c.searchable = in.get("searchable").asBoolean();
        }
        if (in.hasNonNull("categories")) {
            c.categories.clear();
            for (JsonNode category : in.get("categories")) {
                c.categories.add(category.asText());
            }
        }
        c.updateAt = new Date();
    }

    private static String text(JsonNode in, String name, String old) {
        JsonNode node = in.get(name);
        return node == null || node.isNull() ? old : node.asText();
    }

    private ObjectNode detail(HttpApi.Request r, String action) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if ("blocked".equals(c.roleOf(r.jid()))) {
            return HttpApi.error("10", "You are blocked from this channel.");
        }
        if (action.equals("get_channel_setting") && !manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins see the channel settings.");
        }
        ObjectNode reply = HttpApi.ok();
        Date known = HttpApi.parseDate(r.text("latestUpdateAt"));
        if (action.equals("get_updated_channel_detail") && known != null && c.updateAt.getTime() / 1000 <= known.getTime() / 1000) {
            return reply; // unchanged since the app's copy
        }
        reply.set("channel", channelJson(c, r.jid(), true));
        return reply;
    }

    private ObjectNode setSetting(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins change the channel settings.");
        }
        apply(c, r.body.get("channel"));
        return HttpApi.ok();
    }

    private ObjectNode allPending(HttpApi.Request r) {
        Set<Integer> ids = new HashSet<Integer>();
        for (JsonNode id : HttpApi.iterable(r.body.get("channelIDs"))) {
            ids.add(id.asInt());
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("pendingSubscribers");
        for (Store.Channel c : store.channels.values()) {
            if ((ids.isEmpty() || ids.contains(c.id)) && manages(c, r.jid())) {
                for (Map.Entry<String, Date> p : c.pending.entrySet()) {
                    list.add(subscriber(c, p.getKey(), p.getValue(), false));
                }
            }
        }
        return reply;
    }

    private ObjectNode subscriber(Store.Channel c, String jid, Date at, boolean approved) {
        ObjectNode n = Json.MAPPER.createObjectNode();
        n.put("jid", jid);
        n.put("name", name(jid));
        n.put("approved", approved);
        n.put("channelId", c.id);
        n.put("subscribeAt", HttpApi.date(at));
        String role = c.roleOf(jid);
        n.put("role", role == null ? "subscriber" : role);
        return n;
    }

    private ObjectNode updatedDetails(HttpApi.Request r) {
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("channels");
        List<JsonNode> ids = new ArrayList<JsonNode>();
        for (JsonNode id : HttpApi.iterable(r.body.get("channelIDs"))) {
            ids.add(id);
        }
        List<JsonNode> dates = new ArrayList<JsonNode>();
        for (JsonNode date : HttpApi.iterable(r.body.get("latestUpdates"))) {
            dates.add(date);
        }
        for (int i = 0; i < ids.size(); i++) {
            Store.Channel c = store.channels.get(ids.get(i).asInt());
            Date known = i < dates.size() ? HttpApi.parseDate(dates.get(i).asText(null)) : null;
            if (c != null && (known == null || c.updateAt.getTime() / 1000 > known.getTime() / 1000)) {
                list.add(channelJson(c, r.jid(), false));
            }
        }
        return reply;
    }

    private ObjectNode statistics(HttpApi.Request r, boolean reviews) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        ObjectNode reply = HttpApi.ok();
        reply.set("statistics", statisticsJson(c));
        if (reviews) {
            int page = r.body.path("page").asInt(1);
            List<Store.Review> all = new ArrayList<Store.Review>(c.reviews.values());
            Collections.reverse(all);
            ArrayNode list = reply.putArray("reviews");
            for (Store.Review review : page(all, page)) {
                list.addObject().put("channelId", c.id).put("jid", review.jid).put("name", name(review.jid))
                        .put("rate", review.rate).put("summary", review.summary).put("comment", review.comment)
                        .put("createAt", HttpApi.date(review.createAt));
            }
            paging(reply, page, all.size());
        }
        return reply;
    }

    private ObjectNode rate(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        JsonNode in = r.body.get("review");
        float rate = (float) in.path("rate").asDouble(0);
        if (rate < 1 || rate > 5) {
            return HttpApi.error("2", "A rating is from 1 to 5.");
        }
        Store.Review review = new Store.Review();
        review.jid = r.jid();
        review.rate = rate;
        review.summary = in.path("summary").asText(null);
        review.comment = in.path("comment").asText(null);
        c.reviews.remove(r.jid());
        c.reviews.put(r.jid(), review);
        c.updateAt = new Date();
        ObjectNode reply = HttpApi.ok();
        reply.set("statistics", statisticsJson(c));
        return reply;
    }

    private ObjectNode blocked(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins see blocked users.");
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("blockedUsers");
        for (Map.Entry<String, String> member : c.members.entrySet()) {
            if (member.getValue().equals("blocked")) {
                list.add(user(member.getKey(), "blocked"));
            }
        }
        return reply;
    }

    /** blockedUsers [{jid, action add|del}]: add blocks (and drops the user's subscription), del unblocks. */
    private ObjectNode updateBlocked(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins block users.");
        }
        for (JsonNode item : HttpApi.iterable(r.body.get("blockedUsers"))) {
            String jid = Store.userJid(item.path("jid").asText());
            String role = c.roleOf(jid);
            if ("owner".equals(role)) {
                return HttpApi.error("2", "The owner can't be blocked.");
            }
            if ("del".equals(item.path("action").asText())) {
                if ("blocked".equals(role)) {
                    c.members.remove(jid);
                }
            } else {
                c.pending.remove(jid);
                c.members.put(jid, "blocked");
                store.deliver(jid, notice(c, "channel_management", jid, "<affiliation jid=\"" + HttpApi.esc(jid) + "\" name=\""
                        + HttpApi.esc(name(jid)) + "\" new=\"blocked\" old=\"" + (role == null ? "none" : role) + "\"/>"));
            }
        }
        c.updateAt = new Date();
        return HttpApi.ok();
    }

    /** channel.management [{jid, action add|del, role admin}]: the owner grants or revokes admins. */
    private ObjectNode changeAdmin(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!"owner".equals(c.roleOf(r.jid()))) {
            return HttpApi.error("10", "Only the owner changes admins.");
        }
        for (JsonNode item : HttpApi.iterable(r.body.path("channel").get("management"))) {
            String jid = Store.userJid(item.path("jid").asText());
            String role = c.roleOf(jid);
            if ("del".equals(item.path("action").asText())) {
                if ("admin".equals(role)) {
                    c.members.put(jid, "subscriber");
                    roleChange(c, jid, "subscriber", "admin");
                }
            } else if (role == null || role.equals("subscriber")) {
                if (store.account(jid) == null) {
                    return HttpApi.error("2", "Unknown user " + jid + ".");
                }
                c.members.put(jid, "admin");
                roleChange(c, jid, "admin", role == null ? "none" : role);
            }
        }
        c.updateAt = new Date();
        return HttpApi.ok();
    }

    /** channel.management: the new owner with action add, the old owner (the caller) with action del. */
    private ObjectNode transfer(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!"owner".equals(c.roleOf(r.jid()))) {
            return HttpApi.error("10", "Only the owner transfers the channel.");
        }
        String to = null;
        for (JsonNode item : HttpApi.iterable(r.body.path("channel").get("management"))) {
            if ("add".equals(item.path("action").asText())) {
                to = Store.userJid(item.path("jid").asText());
            }
        }
        if (to == null || store.account(to) == null || to.equals(r.jid()) || "blocked".equals(c.roleOf(to))) {
            return HttpApi.error("2", "The new owner is not valid.");
        }
        String old = c.roleOf(to);
        c.members.put(to, "owner");
        c.members.put(r.jid(), "admin");
        roleChange(c, to, "owner", old == null ? "none" : old);
        roleChange(c, r.jid(), "admin", "owner");
        c.updateAt = new Date();
        return HttpApi.ok();
    }

    private ObjectNode delete(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!"owner".equals(c.roleOf(r.jid()))) {
            return HttpApi.error("10", "Only the owner deletes the channel.");
        }
        deleteChannel(c, Store.node(r.jid()), r.text("reason"));
        return HttpApi.ok();
    }

    private void deleteChannel(Store.Channel c, String by, String reason) {
        store.channels.remove(c.id);
        deleted.add(c.id);
        String inner = "<deleted by=\"" + HttpApi.esc(by) + "\" reason=\"" + HttpApi.esc(reason == null ? "" : reason) + "\"/>";
        for (Map.Entry<String, String> member : c.members.entrySet()) {
            if (!member.getValue().equals("blocked")) {
                store.deliver(member.getKey(), notice(c, "channel_deletion", member.getKey(), inner));
            }
        }
    }

    private ObjectNode myChannels(HttpApi.Request r) {
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("channels");
        for (Store.Channel c : store.channels.values()) {
            String role = c.roleOf(r.jid());
            if ((role != null && !role.equals("blocked")) || c.pending.containsKey(r.jid())) {
                list.add(channelJson(c, r.jid(), true));
            }
        }
        return reply;
    }

    private ObjectNode subscribers(HttpApi.Request r, String action) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins see the subscribers.");
        }
        boolean pending = action.equals("get_pending_subcribers");
        String keyword = r.body.path("criteria").path("keyword").asText("").toLowerCase(Locale.ROOT);
        int page = action.equals("search_subscribers") ? r.body.path("criteria").path("page").asInt(1) : r.body.path("page").asInt(1);
        List<ObjectNode> all = new ArrayList<ObjectNode>();
        if (pending) {
            for (Map.Entry<String, Date> p : c.pending.entrySet()) {
                all.add(subscriber(c, p.getKey(), p.getValue(), false));
            }
        } else {
            for (Map.Entry<String, String> member : c.members.entrySet()) {
                String jid = member.getKey();
                if (!member.getValue().equals("blocked") && (keyword.isEmpty() || jid.toLowerCase(Locale.ROOT).contains(keyword)
                        || name(jid).toLowerCase(Locale.ROOT).contains(keyword))) {
                    all.add(subscriber(c, jid, null, true));
                }
            }
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray(pending ? "pendingSubscribers" : "subscribers");
        for (ObjectNode item : page(all, page)) {
            list.add(item);
        }
        paging(reply, page, all.size());
        return reply;
    }

    /** The channels that a user (given as user id) owns or administers. */
    private ObjectNode managed(HttpApi.Request r) {
        String jid = Store.userJid(r.text("jid") == null ? r.jid() : r.text("jid"));
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("channels");
        for (Store.Channel c : store.channels.values()) {
            if (manages(c, jid)) {
                list.add(channelJson(c, r.jid(), false));
            }
        }
        return reply;
    }

    /** subscribers [{jid, approved}]: each pending request is approved or rejected, and its sender told so. */
    private ObjectNode processRequests(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins answer requests.");
        }
        boolean missingOne = false;
        for (JsonNode item : HttpApi.iterable(r.body.get("subscribers"))) {
            String jid = Store.userJid(item.path("jid").asText());
            if (c.pending.remove(jid) == null) {
                missingOne = true;
                continue;
            }
            boolean approved = item.path("approved").asBoolean();
            if (approved) {
                c.members.put(jid, "subscriber");
            }
            store.deliver(jid, notice(c, "normal", jid, "<subscription status=\"" + (approved ? "approved" : "rejected") + "\"/>"));
        }
        c.updateAt = new Date();
        return missingOne ? HttpApi.error("25", "The user is no longer in the pending list.") : HttpApi.ok();
    }

    private ObjectNode subscribe(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        String jid = r.jid();
        String role = c.roleOf(jid);
        if ("blocked".equals(role)) {
            return HttpApi.error("10", "You are blocked from this channel.");
        }
        if (role != null) {
            return HttpApi.error("15", "You already subscribe to this channel.");
        }
        String status;
        if (c.needApproval) {
            status = "pending";
            if (!c.pending.containsKey(jid)) {
                Date now = new Date();
                c.pending.put(jid, now);
                toManagers(c, "subscription_request", "<subscriptionRequests><request from=\"" + HttpApi.esc(jid) + "\" name=\""
                        + HttpApi.esc(name(jid)) + "\" subscriptionDate=\"" + HttpApi.utc(now) + "\"/></subscriptionRequests>");
            }
        } else {
            status = "subscribed";
            c.members.put(jid, "subscriber");
        }
        c.updateAt = new Date();
        ObjectNode reply = HttpApi.ok();
        reply.put("subscriptionStatus", status);
        reply.set("statistics", statisticsJson(c));
        reply.set("channel", channelJson(c, jid, false));
        return reply;
    }

    private ObjectNode unsubscribe(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        String jid = r.jid();
        String role = c.roleOf(jid);
        if ("owner".equals(role)) {
            return HttpApi.error("2", "The owner can't unsubscribe; transfer or delete the channel.");
        }
        if (c.pending.remove(jid) != null) {
            toManagers(c, "subscription_request", "<unsubscriptionRequests><request from=\"" + HttpApi.esc(jid) + "\" name=\""
                    + HttpApi.esc(name(jid)) + "\" subscriptionDate=\"" + HttpApi.utc(new Date()) + "\"/></unsubscriptionRequests>");
        } else if ("subscriber".equals(role) || "admin".equals(role)) {
            c.members.remove(jid);
        } else {
            return HttpApi.error("2", "You don't subscribe to this channel.");
        }
        c.updateAt = new Date();
        ObjectNode reply = HttpApi.ok();
        reply.put("subscriptionStatus", "unsubscribed");
        reply.set("statistics", statisticsJson(c));
        return reply;
    }

    /** Each recommended user (or every other member of a recommended group) gets a channel_recommendation. */
    private ObjectNode recommend(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        String messageId = Store.node(r.jid()) + "_REC_" + store.ids.incrementAndGet();
        String inner = "<channel xmlns=\"" + Store.NS_CHAT + "\"><id>" + c.id + "</id><name>" + HttpApi.esc(c.name) + "</name><channelKey>"
                + HttpApi.esc(c.key) + "</channelKey><imageUrl>" + HttpApi.esc(c.imageUrl) + "</imageUrl></channel>";
        Set<String> recipients = new HashSet<String>();
        for (JsonNode to : HttpApi.iterable(r.body.get("recommendTo"))) {
            String jid = Store.bare(to.asText());
            if (jid.endsWith("@" + Store.GROUP_DOMAIN)) {
                Store.Group group = store.groups.get(Store.node(jid));
                if (group != null) {
                    recipients.addAll(group.members.keySet());
                }
            } else {
                recipients.add(Store.userJid(jid));
            }
        }
        recipients.remove(r.jid());
        if (recipients.isEmpty()) {
            return HttpApi.error("2", "Nobody to recommend the channel to.");
        }
        for (String to : recipients) {
            store.deliver(to, "<message type=\"channel_recommendation\" id=\"" + HttpApi.esc(messageId) + "\" from=\"" + HttpApi.esc(r.jid())
                    + "\" to=\"" + HttpApi.esc(to) + "\">" + inner + "</message>");
        }
        ObjectNode reply = HttpApi.ok();
        reply.put("messageId", messageId);
        return reply;
    }

    /** Lists by criteria.type: featured, top, category(_item), new, search, mychannel, mysubscription, channelmarket. */
    private ObjectNode listing(HttpApi.Request r, String action) {
        JsonNode criteria = r.body.path("criteria");
        String type = action.equals("search_channels") ? "search" : action.equals("get_newest_channels") ? "new"
                : criteria.path("type").asText("featured");
        String keyword = criteria.path("keyword").asText("").toLowerCase(Locale.ROOT);
        String category = criteria.path("categoryId").asText("");
        int latest = criteria.path("latestChannelId").asInt(0);
        int after = criteria.path("afterChannelId").asInt(0);
        int page = criteria.path("page").asInt(1);
        final String jid = r.jid();
        List<Store.Channel> all = new ArrayList<Store.Channel>();
        for (Store.Channel c : store.channels.values()) {
            String role = c.roleOf(jid);
            boolean listed;
            switch (type) {
                case "mychannel":
                    listed = manages(c, jid);
                    break;
                case "mysubscription":
                    listed = "subscriber".equals(role) || c.pending.containsKey(jid);
                    break;
                case "search":
                    listed = c.searchable && !keyword.isEmpty() && (c.key.contains(keyword)
                            || (c.name != null && c.name.toLowerCase(Locale.ROOT).contains(keyword))
                            || (c.desc != null && c.desc.toLowerCase(Locale.ROOT).contains(keyword)));
                    break;
                case "category":
                case "category_item":
                    listed = c.searchable && (category.isEmpty() || c.categories.contains(category));
                    break;
                case "new":
                    listed = c.searchable && c.id > latest && (after == 0 || c.id < after);
                    break;
                default:
                    listed = c.searchable;
                    break;
            }
            if (listed && !"blocked".equals(role)) {
                all.add(c);
            }
        }
        if (type.equals("new")) {
            Collections.sort(all, new Comparator<Store.Channel>() {
                public int compare(Store.Channel a, Store.Channel b) {
                    return Integer.compare(b.id, a.id);
                }
            });
        } else if (type.equals("top") || type.equals("featured") || type.equals("channelmarket")) {
            final boolean featured = !type.equals("top");
            Collections.sort(all, new Comparator<Store.Channel>() {
                public int compare(Store.Channel a, Store.Channel b) {
                    if (featured && a.official != b.official) {
                        return a.official ? -1 : 1;
                    }
                    int bySubscribers = Integer.compare(b.subscriberCount(), a.subscriberCount());
                    return bySubscribers != 0 ? bySubscribers : Float.compare(b.rate(), a.rate());
                }
            });
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("channels");
        for (Store.Channel c : page(all, page)) {
            list.add(channelJson(c, jid, true));
        }
        paging(reply, page, all.size());
        return reply;
    }

    /** flag_message {channelId, reason, message:{from, id}} or flag_channel {channelId, reason}: managers get a flagNotif. */
    private ObjectNode flag(HttpApi.Request r, boolean message) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        JsonNode reason = r.body.path("reason");
        String code = reason.path("code").asText("0");
        String messageId = message ? r.body.path("message").path("id").asText(null) : null;
        if (message && messageId == null) {
            return HttpApi.error("2", "No message to flag.");
        }
        Store.Flag flag = null;
        for (Store.Flag f : store.flags.values()) {
            if (f.channelId == c.id && f.status == null && (message ? messageId.equals(f.messageId) : f.messageId == null)) {
                flag = f;
            }
        }
        if (flag == null) {
            flag = new Store.Flag();
            flag.id = String.valueOf(store.ids.incrementAndGet());
            flag.channelId = c.id;
            flag.type = message ? "message" : "channel";
            flag.messageId = messageId;
            flag.messageFrom = message ? r.body.path("message").path("from").asText(null) : null;
            store.flags.put(flag.id, flag);
        }
        flag.requesters.put(r.jid(), new String[]{code, reason.path("desc").asText(""), HttpApi.date(new Date())});
        flag.updatedAt = new Date();
        String inner = "<flag requesterName=\"" + HttpApi.esc(name(r.jid())) + "\" id=\"" + flag.id + "\" channelId=\"" + c.id + "\">"
                + (message ? flaggedMessage(c, flag) : "<type>channel</type>")
                + "<reason code=\"" + HttpApi.esc(code) + "\" desc=\"" + HttpApi.esc(reason.path("desc").asText("")) + "\"/></flag>";
        for (Map.Entry<String, String> member : c.members.entrySet()) {
            if ((member.getValue().equals("owner") || member.getValue().equals("admin")) && !member.getKey().equals(r.jid())) {
                store.deliver(member.getKey(), "<presence type=\"flagNotif\" id=\"FLAG_NOTIF_" + store.ids.incrementAndGet() + "\" from=\""
                        + HttpApi.esc(r.jid()) + "\" to=\"" + HttpApi.esc(member.getKey()) + "\">" + inner + "</presence>");
            }
        }
        return HttpApi.ok();
    }

    /** The flagged post as the channel delivered it, or a bare stand-in when it is no longer among the recent posts. */
    private String flaggedMessage(Store.Channel c, Store.Flag flag) {
        for (String post : c.recentPosts) {
            if (post.contains("id=\"" + flag.messageId + "\"")) {
                return "<type>message</type>" + post;
            }
        }
        return "<type>message</type><message id=\"" + HttpApi.esc(flag.messageId) + "\" to=\"" + c.jid() + "\" type=\"groupchat\" from=\""
                + HttpApi.esc(flag.messageFrom == null ? c.jid() : flag.messageFrom) + "\"></message>";
    }

    /** {flagId, approvalStatus}: the owner or an admin decides; requesters get a flagApproval, an approved post or channel goes. */
    private ObjectNode flagApproval(HttpApi.Request r) {
        Store.Flag flag = store.flags.get(r.text("flagId"));
        if (flag == null) {
            return HttpApi.error("2", "Unknown flag.");
        }
        Store.Channel c = store.channels.get(flag.channelId);
        if (c == null) {
            return HttpApi.error("11", "This channel has been deleted.");
        }
        String role = c.roleOf(r.jid());
        if (!manages(c, r.jid())) {
            return HttpApi.error("10", "Only the owner and admins decide on flags.");
        }
        if (flag.status != null) {
            return HttpApi.error("2", "This flag has already been decided.");
        }
        String status = r.text("approvalStatus");
        if (!"APPROVED".equals(status) && !"REJECTED".equals(status)) {
            return HttpApi.error("2", "Unknown approval status.");
        }
        flag.status = status;
        flag.updatedAt = new Date();
        String inner = "<flag id=\"" + flag.id + "\" channelId=\"" + c.id + "\">"
                + ("message".equals(flag.type) ? flaggedMessage(c, flag) : "<type>channel</type>")
                + "<approval by=\"" + HttpApi.esc(r.jid()) + "\" role=\"" + role.toUpperCase(Locale.ROOT) + "\" status=\"" + status
                + "\" at=\"" + HttpApi.utc(new Date()) + "\"/></flag>";
        for (String requester : flag.requesters.keySet()) {
            store.deliver(requester, "<presence type=\"flagApproval\" id=\"FLAG_APPROVAL_" + store.ids.incrementAndGet() + "\" from=\""
                    + HttpApi.esc(r.jid()) + "\" to=\"" + HttpApi.esc(requester) + "\">" + inner + "</presence>");
        }
        if ("APPROVED".equals(status)) {
            if ("message".equals(flag.type)) {
                for (Iterator<String> it = c.recentPosts.iterator(); it.hasNext(); ) {
                    if (it.next().contains("id=\"" + flag.messageId + "\"")) {
                        it.remove();
                    }
                }
            } else {
                deleteChannel(c, Store.node(r.jid()), "flagged");
            }
        }
        return HttpApi.ok();
    }

    /** {channelId, latestUpdate}: the channel's messages whose flags were approved since then. */
    private ObjectNode flaggedMessages(HttpApi.Request r) {
        Store.Channel c = find(r);
        if (c == null) {
            return missing(r);
        }
        String latest = r.text("latestUpdate");
        Date since = null;
        if (latest != null) {
            try {
                java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
                format.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
                since = format.parse(latest);
            } catch (java.text.ParseException e) {
                return HttpApi.error("2", "Bad latestUpdate.");
            }
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("flaggedMessages");
        for (Store.Flag flag : store.flags.values()) {
            if (flag.channelId == c.id && "message".equals(flag.type) && "APPROVED".equals(flag.status)
                    && (since == null || flag.updatedAt.getTime() / 1000 > since.getTime() / 1000)) {
                list.addObject().put("id", flag.messageId);
            }
        }
        reply.put("latestUpdateDate", HttpApi.date(new Date()));
        return reply;
    }

    private ObjectNode flagRequesters(HttpApi.Request r) {
        Store.Flag flag = store.flags.get(r.text("flagId"));
        if (flag == null) {
            return HttpApi.error("2", "Unknown flag.");
        }
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("flagRequesters");
        for (Map.Entry<String, String[]> e : flag.requesters.entrySet()) {
            list.addObject().put("jid", e.getKey()).put("name", name(e.getKey())).put("reasonCode", e.getValue()[0])
                    .put("reason", e.getValue()[1]).put("createAt", e.getValue()[2]);
        }
        return reply;
    }
}
