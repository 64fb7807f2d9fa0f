/*
 * Holds one flag report: its reason, creation time, name and jid. The setters for reasonCode and
 * createAt also derive the Reason object and the parsed Date.
 */
package com.milenex.inphochat.json.model;

import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.utils.CalendarUtils;

import java.util.Date;

public class JsonFlagRequestor {
    private Integer reasonCode;
    private Reason reason;
    private String createAt;
    private Date createAtDate;
    private String name;
    private String jid;


    public Integer getReasonCode() {
        return reasonCode;
    }

    public void setReasonCode(Integer reasonCode) {
        this.reasonCode = reasonCode;
        // The code indexes Reason.ReasonCode by declaration order, so code 2 selects the third
        // constant. A code outside that range throws ArrayIndexOutOfBoundsException, and a null
        // code throws NullPointerException on unboxing.
        this.reason = new Reason(Reason.ReasonCode.values()[reasonCode], null);
    }

    public String getCreateAt() {
        return createAt;
    }

    public void setCreateAt(String createAt) {
        this.createAt = createAt;
        // createAtDate is derived here, but setCreateAtDate and setReason can later overwrite
        // either derived value on its own.
        this.setCreateAtDate(CalendarUtils.getUTCDateFromNormalString(createAt));
    }

    public Date getCreateAtDate() {
        return createAtDate;
    }

    public void setCreateAtDate(Date createAtDate) {
        this.createAtDate = createAtDate;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }
}
