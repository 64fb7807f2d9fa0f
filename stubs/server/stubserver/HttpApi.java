/* Stand-in for the maker's servers: the action servlet of its HTTP API (registration and core services). */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NodeList;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;
import javax.xml.parsers.DocumentBuilderFactory;

/**
 * One servlet that dispatches on the action query parameter (server_action = "/app/service?action=").
 * Registration actions take gzipped XML and answer <output><status>N</status>…</output>; the others take
 * JSON with the did/aid headers and answer the {statusCode, statusMessage, …} envelope.
 */
public class HttpApi {
    public static final String BASE = "http://127.0.0.1:" + StubServer.HTTP_PORT + "/plugins";

    final Store store;
    final HttpChannels channels;
    final HttpFiles files;
    private final SecureRandom random = new SecureRandom();

    /** A sign-up waiting for its PIN, by signUpToken. */
    static class Signup {
        String token, msisdn, deviceId, deviceToken, pin;
    }

    private final Map<String, Signup> signups = new LinkedHashMap<String, Signup>();
    /** The last PIN made for each msisdn ("+62811…"); printed too, since SMS is a device path. */
    private final Map<String, String> pins = new LinkedHashMap<String, String>();
    /** Wrong PINs a number may enter; the last one blocks the number's sign-ups for BLOCK_MS ("maximum PIN" reply). */
    static final int MAX_WRONG_PINS = 3;
    static final long BLOCK_MS = 10 * 60 * 1000;
    private final Map<String, Integer> wrongPins = new LinkedHashMap<String, Integer>();
    private final Map<String, Long> blockedUntil = new LinkedHashMap<String, Long>();
    /** Message id to the users that reported it read, for the read count. */
    private final Map<String, Set<String>> readers = new LinkedHashMap<String, Set<String>>();

    HttpApi(Store store) {
        this.store = store;
        this.channels = new HttpChannels(this);
        this.files = new HttpFiles(this);
    }

    /** The PIN the server made last for a number, in the form the server keeps it ("+62811…"), or null. */
    public synchronized String pinFor(String msisdn) {
        String pin = pins.get(msisdn);
        if (pin == null) {
            pin = pins.get("+" + msisdn.replaceAll("\\D", ""));
        }
        return pin;
    }

    /** The PIN of the newest sign-up, or null before any. */
    public synchronized String lastPin() {
        String pin = null;
        for (String p : pins.values()) {
            pin = p;
        }
        return pin;
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
        String action = query.get("action");
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        try {
            if (action == null) {
                StubServer.send(exchange, 404, "text/plain", "no action".getBytes(StandardCharsets.UTF_8));
                return;
            }
            switch (action) {
                case "signup_init":
                case "signup_generatepin":
                case "signup_verifypin2":
                case "set_name":
                case "find_friends":
                    xml(exchange, action, parseXml(gunzip(body)));
                    return;
                default:
                    break;
            }
            Request request = new Request(exchange, action, query, body);
            if (files.handle(request)) {
                return;
            }
            ObjectNode reply = json(request);
            if (reply == null) {
                reply = channels.handle(request);
            }
            if (reply == null) {
                reply = error("2", "Unknown action " + action);
            }
            sendJson(exchange, reply);
        } catch (Exception e) {
            e.printStackTrace();
            sendJson(exchange, error("1", "Server error: " + e));
        }
    }

    /** One JSON call: the action, its query parameters, its body (null for GET or empty) and its user. */
    class Request {
        final HttpExchange exchange;
        final String action;
        final Map<String, String> query;
        final JsonNode body;
        final byte[] raw;
        final Store.Account account;

        Request(HttpExchange exchange, String action, Map<String, String> query, byte[] raw) throws IOException {
            this.exchange = exchange;
            this.action = action;
            this.query = query;
            this.raw = raw;
            String text = new String(raw, StandardCharsets.UTF_8).trim();
            this.body = text.startsWith("{") ? Json.MAPPER.readTree(text) : Json.MAPPER.createObjectNode();
            this.account = user(exchange.getRequestHeaders().getFirst("aid"), exchange.getRequestHeaders().getFirst("did"));
        }

        String text(String name) {
            JsonNode node = body.get(name);
            return node == null || node.isNull() ? null : node.asText();
        }

        String jid() {
            return account.jid();
        }
    }

