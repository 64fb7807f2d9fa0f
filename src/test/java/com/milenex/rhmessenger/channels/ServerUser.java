package com.milenex.rhmessenger.channels;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;

import com.milenex.testsupport.AppTestSupport;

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
final class ServerUser {
    final String jid;
    private final String aid;
    private final String name;

    ServerUser(String number, String name) throws IOException {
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
    XMPPConnection xmpp() throws Exception {
        XMPPConnection connection = AppTestSupport.otherUser(Store.node(jid));
        Store store = StubServer.start().store;
        synchronized (store) {
            store.account(jid).appId = aid;
            store.account(jid).name = name;
        }
        return connection;
    }

    /** Posts a JSON body to an action of the API and returns the reply (statusCode 0 on success). */
    JsonNode call(String action, String json) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL("http://127.0.0.1:" + StubServer.HTTP_PORT
                + "/plugins/app/service?action=" + action).openConnection();
        c.setDoOutput(true);
        c.setRequestProperty("aid", aid);
        c.setRequestProperty("Content-Type", "application/json");
        try (OutputStream out = c.getOutputStream()) {
            out.write(json.getBytes(StandardCharsets.UTF_8));
        }
        try (InputStream in = c.getInputStream()) {
            return new ObjectMapper().readTree(in);
        }
    }
}
