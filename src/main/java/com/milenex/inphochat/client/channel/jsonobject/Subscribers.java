/*
 * Holds one channel subscriber: jid, display name, approval flag, channel id and join time as
 * text. The constructor stores jid as passed, but setJid first maps the value through
 * XMPPClientConnection, so the two paths can leave different forms of the same user.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.client.XMPPClientConnection;

public class Subscribers {
    /**
     * The join time is kept as unparsed text.
     */
    private String subscribeAt;
    private String jid;
    private String name;
    private Boolean approved;
    private Integer channelId;
    private String role;

    public Subscribers(String jid, Boolean approved, String name) {
        this.jid = jid;
        this.approved = approved;
        this.name = name;
    }

    public Subscribers() {
    }

    public String getSubscribeAt() {
        return subscribeAt;
    }

    public void setSubscribeAt(String subscribeAt) {
        this.subscribeAt = subscribeAt;
    }

    public String getJid() {
        return jid;
    }

    /**
     * The value passes through getJIDofUserID, so the XMPPClientConnection singleton must exist
     * before any setter-based filling of this object. The three-argument constructor skips this
     * mapping.
     */
    public void setJid(String jid) {
        this.jid = XMPPClientConnection.getInstance().getJIDofUserID(jid);
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }


    public Boolean getApproved() {
        return approved;
    }

    public void setApproved(Boolean approved) {
        this.approved = approved;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }


}
