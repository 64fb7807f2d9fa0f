/*
 * Base for queued send jobs: the packet ID links a task to its server answer, the date feeds the
 * queue's timeout check, and countResent counts the attempts made by processTask.
 */
package com.milenex.inphochat.client.messagetask;

import java.util.Date;

public abstract class PendingTask {

    private String packetID;
    protected int countResent = 0;
    private Date date;

    public abstract void processTask();

    public String getPacketID() {
        return packetID;
    }

    public void setPacketID(String packetID) {
        this.packetID = packetID;
    }

    public int getCountResent() {
        return countResent;
    }

    public Date getDate() {
        return date;
    }

    public void setDate(Date date) {
        this.date = date;
    }
}
