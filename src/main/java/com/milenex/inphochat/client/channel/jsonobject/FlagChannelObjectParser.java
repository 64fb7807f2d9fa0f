/*
 * A plain data holder for a channel flag result, layered on whatever HttpBaseResponse carries. It
 * keeps an approval status, channel id, flag id, last-update text, a Reason and a JSONMessages
 * message. Values come in only through the setters and go out unchanged through the getters, with
 * no parsing or checks.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.milenex.inphochat.http.HttpBaseResponse;
import com.milenex.inphochat.json.model.JSONMessages;

public class FlagChannelObjectParser extends HttpBaseResponse {
    private Approval.Status approvalStatus;
    private Integer channelId;
    private String flagId;
    /**
     * The update time is stored as text exactly as received and is never parsed into a date here.
     */
    private String latestUpdate;
    /**
     * Reason turns its code from a label string through ReasonCode.getEnum, so an unknown label
     * fails the whole read of this object.
     */
    private Reason reason;
    private JSONMessages message;

    public String getLatestUpdate() {
        return latestUpdate;
    }

    public void setLatestUpdate(String latestUpdate) {
        this.latestUpdate = latestUpdate;
    }

    public Approval.Status getApprovalStatus() {
        return approvalStatus;
    }

    public void setApprovalStatus(Approval.Status approvalStatus) {
        this.approvalStatus = approvalStatus;
    }

    public String getFlagId() {
        return flagId;
    }

    public void setFlagId(String flagId) {
        this.flagId = flagId;
    }

    public Reason getReason() {
        return reason;
    }

    public void setReason(Reason reason) {
        this.reason = reason;
    }

    public Integer getChannelId() {
        return channelId;
    }

    public void setChannelId(Integer channelId) {
        this.channelId = channelId;
    }

    public JSONMessages getMessage() {
        return message;
    }

    public void setMessage(JSONMessages message) {
        this.message = message;
    }


}
