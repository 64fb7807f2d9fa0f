/*
 * Holds one synced contact as an ORMLite-mapped database row that pairs a name with a number and
 * records when the record was built. The two-argument constructor fills every mapped field except
 * the id. The empty constructor lets the mapper create instances and set the fields itself when
 * reading rows.
 */
package com.milenex.inphochat.modeldata;

import com.milenex.mime.MimeType;
import com.j256.ormlite.field.DatabaseField;

import java.util.Date;

public class ContactSynced
{

    /**
     * The database assigns this on insert, so it stays 0 on a new object until the object has been
     * created through the mapper.
     */
    @DatabaseField(canBeNull = false, generatedId = true, columnName = "contactSyncedID")
    private int contactSyncedID;
    @DatabaseField(columnName = "contactSyncedNumber")
    private String contactSyncedNumber;
    @DatabaseField(columnName = "contactSyncedName")
    private String contactSyncedName;
    @DatabaseField(columnName = "syncCreatedTimestamp")
    private Date syncCreatedTimestamp;
    @DatabaseField(columnName = "mimeType")
    private String mimeType;

    /**
     * Takes the name first and the number second, the reverse of the field order above. The
     * timestamp is the moment of construction, and the mime type is always the shared
     * MimeType.MIME_TYPE constant.
     */
    public ContactSynced(String contactSyncedName, String contactSyncedNumber)
    {
        this.contactSyncedNumber = contactSyncedNumber;
        this.contactSyncedName = contactSyncedName;
        syncCreatedTimestamp = new Date();
        mimeType = MimeType.MIME_TYPE;
    }
    public ContactSynced()
    {
    }

    public int getContactSyncedID()
    {
        return contactSyncedID;
    }

    public void setContactSyncedID(int contactSyncedID)
    {
        this.contactSyncedID = contactSyncedID;
    }

    public String getContactSyncedNumber()
    {
        return contactSyncedNumber;
    }

    public void setContactSyncedNumber(String contactSyncedNumber)
    {
        this.contactSyncedNumber = contactSyncedNumber;
    }

    public String getContactSyncedName()
    {
        return contactSyncedName;
    }

    public void setContactSyncedName(String contactSyncedName)
    {
        this.contactSyncedName = contactSyncedName;
    }

    public String getMimeType()
    {
        return mimeType;
    }

    public void setMimeType(String mimeType)
    {
        this.mimeType = mimeType;
    }

    public Date getSyncCreatedTimestamp()
    {
        return syncCreatedTimestamp;
    }

    public void setSyncCreatedTimestamp(Date syncCreatedTimestamp)
    {
        this.syncCreatedTimestamp = syncCreatedTimestamp;
    }
}
