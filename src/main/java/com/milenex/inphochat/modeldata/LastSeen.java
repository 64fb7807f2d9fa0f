/*
 * Records the last time each user was seen as an ORMLite-mapped row keyed by that user's JID.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class LastSeen
{
    /**
     * The JID is the primary key, so each user has at most one row, and recording a new time for a
     * known JID has to update that row because inserting a duplicate key fails.
     */
    @DatabaseField(columnName="user_jid", id = true)
    private String userJID;
    @DatabaseField(columnName="last_seen", dataType = DataType.DATE_LONG)
    private Date lastSeen;

    public LastSeen()
    {

    }

    public LastSeen(String userJID, Date lastSeen)
    {
        this.userJID = userJID;
        this.lastSeen = lastSeen;
    }

    public String getUserJID()
    {
        return userJID;
    }

    public void setUserJID(String userJID)
    {
        this.userJID = userJID;
    }

    public Date getLastSeen()
    {
        return lastSeen;
    }

    public void setLastSeen(Date lastSeen)
    {
        this.lastSeen = lastSeen;
    }
}
