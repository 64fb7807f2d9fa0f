/*
 * Describes one chat message as an ORMLite-mapped row that belongs to an Account and a User and
 * may also belong to a Group or a Channel. It holds the resource, the text, two timestamps, a
 * packet id and state flags such as incoming, read, sent and error. The long constructor fills
 * every field except the generated id and bundleExtra, which stays null until setBundleExtra is
 * called. Of the four references, only the user is loaded in full when a message is read; the
 * others carry just their ids.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class Message
{
    /**
     * A primitive assigned by the database on insert, so a new message reports 0 until saved.
     * getId boxes it and setId unboxes its argument, so passing null to setId throws
     * NullPointerException.
     */
    @DatabaseField(canBeNull = false, generatedId = true)
    private int id;

    @DatabaseField(canBeNull = false, foreign = true)
    private Account account;

    /**
     * Nullable, so a message can exist with no group, and the channel reference below is nullable
     * in the same way.
     */
    @DatabaseField(foreign = true)
    private Group group;

    /**
     * Auto-refresh makes the mapper run an extra query for each message read so that the whole
     * User is filled in, not just its id.
     */
    @DatabaseField(canBeNull = false, foreign = true,foreignAutoRefresh = true)
    private User user;

    @DatabaseField(foreign = true)
    private Channel channel;

    @DatabaseField
    private String resource;
    @DatabaseField
    private String text;
    /**
     * Both timestamps are stored as formatted date strings rather than numbers, so the mapper
     * formats them on every write and parses them on every read.
     */
    @DatabaseField(dataType = DataType.DATE_STRING)
    private Date timestamp;
    @DatabaseField(columnName = "delay_timestamp", dataType = DataType.DATE_STRING)
    private Date delayTimestamp;
    @DatabaseField
    private boolean incoming;
    @DatabaseField
    private boolean read;
    @DatabaseField
    private boolean sent;
    @DatabaseField
    private boolean error;
    @DatabaseField
    private boolean broadcast;
    @DatabaseField(columnName = "packet_id")
    private String packetID;
    @DatabaseField(columnName = "is_system")
    private boolean isSystem;
    @DatabaseField(columnName = "bundle_extra")
    private String bundleExtra;

    public Message()
    {
    }

    /**
     * After the four references, most arguments are positional strings and booleans. The five
     * adjacent booleans must be passed in the order incoming, read, sent, error, broadcast,
     * because swapping two of them still compiles.
     */
    public Message(Account account, Group group, User user,Channel channel ,String resource, String text, Date timestamp,
                   Date delayTimestamp, boolean incoming, boolean read, boolean sent, boolean error, boolean broadcast, String packetID, boolean isSystem)
    {
        this.account = account;
        this.group = group;
        this.user = user;
        this.channel = channel;
        this.resource = resource;
        this.text = text;
        this.timestamp = timestamp;
        this.delayTimestamp = delayTimestamp;
        this.incoming = incoming;
        this.read = read;
        this.sent = sent;
        this.error = error;
        this.broadcast = broadcast;
        this.packetID = packetID;
        this.isSystem=isSystem;
    }

    public Channel getChannel()
    {
        return channel;
    }

    public void setChannel(Channel channel)
    {
        this.channel = channel;
    }

    public Integer getId()
    {
        return id;
    }

    public void setId(Integer id)
    {
        this.id = id;
    }

    public Account getAccount()
    {
        return account;
    }

    public void setAccount(Account account)
    {
        this.account = account;
    }

    public Group getGroup()
    {
        return group;
    }

    public void setGroup(Group group)
    {
        this.group = group;
    }

    public User getUser()
    {
        return user;
    }

    public void setUser(User user)
    {
        this.user = user;
    }

    public String getResource()
    {
        return resource;
    }

    public void setResource(String resource)
    {
        this.resource = resource;
    }

    public String getText()
    {
        return text;
    }

    public void setText(String text)
    {
        this.text = text;
    }

    public Date getDelayTimestamp()
    {
        return delayTimestamp;
    }

    public void setDelayTimestamp(Date delayTimestamp)
    {
        this.delayTimestamp = delayTimestamp;
    }

    public Date getTimestamp()
    {
        return timestamp;
    }

    public void setTimestamp(Date timestamp)
    {
        this.timestamp = timestamp;
    }

    public boolean getIncoming()
    {
        return incoming;
    }

    public void setIncoming(boolean incoming)
    {
        this.incoming = incoming;
    }

    public boolean getRead()
    {
        return read;
    }

    public void setRead(boolean read)
    {
        this.read = read;
    }

    public boolean getError()
    {
        return error;
    }

    public void setError(boolean error)
    {
        this.error = error;
    }

    public String getPacketID()
    {
        return packetID;
    }

    public void setPacketID(String packetID)
    {
        this.packetID = packetID;
    }

    public boolean getBroadcast()
    {
        return broadcast;
    }

    public void setBroadcast(boolean broadcast)
    {
        this.broadcast = broadcast;
    }

    public boolean getSent()
    {
        return sent;
    }

    public void setSent(boolean sent)
    {
        this.sent = sent;
    }

    public String getBundleExtra() {
        return bundleExtra;
    }

    public void setBundleExtra(String bundleExtra) {
        this.bundleExtra = bundleExtra;
    }
}
