package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import java.io.UnsupportedEncodingException;
import java.net.URL;
import java.net.URLDecoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Reads query parameters of media and link URLs.
 */
public class URLParserUtils {
    private static final Logger logger = LoggerFactory.getLogger(URLParserUtils.class);

    /**
     * The "token" parameter of a media URL, which names the file on the server. URLs taken from
     * stanzas may still carry "&amp;". Returns null when the URL has no token or is malformed.
     */
    public static String getTokenFromUrl(String url) {
        try {
            return splitQuery(new URL(url.replace("&amp;", "&"))).get("token");
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error reading token from url", e);
            return null;
        }
    }

    /**
     * Decoded query parameters by name, in URL order: "?view=detail&id=5" gives {view=detail, id=5}.
     * A parameter without "=" maps to "".
     */
    public static Map<String, String> splitQuery(URL url) {
        Map<String, String> queryPairs = new LinkedHashMap<String, String>();
        String query = url.getQuery();
        if (query == null) {
            return queryPairs;
        }
        for (String pair : query.split("&")) {
            if (pair.length() == 0) {
                continue;
            }
            int idx = pair.indexOf('=');
            String key = idx > 0 ? pair.substring(0, idx) : pair;
            String value = idx > 0 ? pair.substring(idx + 1) : "";
            queryPairs.put(decode(key), decode(value));
        }
        return queryPairs;
    }

    private static String decode(String value) {
        try {
            return URLDecoder.decode(value, "UTF-8");
        } catch (UnsupportedEncodingException e) {
            return value;
        }
    }
}
