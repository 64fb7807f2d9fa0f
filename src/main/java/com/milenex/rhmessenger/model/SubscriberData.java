/*
 * Keeps a selection flag together with a subscriber's name and jid; only the flag can change after
 * construction.
 */
package com.milenex.rhmessenger.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A channel subscriber in a selection list; check marks it selected. Parcelable so that lists of
 * it travel in intents.
 */
public class SubscriberData implements Parcelable {
    private boolean check;
    private final String name;
    private final String jid;

    public SubscriberData(boolean check, String name, String jid) {
        this.check = check;
        this.name = name;
        this.jid = jid;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    public String getName() {
        return name;
    }

    public String getJid() {
        return jid;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel p, int f) {
        // The flag is written as the int 1 or 0, and the read side treats only 1 as true.
        p.writeInt(check ? 1 : 0);
        p.writeString(name);
        p.writeString(jid);
    }

    public static final Parcelable.Creator<SubscriberData> CREATOR = new Parcelable.Creator<SubscriberData>() {
        @Override
        public SubscriberData createFromParcel(Parcel in) {
            // Reads in the order writeToParcel writes: flag, name, then jid. The constructor's
            // arguments follow the same order, so reordering either side would swap name and jid.
            return new SubscriberData(in.readInt() == 1, in.readString(), in.readString());
        }

        @Override
        public SubscriberData[] newArray(int size) {
            return new SubscriberData[size];
        }
    };
}
