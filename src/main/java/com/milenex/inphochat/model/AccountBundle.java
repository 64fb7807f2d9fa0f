package com.milenex.inphochat.model;

/**
 * Extra account data kept as JSON in Account.extras; holds the URL of the uploaded avatar.
 */
public class AccountBundle {

    private String url;

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
