package com.milenex.rhmessenger.model;

/**
 * One blocked user as listed on the blocked user screen.
 */
public class BlockUserData {
    private final String jid;
    private final String nickName;

    public BlockUserData(String jid, String nickName) {
        this.jid = jid;
        this.nickName = nickName;
    }

    public String getJid() {
        return jid;
    }

    public String getNickName() {
        return nickName;
    }
}
