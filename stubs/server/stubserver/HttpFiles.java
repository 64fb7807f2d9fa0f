/* Stand-in for the maker's servers: stickers, files, archives, promotions and pages of its HTTP API (B4-B7). */
package stubserver;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.node.ArrayNode;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.net.URLConnection;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * Seed data (sticker groups, channel categories, promotions, banners) is read from plain files in the
 * directory named by the setting stub.seed, by default stubs/server/seed under the working directory.
 */
class HttpFiles {
    private final HttpApi api;
    private final Store store;
    /** Uploaded files by token; they are kept in a temporary directory. */
    private final Map<String, Upload> uploads = new LinkedHashMap<String, Upload>();
    /** Coupon tokens handed out with shared promotions, to their promotion id. */
    private final Map<String, Integer> couponTokens = new LinkedHashMap<String, Integer>();
    /** "userId/promoId" to the redemption code and time. */
    private final Map<String, String[]> redemptions = new LinkedHashMap<String, String[]>();
    private final File dir;

    static class Upload {
        String token, name, sender, recipient;
        File file;
    }

    HttpFiles(HttpApi api) {
        this.api = api;
        this.store = api.store;
        try {
            dir = Files.createTempDirectory("stubserver").toFile();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    static File seedDir() {
        return new File(System.getProperty("stub.seed", "stubs/server/seed"));
    }

    /** Answers the actions that reply with bytes or need no user; false for the rest. */
    boolean handle(HttpApi.Request r) throws Exception {
        HttpExchange exchange = r.exchange;
        switch (r.action) {
            case "action_get_sticker_all_group":
                HttpApi.sendJson(exchange, allStickerGroups());
                return true;
            case "action_get_sticker_group_info":
                HttpApi.sendJson(exchange, stickerGroup(r.query.get("groupKey")));
                return true;
            case "action_get_sticker_download_group":
                stickerZip(exchange, r.query.get("groupKey"));
                return true;
            case "action_get_sticker_item":
                stickerItem(exchange, r.query.get("groupKey"), r.query.get("stickerKey"));
                return true;
            case "get_message_archive":
                if (r.account == null) {
                    HttpApi.sendJson(exchange, HttpApi.unauthorized());
                } else {
                    StubServer.send(exchange, 200, "application/octet-stream", api.archiveZip(r.account));
                }
                return true;
            case "action_download_files":
                downloadFiles(r);
                return true;
            case "top25Promo":
            case "newPromo":
            case "hotPromo":
            case "promoDetail":
                HttpApi.sendJson(exchange, promotions(r));
                return true;
            case "couponDetail":
            case "redeem":
                HttpApi.sendJson(exchange, coupon(r));
                return true;
            case "promoPicture":
                String picture = r.query.containsKey("pictureName") ? r.query.get("pictureName") : r.text("pictureName");
                seedFile(exchange, "promotions", picture);
                return true;
            case "getAds":
                HttpApi.sendJson(exchange, ads());
                return true;
            case "getBannerImage":
                bannerZip(exchange, r.query.get("externalAdsId"));
                return true;
            case "sharePromo":
                HttpApi.sendJson(exchange, sharePromo(r));
                return true;
            default:
                return false;
        }
    }

    // ---------------------------------------------------------------- stickers (seed/stickers/<groupKey>/meta.json + images/)

    private File groupDir(String groupKey) {
        if (groupKey == null || !groupKey.matches("[A-Za-z0-9_.-]+")) {
            return null;
        }
        File group = new File(new File(seedDir(), "stickers"), groupKey);
        return new File(group, "meta.json").isFile() ? group : null;
    }

    private ObjectNode allStickerGroups() throws IOException {
        ObjectNode reply = HttpApi.ok();
        ArrayNode list = reply.putArray("stickerGroups");
        File[] groups = new File(seedDir(), "stickers").listFiles();
        if (groups != null) {
            java.util.Arrays.sort(groups);
            for (File group : groups) {
                File meta = new File(group, "meta.json");
                if (meta.isFile()) {
                    list.add(Json.MAPPER.readTree(meta).get("stickerGroup"));
                }
            }
        }
        return reply;
    }

    private ObjectNode stickerGroup(String groupKey) throws IOException {
        File group = groupDir(groupKey);
        if (group == null) {
            return HttpApi.error("13", "Sticker group not found.");
        }
        ObjectNode reply = HttpApi.ok();
        reply.set("stickerGroup", Json.MAPPER.readTree(new File(group, "meta.json")).get("stickerGroup"));
        return reply;
    }

    /** The group as the app unpacks it into files/Stickers/<groupKey>/: meta.json and images/<file>. */
    private void stickerZip(HttpExchange exchange, String groupKey) throws IOException {
        File group = groupDir(groupKey);
        if (group == null) {
            StubServer.send(exchange, 404, "text/plain", "no such sticker group".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            add(zip, "meta.json", new File(group, "meta.json"));
            File[] images = new File(group, "images").listFiles();
            if (images != null) {
                for (File image : images) {
                    add(zip, "images/" + image.getName(), image);
                }
            }
        }
        StubServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    private static void add(ZipOutputStream zip, String name, File file) throws IOException {
        zip.putNextEntry(new ZipEntry(name));
        zip.write(Files.readAllBytes(file.toPath()));
        zip.closeEntry();
    }

    private void stickerItem(HttpExchange exchange, String groupKey, String stickerKey) throws IOException {
        File group = groupDir(groupKey);
        if (group != null && stickerKey != null) {
            for (JsonNode item : Json.MAPPER.readTree(new File(group, "meta.json")).path("imageList")) {
                if (stickerKey.equals(item.path("stickerKey").asText())) {
                    File image = new File(new File(group, "images"), item.path("image").asText());
                    if (image.isFile()) {
                        StubServer.send(exchange, 200, "image/png", Files.readAllBytes(image.toPath()));
                        return;
                    }
                }
            }
        }
        StubServer.send(exchange, 404, "text/plain", "no such sticker".getBytes(StandardCharsets.UTF_8));
    }

    // ---------------------------------------------------------------- files (server_upload, download URLs, restore)

    /** The multipart POST of UploadService: parts metadata, recipient, sender, file. */
    void upload(HttpExchange exchange) throws IOException {
        byte[] body = StubServer.readAll(exchange.getRequestBody());
        // Uploads above the limit (setting stub.maxUpload, bytes; default 16 MB) are refused.
        if (body.length > Long.getLong("stub.maxUpload", 16L << 20)) {
            StubServer.send(exchange, 413, "text/plain", "file too large".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String type = exchange.getRequestHeaders().getFirst("Content-Type");
        int b = type == null ? -1 : type.indexOf("boundary=");
        if (b < 0) {
            StubServer.send(exchange, 400, "text/plain", "multipart only".getBytes(StandardCharsets.UTF_8));
            return;
        }
        byte[] boundary = ("--" + type.substring(b + 9).trim()).getBytes(StandardCharsets.ISO_8859_1);
        Map<String, String> fields = new LinkedHashMap<String, String>();
        String fileName = null;
        byte[] data = null;
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int headersStart = start + boundary.length + 2;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            int next = indexOf(body, boundary, headersStart);
            if (headersEnd < 0 || next < 0) {
                break;
            }
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] content = java.util.Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = attribute(headers, "name");
            if ("file".equals(name)) {
                fileName = attribute(headers, "filename");
                data = content;
            } else if (name != null) {
                fields.put(name, new String(content, StandardCharsets.UTF_8));
            }
            start = next;
        }
        if (data == null || fileName == null) {
            StubServer.send(exchange, 400, "text/plain", "no file part".getBytes(StandardCharsets.UTF_8));
            return;
        }
        Upload upload = new Upload();
        upload.token = UUID.randomUUID().toString().replace("-", "");
        upload.name = new File(fileName).getName();
        upload.sender = fields.get("sender");
        upload.recipient = fields.get("recipient");
        upload.file = new File(dir, upload.token);
        Files.write(upload.file.toPath(), data);
        synchronized (this) {
            uploads.put(upload.token, upload);
        }
        String reply = "<upload><filename>" + HttpApi.esc(upload.name) + "</filename><url>" + HttpApi.esc(url(upload)) + "</url></upload>";
        StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** Download URLs carry a query (the app appends &q=low for thumbnails) made of the token alone, so they need no XML escape. */
    private static String url(Upload upload) {
        return HttpApi.BASE + "/app/download?token=" + upload.token;
    }

    /** GET …/app/download?…&token=T: the uploaded file. */
    void download(HttpExchange exchange) throws IOException {
        String token = HttpApi.query(exchange.getRequestURI().getRawQuery()).get("token");
        Upload upload;
        synchronized (this) {
            upload = token == null ? null : uploads.get(token);
        }
        if (upload == null) {
            StubServer.send(exchange, 404, "text/plain", "no such file".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String mime = URLConnection.guessContentTypeFromName(upload.name);
        StubServer.send(exchange, 200, mime == null ? "application/octet-stream" : mime, Files.readAllBytes(upload.file.toPath()));
    }

    /** {fileInfo:[{token, fileType}]}: a zip with one entry <fileType>/<token> per known file. */
    private void downloadFiles(HttpApi.Request r) throws IOException {
        if (r.account == null) {
            HttpApi.sendJson(r.exchange, HttpApi.unauthorized());
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (JsonNode info : HttpApi.iterable(r.body.get("fileInfo"))) {
                Upload upload;
                synchronized (this) {
                    upload = uploads.get(info.path("token").asText());
                }
                if (upload != null) {
                    add(zip, info.path("fileType").asText("file") + "/" + upload.token, upload.file);
                }
            }
        }
        StubServer.send(r.exchange, 200, "application/octet-stream", bytes.toByteArray());
    }

    /** The gzipped debug log: kept beside the uploads, named by device and time. */
    void sendLog(HttpExchange exchange) throws IOException {
        byte[] log = HttpApi.gunzip(StubServer.readAll(exchange.getRequestBody()));
        String did = exchange.getRequestHeaders().getFirst("did");
        File file = new File(dir, "log-" + (did == null ? "unknown" : did.replaceAll("\\W", "_")) + "-" + System.currentTimeMillis() + ".txt");
        Files.write(file.toPath(), log);
        synchronized (store) {
            store.debugLogs.add(new String(log, StandardCharsets.UTF_8));
        }
        System.out.println("stub server: debug log of " + log.length + " bytes saved as " + file);
        // The app reads this reply by its <status> tag.
        String reply = "<?xml version=\"1.0\" encoding=\"UTF-8\"?><output><status>0</status></output>";
        StubServer.send(exchange, 200, "text/xml; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
    }

    /** ACRA's formUri: gzip(JSON) of one crash report, kept in the store. */
    void crashReport(HttpExchange exchange) throws IOException {
        String report = new String(HttpApi.gunzip(StubServer.readAll(exchange.getRequestBody())), StandardCharsets.UTF_8);
        synchronized (store) {
            store.crashReports.add(report);
        }
        System.out.println("stub server: crash report of " + report.length() + " characters kept");
        StubServer.send(exchange, 200, "text/plain", "OK".getBytes(StandardCharsets.UTF_8));
    }

    /** server_info + "?type=terms|contact|faq|download": the plain pages the app shows or shares; type=icon is the shared picture. */
    void info(HttpExchange exchange) throws IOException {
        String type = HttpApi.query(exchange.getRequestURI().getRawQuery()).get("type");
        File page = type == null || !type.matches("[a-z]+") ? null : new File(new File(seedDir(), "info"), type + ".html");
        if (page != null && !page.isFile()) {
            seedFile(exchange, "info", type + ".png");
            return;
        }
        if (page == null) {
            StubServer.send(exchange, 404, "text/html; charset=utf-8", "<html><body>Not found</body></html>".getBytes(StandardCharsets.UTF_8));
            return;
        }
        StubServer.send(exchange, 200, "text/html; charset=utf-8", Files.readAllBytes(page.toPath()));
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(from, 0); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static String attribute(String headers, String name) {
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("[; ]" + name + "=\"([^\"]*)\"").matcher(headers);
        return m.find() ? m.group(1) : null;
    }

    private void seedFile(HttpExchange exchange, String folder, String name) throws IOException {
        File file = name == null || !name.matches("[A-Za-z0-9_.-]+") ? null : new File(new File(seedDir(), folder), name);
        if (file == null || !file.isFile()) {
            StubServer.send(exchange, 404, "text/plain", "no such picture".getBytes(StandardCharsets.UTF_8));
            return;
        }
        String mime = URLConnection.guessContentTypeFromName(name);
        StubServer.send(exchange, 200, mime == null ? "application/octet-stream" : mime, Files.readAllBytes(file.toPath()));
    }

    // ---------------------------------------------------------------- promotions, coupons, banners (seed/promotions.json, seed/ads.json)

    private JsonNode promotionSeed() throws IOException {
        return Json.MAPPER.readTree(new File(seedDir(), "promotions.json"));
    }

    private static JsonNode byId(JsonNode list, int id) {
        for (JsonNode item : list) {
            if (item.path("id").asInt(-1) == id) {
                return item;
            }
        }
        return null;
    }

    /** Lists and details; only what changed after the client's lastUpdates stamps is sent. */
    private ObjectNode promotions(HttpApi.Request r) throws IOException {
        JsonNode seed = promotionSeed();
        ObjectNode reply = Json.MAPPER.createObjectNode();
        reply.put("statusCode", 0);
        if (r.action.equals("promoDetail")) {
            JsonNode promotion = byId(seed.path("promotions"), r.body.path("promoId").asInt(r.query.containsKey("promoId")
                    ? Integer.parseInt(r.query.get("promoId")) : -1));
            if (promotion == null) {
                reply.put("statusCode", 1);
                reply.put("statusDesc", "Promotion not found.");
                return reply;
            }
            ObjectNode detail = promotion.deepCopy();
            detail.put("isDetail", true);
            reply.set("promotion", detail);
            return reply;
        }
        JsonNode last = r.body.path("lastUpdates");
        for (String list : new String[]{"promotions", "merchants", "categories"}) {
            ArrayNode out = reply.putArray(list);
            String since = last.path(list).asText("");
            for (JsonNode item : seed.path(list)) {
                if (since.isEmpty() || item.path("updateAt").asText("").compareTo(since) > 0) {
                    out.add(item);
                }
            }
        }
        JsonNode terms = seed.path("terms&conditions");
        if (last.path("terms&conditions").asText("").isEmpty() || terms.path("updateAt").asText("").compareTo(last.path("terms&conditions").asText("")) > 0) {
            reply.set("terms&conditions", terms);
        }
        String type = r.action.equals("top25Promo") ? "TOP25_PROMO" : r.action.equals("hotPromo") ? "HOT_PROMO" : "NEW_PROMO";
        reply.set(type, seed.path("lists").path(type));
        return reply;
    }

    /** coupon_detail / redeem {promoId, token}: a coupon promotion, redeemed once per user. */
    private ObjectNode coupon(HttpApi.Request r) throws IOException {
        ObjectNode reply = Json.MAPPER.createObjectNode();
        int promoId = r.body.path("promoId").asInt(-1);
        JsonNode promotion = byId(promotionSeed().path("promotions"), promoId);
        Integer tokenPromo;
        synchronized (this) {
            tokenPromo = couponTokens.get(r.body.path("token").asText(""));
        }
        if (promotion == null || !promotion.path("coupon").asBoolean(false)) {
            reply.put("statusCode", 12);
            reply.put("statusDesc", "Promotion not found.");
            return reply;
        }
        if (tokenPromo == null || tokenPromo != promoId) {
            reply.put("statusCode", 2);
            reply.put("statusDesc", "This coupon is not valid.");
            return reply;
        }
        String user = r.body.path("userId").asText(r.account == null ? "" : r.account.username);
        String key = user + "/" + promoId;
        String[] redeemed;
        synchronized (this) {
            redeemed = redemptions.get(key);
            if (redeemed == null && r.action.equals("redeem")) {
                redeemed = new String[]{String.format("%08d", Math.abs(UUID.randomUUID().hashCode()) % 100000000), HttpApi.date(new Date())};
                redemptions.put(key, redeemed);
            } else if (redeemed != null && r.action.equals("redeem")) {
                reply.put("statusCode", 90);
                reply.put("statusDesc", "You have already redeemed this coupon.");
                return reply;
            }
        }
        reply.put("statusCode", 0);
        ObjectNode detail = promotion.deepCopy();
        detail.put("isRedeemed", redeemed != null);
        reply.set("promotion", detail);
        reply.put("tnc", promotion.path("tnc").asText(""));
        if (redeemed != null) {
            detail.put("couponCode", redeemed[0]);
            detail.put("redeemedAt", redeemed[1]);
            reply.put("redemptionCode", redeemed[0]);
            reply.put("redeemedAt", redeemed[1]);
            reply.put("statusDesc", "Redeemed");
        } else {
            reply.put("statusDesc", "Available");
        }
        return reply;
    }

    private ObjectNode ads() throws IOException {
        ObjectNode reply = Json.MAPPER.createObjectNode();
        reply.put("statusCode", 0);
        reply.set("bannerAds", Json.MAPPER.readTree(new File(seedDir(), "ads.json")).path("bannerAds"));
        return reply;
    }

    /** A banner's frames: ListingInfo.json [{delay, picFrameName}] and the frame images, as seed/ads/<extAdsId>/ holds them. */
    private void bannerZip(HttpExchange exchange, String extAdsId) throws IOException {
        File banner = extAdsId == null || !extAdsId.matches("[A-Za-z0-9_.-]+") ? null : new File(new File(seedDir(), "ads"), extAdsId);
        if (banner == null || !new File(banner, "ListingInfo.json").isFile()) {
            StubServer.send(exchange, 404, "text/plain", "no such banner".getBytes(StandardCharsets.UTF_8));
            return;
        }
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            for (File file : banner.listFiles()) {
                add(zip, file.getName(), file);
            }
        }
        StubServer.send(exchange, 200, "application/zip", bytes.toByteArray());
    }

    /** {promoId, recipients:{channels:[key]}}: sharing posts to each channel (my channels, subscriptions open to posts); its members get the promotion (channel_promo); the caller gets it back. */
    private ObjectNode sharePromo(HttpApi.Request r) throws IOException {
        ObjectNode reply = Json.MAPPER.createObjectNode();
        JsonNode promotion = byId(promotionSeed().path("promotions"), r.body.path("promoId").asInt(-1));
        if (r.account == null) {
            reply.put("statusCode", 10);
            reply.put("statusDesc", "Unknown user.");
            return reply;
        }
        if (promotion == null) {
            reply.put("statusCode", 12);
            reply.put("statusDesc", "Promotion not found.");
            return reply;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        java.text.SimpleDateFormat created = new java.text.SimpleDateFormat("yyyyMMdd'T'HH:mm:ss");
        created.setTimeZone(java.util.TimeZone.getTimeZone("UTC"));
        synchronized (this) {
            couponTokens.put(token, promotion.path("id").asInt());
        }
        String message = null;
        synchronized (store) {
            for (JsonNode key : HttpApi.iterable(r.body.path("recipients").get("channels"))) {
                Store.Channel c = store.channelByKey(key.asText());
                if (c == null || !c.canPost(r.jid())) {
                    reply.put("statusCode", 10);
                    reply.put("statusDesc", "You can share promotions only in channels you can post to.");
                    return reply;
                }
                String id = "PROMO_" + store.ids.incrementAndGet();
                for (Map.Entry<String, String> member : c.members.entrySet()) {
                    if (!member.getValue().equals("blocked")) {
                        String stanza = promoStanza(c, id, member.getKey(), promotion, token, created);
                        if (member.getKey().equals(r.jid())) {
                            message = stanza;
                        } else {
                            store.deliver(member.getKey(), stanza);
                        }
                    }
                }
            }
        }
        if (message == null) {
            reply.put("statusCode", 2);
            reply.put("statusDesc", "No channel to share to.");
            return reply;
        }
        reply.put("statusCode", 0);
        reply.put("message", message);
        return reply;
    }

    private static String promoStanza(Store.Channel c, String id, String to, JsonNode p, String token, java.text.SimpleDateFormat created) {
        return "<message type=\"channel_promo\" id=\"" + id + "\" from=\"" + c.jid() + "\" to=\"" + HttpApi.esc(to) + "\"><body>"
                + HttpApi.esc(p.path("name").asText()) + "</body><promo xmlns=\"http://rhmessenger.com/protocol/promotion\"><id>"
                + p.path("id").asInt() + "</id><name>" + HttpApi.esc(p.path("name").asText()) + "</name><brief>"
                + HttpApi.esc(p.path("brief").asText()) + "</brief>" + (p.path("coupon").asBoolean() ? "<type>coupon</type>" : "")
                + "<thumbPicture>" + HttpApi.esc(p.path("thumbnailPicture").asText()) + "</thumbPicture><discount>"
                + HttpApi.esc(p.path("discount").asText("")) + "</discount><merchantName>" + HttpApi.esc(p.path("merchantName").asText())
                + "</merchantName><token>" + token + "</token></promo><headers xmlns=\"" + XmppServer.NS_HEADERS + "\"><created>"
                + created.format(new Date()) + "</created></headers></message>";
    }
}
