/*
 * Plain bean placed in the criteria field of GlobalObjectParser. Every field is a reference type,
 * so each starts null and only what a caller sets is written out.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.modeldata.ChannelListType;

/**
 * Which channels a listing or search asks for. Only the fields a builder in CriteriaUtils sets are
 * sent; the others stay null.
 */
public class Criteria {
    private ChannelListType.ListType type;
    /**
     * Integer rather than int, so an unset page stays null and is left out of the request instead
     * of being sent as 0; the same holds for the three ids below.
     */
    private Integer page;
    private String keyword;
    private Integer categoryId;
    private Integer latestChannelId;
    private Integer afterChannelId;

    public ChannelListType.ListType getType() {
        return type;
    }

    public void setType(ChannelListType.ListType type) {
        this.type = type;
    }

    public Integer getPage() {
        return page;
    }

    public void setPage(Integer page) {
        this.page = page;
    }

    public String getKeyword() {
        return keyword;
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    public Integer getCategoryId() {
        return categoryId;
    }

    public void setCategoryId(Integer categoryId) {
        this.categoryId = categoryId;
    }

    public Integer getLatestChannelId() {
        return latestChannelId;
    }

    public void setLatestChannelId(Integer latestChannelId) {
        this.latestChannelId = latestChannelId;
    }

    public Integer getAfterChannelId() {
        return afterChannelId;
    }

    public void setAfterChannelId(Integer afterChannelId) {
        this.afterChannelId = afterChannelId;
    }
}
