/* Stand-in for the sign-in service the app's "tell a friend" uses (OAuth 1.0a and two REST calls), which the app reaches
 * through twitter4j's own configuration file (twitter4j.properties) under /twitter/ on this server. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * One user (STUB_USER_ID) signs in on every authenticate page without being asked; request tokens become access tokens
 * once their verifier comes back, and posted statuses are kept in the store (store.tweets). Signatures are not checked.
 */
class HttpTwitter {
    static final long STUB_USER_ID = 4242;
    static final String STUB_SCREEN_NAME = "stubfriend";
    static final int MAX_STATUS = 140;

    private final Store store;
    /** Request token to {secret, callback, verifier}. */
    private final Map<String, String[]> requestTokens = new LinkedHashMap<String, String[]>();
    /** Access token to its secret. */
    private final Map<String, String> accessTokens = new LinkedHashMap<String, String>();

    HttpTwitter(Store store) {
        this.store = store;
    }

    void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath().substring("/twitter".length());
        Map<String, String> oauth = oauthHeader(exchange.getRequestHeaders().getFirst("Authorization"));
        Map<String, String> query = HttpApi.query(exchange.getRequestURI().getRawQuery());
        String body = new String(StubServer.readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        // OAuth parameters come in the Authorization header or, like oauth_callback and oauth_verifier, in the form body.
        for (Map.Entry<String, String> param : HttpApi.query(body).entrySet()) {
            if (param.getKey().startsWith("oauth_")) {
                oauth.put(param.getKey(), param.getValue());
            }
        }
        synchronized (this) {
            switch (path) {
                case "/oauth/request_token":
                    requestToken(exchange, oauth);
                    return;
                case "/oauth/authenticate":
                case "/oauth/authorize":
                    authenticate(exchange, query.get("oauth_token"));
                    return;
                case "/oauth/access_token":
                    accessToken(exchange, oauth);
                    return;
                default:
                    break;
            }
            if (!accessTokens.containsKey(oauth.get("oauth_token"))) {
                error(exchange, 401, 89, "Invalid or expired token.");
            } else if (path.equals("/1.1/users/show.json")) {
                // Only a user_id equal to the stub user's is found here, and a lookup by
                // screen_name gets 404, whereas the real users/show also accepts screen_name and
                // returns any existing user.
                if (!String.valueOf(STUB_USER_ID).equals(query.get("user_id"))) {
                    error(exchange, 404, 50, "User not found.");
                } else {
                    json(exchange, user());
                }
            } else if (path.equals("/1.1/statuses/update.json") && exchange.getRequestMethod().equals("POST")) {
                updateStatus(exchange, HttpApi.query(body).get("status"));
            } else {
                error(exchange, 404, 34, "Sorry, that page does not exist.");
            }
        }
    }

    private void requestToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        // Any consumer key is accepted as long as one is present, unlike the real service, which
        // refuses keys it has not issued.
        if (oauth.get("oauth_consumer_key") == null || oauth.get("oauth_callback") == null) {
            text(exchange, 401, "Failed to validate oauth signature and token");
            return;
        }
        String token = UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        requestTokens.put(token, new String[]{secret, oauth.get("oauth_callback"), null});
        text(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&oauth_callback_confirmed=true");
    }

    /** The sign-in page: the stub user is signed in and sent back to the app's callback with a verifier. */
    private void authenticate(HttpExchange exchange, String token) throws IOException {
        String[] pending = token == null ? null : requestTokens.get(token);
        if (pending == null) {
            text(exchange, 401, "This page is no longer valid.");
            return;
        }
        pending[2] = UUID.randomUUID().toString().replace("-", "");
        exchange.getResponseHeaders().set("Location", pending[1] + (pending[1].contains("?") ? "&" : "?")
                + "oauth_token=" + token + "&oauth_verifier=" + pending[2]);
        exchange.sendResponseHeaders(302, -1);
        exchange.close();
    }

    private void accessToken(HttpExchange exchange, Map<String, String> oauth) throws IOException {
        // The verifier must match the one the authenticate step issued, but the request token's
        // secret and the request's signature are never checked here, as the real service does.
        String[] pending = requestTokens.get(oauth.get("oauth_token"));
        if (pending == null || pending[2] == null || !pending[2].equals(oauth.get("oauth_verifier"))) {
            text(exchange, 401, "Invalid request token.");
            return;
        }
        requestTokens.remove(oauth.get("oauth_token"));
        String token = STUB_USER_ID + "-" + UUID.randomUUID().toString().replace("-", "");
        String secret = UUID.randomUUID().toString().replace("-", "");
        accessTokens.put(token, secret);
        text(exchange, 200, "oauth_token=" + token + "&oauth_token_secret=" + secret + "&user_id=" + STUB_USER_ID
                + "&screen_name=" + STUB_SCREEN_NAME);
    }

    private void updateStatus(HttpExchange exchange, String status) throws IOException {
        if (status == null || status.trim().isEmpty()) {
            error(exchange, 403, 170, "Missing required parameter: status.");
        } else if (status.codePointCount(0, status.length()) > MAX_STATUS) {
            error(exchange, 403, 186, "Status is over 140 characters.");
        } else {
            // A status identical to an earlier one is stored and answered again here, while the
            // real service refuses a duplicate status with error 187.
            long id;
            synchronized (store) {
                store.tweets.add(status);
                id = store.ids.incrementAndGet();
            }
            json(exchange, "{\"id\":" + id + ",\"id_str\":\"" + id + "\",\"text\":\"" + jsonEsc(status) + "\",\"user\":" + user() + "}");
        }
    }

    private static String user() {
        return "{\"id\":" + STUB_USER_ID + ",\"id_str\":\"" + STUB_USER_ID + "\",\"name\":\"Stub Friend\",\"screen_name\":\""
                + STUB_SCREEN_NAME + "\"}";
    }

    /** Authorization: OAuth k="v", ... (values percent-encoded). */
    private static Map<String, String> oauthHeader(String header) {
        Map<String, String> map = new LinkedHashMap<String, String>();
        if (header != null) {
            Matcher m = Pattern.compile("(\\w+)=\"([^\"]*)\"").matcher(header);
            while (m.find()) {
                map.put(m.group(1), URLDecoder.decode(m.group(2), StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static String jsonEsc(String text) {
        return text.replace("\\", "\\\\").replace("\"", "\\\"").replace("\n", "\\n");
    }

    private static void error(HttpExchange exchange, int status, int code, String message) throws IOException {
        StubServer.send(exchange, status, "application/json; charset=utf-8",
                ("{\"errors\":[{\"code\":" + code + ",\"message\":\"" + message + "\"}]}").getBytes(StandardCharsets.UTF_8));
    }

    private static void json(HttpExchange exchange, String json) throws IOException {
        StubServer.send(exchange, 200, "application/json; charset=utf-8", json.getBytes(StandardCharsets.UTF_8));
    }

    private static void text(HttpExchange exchange, int status, String text) throws IOException {
        StubServer.send(exchange, status, "text/plain; charset=utf-8", text.getBytes(StandardCharsets.UTF_8));
    }
}
