/*
 * Plain data holder for one channel review: each field has just a getter and a setter, with no
 * checks or derived values, so whatever is set is read back unchanged.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import java.util.Date;

/**
 * A user's review of a channel: the rate with a summary and a comment. jid, name and createAt come
 * only in replies.
 */
public class Review {
    /**
     * Boxed Integer, so a review with no channel set reads back null rather than 0.
     */
    private Integer channelId;
    private String jid;
    private String name;
    /**
     * Boxed Float: an unrated review holds null here, not 0.0, and unboxing it unset throws
     * NullPointerException.
     */
    private Float rate;
    private String summary;
    private String comment;
    private Date createAt;

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Float getRate() {
        return rate;
    }

    public void setRate(Float rate) {
        this.rate = rate;
    }

    public String getSummary() {
        return summary;
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public String getComment() {
        return comment;
    }

    public void setComment(String comment) {
        this.comment = comment;
    }

    public Date getCreateAt() {
        return createAt;
    }

    public void setCreateAt(Date createAt) {
        this.createAt = createAt;
    }
}
