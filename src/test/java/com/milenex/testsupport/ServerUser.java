package com.milenex.testsupport;

import static org.junit.Assert.assertEquals;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import org.jivesoftware.smack.XMPPConnection;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import stubserver.Store;
import stubserver.StubServer;

/** Another user: an account in the stub server's store that calls the HTTP API directly, as its own app would. */
public final class ServerUser {
    public final String jid;
    private final String aid;
    private final String name;

    public ServerUser(String number, String name) throws IOException {
        Store store = StubServer.start().store;
        Store.Account account = new Store.Account();
        account.username = "+" + number;
        account.password = "pw" + number;
        account.appId = "aid-" + number;
        account.name = name;
        synchronized (store) {
            store.accounts.put(account.username, account);
        }
        jid = account.jid();
        aid = account.appId;
        this.name = name;
    }

    /** Logs this user in over XMPP as a plain client (AppTestSupport.otherUser), keeping its app id and name. */
    public XMPPConnection xmpp() throws Exception {
        XMPPConnection connection = AppTestSupport.otherUser(Store.node(jid));
        Store store = StubServer.start().store;
        synchronized (store) {
            store.account(jid).appId = aid;
            store.account(jid).name = name;
        }
        return connection;
    }

    /** Posts a JSON body to an action of the API and returns the reply (statusCode 0 on success). */
    public JsonNode call(String action, String json) throws IOException {
        return call(aid, action, json);
    }

    /** Another user's app (its app id in the aid header) posts a JSON body to an action of the API; returns the reply. */
    public static JsonNode call(String aid, String action, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT
                + "/plugins/app/service?action=" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("aid", aid);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        assertEquals(200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }

    /** Another device uploads a file as UploadService does (multipart: the field given, then the file); returns its URL. */
    public static String upload(String field, String value, String fileName, byte[] data) throws IOException {
        String boundary = "---------------------------boundary";
        HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT
                + "/plugins/app/upload").openConnection();
        http.setDoOutput(true);
        http.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + boundary);
        try (OutputStream out = http.getOutputStream()) {
            out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + field + "\"\r\n\r\n" + value + "\r\n--" + boundary
                    + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"" + fileName + "\"\r\nContent-Type: application/octet-stream\r\n\r\n")
                    .getBytes(StandardCharsets.UTF_8));
            out.write(data);
            out.write(("\r\n--" + boundary + "--\r\n").getBytes(StandardCharsets.UTF_8));
        }
        String reply = new String(http.getInputStream().readAllBytes(), StandardCharsets.UTF_8);
        return reply.substring(reply.indexOf("<url>") + 5, reply.indexOf("</url>")).replace("&amp;", "&");
    }
}
