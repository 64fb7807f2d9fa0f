/*
 * TempACK is an ORMLite row that holds one pending acknowledgement, keyed by packet id. It records
 * the recipient, the receipt packet id and two flags, delivery and broadcast. Each accessor only
 * reads or writes its own field.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class TempACK {

    /**
     * The Java field to maps to the column user_jid. Queries must use the column name, not the
     * field name.
     */
    @DatabaseField(columnName = "user_jid")
    private String to;

    /**
     * The packet id is the primary key, so each packet has at most one pending row.
     */
    @DatabaseField(columnName = "packet_id", id = true)
    private String packetID;

    /**
     * The delivery flag is a nullable Boolean, so null is a possible third state besides true and
     * false.
     */
    @DatabaseField(columnName = "is_delivery")
    private Boolean isDelivery;

    @DatabaseField(columnName = "packet_id_receipt")
    private String packetIDReceipt;

    @DatabaseField(columnName = "is_broadcast")
    private Boolean isBroadcast;

    public TempACK() {
    }

    /**
     * All values are stored exactly as passed, with nothing checked.
     */
    public TempACK(String to, String packetID, Boolean isDelivery, String packetIDReceipt, Boolean isBroadcast) {
        this.to = to;
        this.packetID = packetID;
        this.isDelivery = isDelivery;
        this.packetIDReceipt = packetIDReceipt;
        this.isBroadcast = isBroadcast;
    }

    public Boolean getIsBroadcast() {
        return isBroadcast;
    }

    public void setIsBroadcast(Boolean isBroadcast) {
        this.isBroadcast = isBroadcast;
    }

    public String getTo() {
        return to;
    }

    public void setTo(String to) {
        this.to = to;
    }

    public Boolean getIsDelivery() {
        return isDelivery;
    }

    public void setIsDelivery(Boolean isDelivery) {
        this.isDelivery = isDelivery;
    }

    public String getPacketIDReceipt() {
        return packetIDReceipt;
    }

    public void setPacketIDReceipt(String packetIDReceipt) {
        this.packetIDReceipt = packetIDReceipt;
    }

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }
}
