/*
 * Carries a channel member's name, JID, user type and management action, and makes them Parcelable
 * so they can be passed between Android components. Parceling packs all four values into one
 * string array, with the two enums stored as decimal ordinals, and the Parcel constructor unpacks
 * them in the same order.
 */
package com.milenex.rhmessenger.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.milenex.inphochat.client.channel.jsonobject.UserManagement;
import com.milenex.inphochat.modeldata.ChannelUsers;

public class ChannelUserData implements Parcelable {
	private String name;
	private ChannelUsers.UserType role;
	private String jid;
	private UserManagement.actionType action;

	public ChannelUserData() {
	};

	public ChannelUserData(String name, String jid, ChannelUsers.UserType role, UserManagement.actionType action) {
		this.setName(name);
		this.setJid(jid);
		this.setRole(role);
		this.setAction(action);
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public void setJid(String jid) {
		this.jid = jid;
	}

	public String getJid() {
		return jid;
	}

	public void setRole(ChannelUsers.UserType role) {
		this.role = role;
	}

	public ChannelUsers.UserType getRole() {
		return role;
	}

	public void setAction(UserManagement.actionType action) {
		this.action = action;
	}

	public UserManagement.actionType getAction() {
		return action;
	}

	@Override
	public int describeContents() {

		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order is name, role, jid, action and must match the Parcel constructor. Because
		// ordinals are stored, reordering either enum's constants changes what earlier parcels
		// decode to.
		dest.writeStringArray(new String[] { name, Integer.toString(role.ordinal()), jid,
				Integer.toString(action.ordinal()) });
	}

	public ChannelUserData(Parcel in) {
		// readStringArray fills a caller-sized array, so the length 4 must equal the number of
		// strings written. A null role or action entry leaves that field null; otherwise, for
		// example, "2" maps to values()[2].
		String[] data = new String[4];

		in.readStringArray(data);
		this.name = data[0];
		if (data[1] != null)
			this.role = ChannelUsers.UserType.values()[Integer.parseInt(data[1])];
		this.jid = data[2];
		if (data[3] != null)
			this.action = UserManagement.actionType.values()[Integer.parseInt(data[3])];
	}

	/**
	 * Android looks this field up by name to rebuild instances from a Parcel.
	 */
	public static final Parcelable.Creator<ChannelUserData> CREATOR = new Parcelable.Creator<ChannelUserData>() {
		public ChannelUserData createFromParcel(Parcel in) {
			return new ChannelUserData(in);
		}

		public ChannelUserData[] newArray(int size) {
			return new ChannelUserData[size];
		}
	};

}
