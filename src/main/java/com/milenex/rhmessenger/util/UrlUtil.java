package com.milenex.rhmessenger.util;

/**
 * The page the web view screen opens next: its url and the title (type) shown above it.
 */
public class UrlUtil {

    private static final UrlUtil instance = new UrlUtil();

    private String url;
    private String type;

    public static UrlUtil getInstance() {
        return instance;
    }

    public void setUrlType(String url, String type) {
        this.url = url;
        this.type = type;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }
}
