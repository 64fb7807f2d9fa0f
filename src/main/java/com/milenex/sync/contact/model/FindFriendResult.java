package com.milenex.sync.contact.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A phone-book contact that the find-friend service matched to a registered user: contact id,
 * phone number (msisdn), name, the user's id and status. Parcelable so a list can be handed to
 * the sync service in an Intent.
 */
public class FindFriendResult implements Parcelable {

    private String contactID;
    private String msisdn;
    private String name;
    private String jid;
    private String status;

    public FindFriendResult(String contactID, String msisdn, String name, String jid, String status) {
        this.contactID = contactID;
        this.msisdn = msisdn;
        this.name = name;
        this.jid = jid;
        this.status = status;
    }

    private FindFriendResult(Parcel in) {
        this.contactID = in.readString();
        this.msisdn = in.readString();
        this.name = in.readString();
        this.jid = in.readString();
        this.status = in.readString();
    }

    public String getContactID() {
        return contactID;
    }

    public String getMsisdn() {
        return msisdn;
    }

    public String getName() {
        return name;
    }

    public String getJid() {
        return jid;
    }

    public String getStatus() {
        return status;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(contactID);
        dest.writeString(msisdn);
        dest.writeString(name);
        dest.writeString(jid);
        dest.writeString(status);
    }

    public static final Parcelable.Creator<FindFriendResult> CREATOR = new Parcelable.Creator<FindFriendResult>() {
        @Override
        public FindFriendResult createFromParcel(Parcel in) {
            return new FindFriendResult(in);
        }

        @Override
        public FindFriendResult[] newArray(int size) {
            return new FindFriendResult[size];
        }
    };
}
