package com.milenex.inphochat.client.channel.jsonobject;

/**
 * Paging of a list reply: the page sent (counted from 1) and how many pages there are.
 */
public class Paging {
    private int page;
    private int pageCount;

    public int getPage() {
        return page;
    }

    public void setPage(int page) {
        this.page = page;
    }

    public int getPageCount() {
        return pageCount;
    }

    public void setPageCount(int pageCount) {
        this.pageCount = pageCount;
    }
}