    /** The account that the app id (aid header) belongs to, else the one last verified on the device (did). */
    Store.Account user(String aid, String did) {
        synchronized (store) {
            Store.Account byDevice = null;
            for (Store.Account account : store.accounts.values()) {
                if (aid != null && aid.equals(account.appId)) {
                    return account;
                }
                if (did != null && did.equals(account.deviceId)) {
                    byDevice = account;
                }
            }
            return byDevice;
        }
    }

    // ---------------------------------------------------------------- registration (gzipped XML)

    private void xml(HttpExchange exchange, String action, Document in) throws Exception {
        StringBuilder out = new StringBuilder();
        String status;
        synchronized (this) {
            switch (action) {
                case "signup_init":
                case "signup_generatepin":
                    status = signUp(in, action.equals("signup_generatepin"), out);
                    break;
                case "signup_verifypin2":
                    status = verifyPin(in, out);
                    break;
                case "set_name":
                    status = setName(in, out);
                    break;
                default:
                    status = findFriends(in, out);
                    break;
            }
        }
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><output><status>" + status + "</status>" + out + "</output>";
        StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** signup_init and signup_generatepin: a known number needs the user's confirmation first (status 5). */
    private String signUp(Document in, boolean confirmed, StringBuilder out) {
        String msisdn = msisdn(text(in, "countryCode"), text(in, "msisdn"));
        if (msisdn == null) {
            message(out, "Invalid number", "The mobile number is not valid.");
            return "1";
        }
        Long blocked = blockedUntil.get(msisdn);
        if (blocked != null && blocked > System.currentTimeMillis()) {
            maximumPin(out);
            return "1";
        }
        if (!confirmed && store.account(msisdn) != null) {
            message(out, "Number registered", "The number " + msisdn + " is already registered. A PIN will be sent to it.");
            return "5";
        }
        Signup signup = new Signup();
        signup.token = UUID.randomUUID().toString().replace("-", "");
        signup.msisdn = msisdn;
        signup.deviceId = text(in, "deviceID");
        signup.deviceToken = text(in, "deviceToken");
        signup.pin = String.format("%04d", random.nextInt(10000));
        signups.put(signup.token, signup);
        pins.remove(msisdn); // the newest sign-up last, for lastPin()
        pins.put(msisdn, signup.pin);
        System.out.println("stub server: PIN for " + msisdn + " is " + signup.pin);
        out.append("<msisdn>").append(esc(msisdn)).append("</msisdn><signUpToken>").append(signup.token).append("</signUpToken>");
        return "0";
    }

    /** signup_verifypin2: the right PIN makes (or renews) the XMPP account; its password goes back encrypted (A2). */
    private String verifyPin(Document in, StringBuilder out) throws Exception {
        Signup signup = signups.get(text(in, "signUpToken"));
        if (signup == null) {
            message(out, "Session expired", "Please request a new PIN.");
            return "14";
        }
        if (!signup.pin.equals(text(in, "pin"))) {
            int wrong = wrongPins.merge(signup.msisdn, 1, Integer::sum);
            if (wrong >= MAX_WRONG_PINS) {
                wrongPins.remove(signup.msisdn);
                blockedUntil.put(signup.msisdn, System.currentTimeMillis() + BLOCK_MS);
                signups.values().removeIf(s -> s.msisdn.equals(signup.msisdn));
                maximumPin(out);
                return "1";
            }
            message(out, "Wrong PIN", "The PIN you entered is not valid.");
            return "1";
        }
        wrongPins.remove(signup.msisdn);
        signups.remove(signup.token);
        String password = UUID.randomUUID().toString().replace("-", "").substring(0, 16);
        Store.Account account;
        boolean exists;
        synchronized (store) {
            account = store.account(signup.msisdn);
            exists = account != null;
            if (!exists) {
                account = new Store.Account();
                account.username = signup.msisdn;
                store.accounts.put(account.username, account);
            } else {
                account.oldPasswords.add(account.password);
            }
            account.password = password;
            account.deviceId = signup.deviceId;
            account.appId = text(in, "appID");
            account.deviceToken = text(in, "deviceToken");
            account.appVersion = text(in, "appVersion");
            account.osVersion = text(in, "osVersion");
        }
        out.append("<username>").append(esc(account.username)).append("</username>");
        out.append("<msisdnStatus>").append(exists ? "exist" : "new").append("</msisdnStatus>");
        if (exists && account.name != null) {
            out.append("<name>").append(esc(account.name)).append("</name>");
        }
        out.append("<encryptedPassword>").append(encrypt(signup.token, password)).append("</encryptedPassword>");
        synchronized (store) {
            List<Store.Archived> archive = store.archives.get(account.jid());
            if (exists && archive != null && !archive.isEmpty()) {
                out.append("<messageArchived>").append(archive.size()).append("</messageArchived><messageArchivedTimestamp>")
                        .append(utc(archive.get(archive.size() - 1).timestamp)).append("</messageArchivedTimestamp>");
            }
        }
        return "0";
    }

    private String setName(Document in, StringBuilder out) {
        String jid = text(in, "jid");
        String name = text(in, "name");
        synchronized (store) {
            Store.Account account = jid == null ? null : store.account(jid);
            if (account == null || name == null || name.trim().isEmpty()) {
                message(out, "Name not saved", account == null ? "Unknown user." : "The name is empty.");
                return "1";
            }
            account.name = name.trim();
        }
        return "0";
    }

    /** find_friends: each listed number that has an account comes back with its JID node and status text; an unknown
     * device (no account for its appID/deviceID) gets status 1. */
    private String findFriends(Document in, StringBuilder out) {
        Store.Account me = user(text(in, "appID"), text(in, "deviceID"));
        if (me == null) {
            message(out, "Unknown device", "Please verify your number again.");
            return "1";
        }
        NodeList contacts = in.getElementsByTagName("contact");
        out.append("<contactList>");
        synchronized (store) {
            for (int i = 0; i < contacts.getLength(); i++) {
                Element contact = (Element) contacts.item(i);
                Store.Account account = findNumber(contact.getAttribute("msisdn"));
                if (account != null && account != me) {
                    out.append("<contact id=\"").append(esc(contact.getAttribute("id"))).append("\" msisdn=\"")
                            .append(esc(contact.getAttribute("msisdn"))).append("\" jid=\"").append(esc(account.username))
                            .append("\" status=\"").append(esc(account.status == null ? "" : account.status)).append("\"/>");
                }
            }
        }
        out.append("</contactList>");
        return "0";
    }

    /** A phone-book number: "+62811…" exactly; a local "0811…" against the numbers that end the same. */
    private Store.Account findNumber(String number) {
        if (number == null) {
            return null;
        }
        String digits = number.replaceAll("\\D", "");
        if (number.trim().startsWith("+")) {
            return store.account("+" + digits);
        }
        String local = digits.replaceFirst("^0+", "");
        if (local.length() < 6) {
            return null;
        }
        for (Store.Account account : store.accounts.values()) {
            if (account.username.endsWith(local)) {
                return account;
            }
        }
        return null;
    }

    /** "+62" and "0811-234" -> "+62811234"; null when there are too few digits. */
    static String msisdn(String countryCode, String number) {
        if (number == null) {
            return null;
        }
        String cc = countryCode == null ? "" : countryCode.replaceAll("\\D", "");
        String digits = number.replaceAll("\\D", "");
        if (number.trim().startsWith("+") || (!cc.isEmpty() && digits.startsWith(cc) && !digits.startsWith("0"))) {
            return digits.length() < 6 ? null : "+" + digits;
        }
        digits = digits.replaceFirst("^0+", "");
        return digits.length() < 5 ? null : "+" + cc + digits;
    }

    /** Base64(AES-128/CBC/PKCS7(key = MD5(signUpToken), IV = 16 zero bytes)(password)), as the app decrypts it. */
    static String encrypt(String signUpToken, String password) throws Exception {
        byte[] key = MessageDigest.getInstance("MD5").digest(signUpToken.getBytes(StandardCharsets.UTF_8));
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
        cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"), new IvParameterSpec(new byte[16]));
        return Base64.getEncoder().encodeToString(cipher.doFinal(password.getBytes(StandardCharsets.UTF_8)));
    }

    private static void maximumPin(StringBuilder out) {
        message(out, "Too many attempts", "You have reached the maximum PIN attempts for this number. Please register again later.");
    }

    private static void message(StringBuilder out, String title, String body) {
        out.append("<message><title>").append(esc(title)).append("</title><body>").append(esc(body)).append("</body></message>");
    }

    // ---------------------------------------------------------------- core JSON services

    private ObjectNode json(Request r) throws Exception {
        switch (r.action) {
            case "client_config":
                return clientConfig(r);
            case "update_device_token":
                return updateDeviceToken(r);
            case "ack_messages":
                return ackMessages(r);
            case "action_post_read":
                return postRead(r);
            case "action_post_delete":
                return postDelete(r);
            case "remove_message_archive":
                if (r.account == null) {
                    return unauthorized();
                }
                synchronized (store) {
                    store.archives.remove(r.jid());
                }
                return ok();
            case "get_group":
                return getGroups(r);
            case "get_group_info":
                return getGroupInfo(r);
            default:
                return null;
        }
    }

    private ObjectNode clientConfig(Request r) {
        ObjectNode reply = ok();
        ObjectNode config = reply.putObject("config");
        JsonNode info = r.body.get("info");
        if (info != null) {
            for (JsonNode key : info) {
                String value = configValue(key.asText());
                if (value != null) {
                    config.put(key.asText(), value);
                }
            }
        }
        return reply;
    }

    /** The values of the client_config keys (string resources url_download_config, url_latest_config, url_term_conditions). */
    private String configValue(String key) {
        switch (key) {
            case "url_download_config":
                return BASE + "/app/info?type=download";
            case "url_latest_config":
                return BASE + "/app/checkupdate";
            case "url_term_conditions":
                return BASE + "/app/info?type=terms";
            default:
                return null;
        }
    }

    private ObjectNode updateDeviceToken(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        synchronized (store) {
            if (r.text("deviceToken") != null) {
                r.account.deviceToken = r.text("deviceToken");
            }
            if (r.text("appVersion") != null) {
                r.account.appVersion = r.text("appVersion");
            }
            if (r.text("osVersion") != null) {
                r.account.osVersion = r.text("osVersion");
            }
        }
        return ok();
    }

    /** Acks of messages that came by push: the archived copies are marked acked. */
    private ObjectNode ackMessages(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        Set<String> ids = new HashSet<String>();
        for (JsonNode from : iterable(r.body.get("ackedMessages"))) {
            for (JsonNode id : iterable(from.get("messageIDs"))) {
                ids.add(id.path("id").asText());
            }
        }
        markArchive(r.jid(), ids, "acked");
        return ok();
    }

    /** The reader's read reports: each sender gets a read_status presence with the message id and its read count. */
    private ObjectNode postRead(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        String reader = r.jid();
        for (JsonNode from : iterable(r.body.get("readMessages"))) {
            String sender = from.path("from").asText("");
            int slash = sender.indexOf('/');
            if (slash >= 0) {
                sender = sender.substring(slash + 1); // room or channel JID + "/" + sender's user id
            }
            if (sender.isEmpty() || sender.equals(Store.DOMAIN)) {
                continue;
            }
            String to = Store.userJid(sender);
            Set<String> ids = new HashSet<String>();
            for (JsonNode id : iterable(from.get("ids"))) {
                int count;
                synchronized (this) {
                    Set<String> set = readers.get(id.asText());
                    if (set == null) {
                        set = new HashSet<String>();
                        readers.put(id.asText(), set);
                    }
                    set.add(reader);
                    count = set.size();
                }
                ids.add(id.asText());
                store.deliver(to, "<presence type=\"read_status\" id=\"READ_" + store.ids.incrementAndGet() + "\" from=\""
                        + esc(reader) + "\" to=\"" + esc(to) + "\"><read xmlns=\"" + Store.NS_CHAT + "\" id=\""
                        + esc(id.asText()) + "\" count=\"" + count + "\"/></presence>");
            }
            markArchive(reader, ids, "read");
            synchronized (store) {
                for (Store.Archived item : archiveOf(to)) {
                    if (ids.contains(item.id)) {
                        item.recipientStatus.put(Store.node(reader), "read");
                    }
                }
            }
        }
        return ok();
    }

    /** Messages the user deleted leave its archive. */
    private ObjectNode postDelete(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        Set<String> ids = new HashSet<String>();
        for (JsonNode from : iterable(r.body.get("deletedMessages"))) {
            for (JsonNode id : iterable(from.get("messageIDs"))) {
                ids.add(id.path("id").asText());
            }
        }
        synchronized (store) {
            for (Iterator<Store.Archived> it = archiveOf(r.jid()).iterator(); it.hasNext(); ) {
                if (ids.contains(it.next().id)) {
                    it.remove();
                }
            }
        }
        return ok();
    }

    private List<Store.Archived> archiveOf(String jid) {
        List<Store.Archived> list = store.archives.get(jid);
        return list == null ? new ArrayList<Store.Archived>() : list;
    }

    private void markArchive(String jid, Set<String> ids, String state) {
        synchronized (store) {
            for (Store.Archived item : archiveOf(jid)) {
                if (ids.contains(item.id)) {
                    item.state = state;
                }
            }
        }
    }

    /** The archive as the recovery reader wants it: a zip whose first file is {messages:[…]}. */
    byte[] archiveZip(Store.Account account) throws IOException {
        ObjectNode root = Json.MAPPER.createObjectNode();
        ArrayNode messages = root.putArray("messages");
        synchronized (store) {
            for (Store.Archived item : archiveOf(account.jid())) {
                ObjectNode m = messages.addObject();
                m.put("stanza", item.stanza);
                m.put("timestamp", utc(item.timestamp));
                m.put("state", item.state);
                ArrayNode status = m.putArray("recipientStatus");
                for (Map.Entry<String, String> e : item.recipientStatus.entrySet()) {
                    status.addObject().put("recipient", e.getKey()).put("status", e.getValue());
                }
            }
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("messages.json"));
            zip.write(Json.MAPPER.writeValueAsBytes(root));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    private ObjectNode getGroups(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        ObjectNode reply = ok();
        ArrayNode list = reply.putArray("myGroups");
        synchronized (store) {
            for (Store.Group group : store.groups.values()) {
                if (group.members.containsKey(r.jid())) {
                    list.addObject().put("groupId", group.roomId).put("groupName", group.name).put("imageUrl", group.url);
                }
            }
        }
        return reply;
    }

    private ObjectNode getGroupInfo(Request r) {
        if (r.account == null) {
            return unauthorized();
        }
        String id = r.query.get("groupId");
        synchronized (store) {
            Store.Group group = id == null ? null : store.groups.get(Store.node(id));
            if (group == null || !group.members.containsKey(r.jid())) {
                return error("2", "Unknown group");
            }
            ObjectNode reply = ok();
            reply.putObject("group").put("groupName", group.name).put("imageUrl", group.url);
            return reply;
        }
    }

    // ---------------------------------------------------------------- helpers

    static ObjectNode ok() {
        ObjectNode node = Json.MAPPER.createObjectNode();
        node.put("statusCode", "0");
        return node;
    }

    static ObjectNode error(String code, String message) {
        ObjectNode node = Json.MAPPER.createObjectNode();
        node.put("statusCode", code);
        node.put("statusMessage", message);
        return node;
    }

    static ObjectNode unauthorized() {
        return error("10", "Unknown user: please register again.");
    }

    static Iterable<JsonNode> iterable(JsonNode node) {
        List<JsonNode> list = new ArrayList<JsonNode>();
        if (node != null && node.isArray()) {
            for (JsonNode item : node) {
                list.add(item);
            }
        }
        return list;
    }

    static void sendJson(HttpExchange exchange, JsonNode reply) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", Json.MAPPER.writeValueAsBytes(reply));
    }

    /** Dates as the app's mapper reads them. */
    static String date(Date date) {
        return date == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(date);
    }

    static Date parseDate(String text) {
        try {
            return text == null ? null : new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(text);
        } catch (Exception e) {
            return null;
        }
    }

    /** yyyyMMdd'T'HH:mm:ss in UTC, the stamp of stanzas and archives. */
    static String utc(Date date) {
        SimpleDateFormat format = new SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        return format.format(date);
    }

    static String esc(String text) {
        if (text == null) {
            return "";
        }
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }

    static Map<String, String> query(String raw) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (raw != null) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    map.put(pair.substring(0, eq), java.net.URLDecoder.decode(pair.substring(eq + 1).replace("+", "%2B"), StandardCharsets.UTF_8));
                }
            }
        }
        return map;
    }

    static byte[] gunzip(byte[] body) throws IOException {
        if (body.length < 2 || (body[0] & 0xff) != 0x1f || (body[1] & 0xff) != 0x8b) {
            return body;
        }
        try (InputStream in = new GZIPInputStream(new ByteArrayInputStream(body))) {
            return StubServer.readAll(in);
        }
    }

    static Document parseXml(byte[] body) throws Exception {
        return DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(new ByteArrayInputStream(body));
    }

    static String text(Document doc, String tag) {
        NodeList list = doc.getElementsByTagName(tag);
        return list.getLength() == 0 ? null : list.item(0).getTextContent().trim();
    }
}
