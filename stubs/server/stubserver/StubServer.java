/* Stand-in for the maker's servers (README): its HTTP API on 127.0.0.1:9090 and, beside it, its XMPP
 * server, sharing one Store. Tests start it in-process with StubServer.start(); `main` runs it alone. */
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;

public class StubServer {
    public static final int HTTP_PORT = 9090;

    private static StubServer running;

    public final Store store = new Store();
    /** The HTTP API; tests read the PIN of a sign-up from it (api.pinFor(msisdn)). */
    public final HttpApi api = new HttpApi(store);
    private HttpServer http;
    /** The XMPP server on 127.0.0.1:5222 (domain localhost), sharing the store. */
    public XmppServer xmpp;

    /** Starts the server once per process and returns it; later calls return the same one. */
    public static synchronized StubServer start() throws IOException {
        if (running == null) {
            StubServer server = new StubServer();
            server.http = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), HTTP_PORT), 50);
            server.http.setExecutor(Executors.newCachedThreadPool());
            server.http.createContext("/plugins/app/checkupdate", server::checkUpdate);
            server.http.createContext("/plugins/app/service", server.api::handle);
            server.http.createContext("/plugins/app/upload", server.api.files::upload);
            server.http.createContext("/plugins/app/download", server.api.files::download);
            server.http.createContext("/plugins/app/sendlog", server.api.files::sendLog);
            server.http.createContext("/plugins/app/info", server.api.files::info);
            server.http.createContext("/plugins/app/crashreport", server.api.files::crashReport);
            server.http.createContext("/twitter", new HttpTwitter(server.store)::handle);
            server.http.start();
            server.xmpp = XmppServer.start(server.store);
            running = server;
        }
        return running;
    }

    public static void main(String[] args) throws IOException {
        start();
        System.out.println("stub server: HTTP on 127.0.0.1:" + HTTP_PORT);
        System.out.println("stub server: XMPP on 127.0.0.1:" + XmppServer.PORT + ", domain " + Store.DOMAIN);
    }

    /** The updater posts {appCode, appVersion, locale, os}; status 10 offers the newer version the store holds. */
    private void checkUpdate(HttpExchange exchange) throws IOException {
        String request = new String(readAll(exchange.getRequestBody()), StandardCharsets.UTF_8);
        String version = Json.field(request, "appVersion");
        String latest = store.latestAppVersion;
        String reply;
        if (version != null && Store.compareVersions(latest, version) > 0) {
            reply = "{\"statusCode\":10,\"statusMessage\":{\"title\":\"New version " + latest
                    + "\",\"body\":\"Version " + latest + " is available at " + store.appUrl + "\"},\"appVersion\":\""
                    + latest + "\",\"appUrl\":\"" + store.appUrl + "\"}";
        } else {
            reply = "{\"statusCode\":0}";
        }
        send(exchange, 200, "application/json", reply.getBytes(StandardCharsets.UTF_8));
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        in.transferTo(out);
        return out.toByteArray();
    }

    static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
