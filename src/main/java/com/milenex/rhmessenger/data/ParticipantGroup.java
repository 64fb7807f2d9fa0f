/*
 * Process-wide selection of participants for a room, together with that room's JID, name and
 * creation time, reached through the single static instance. Participants are keyed by contact JID
 * compared ignoring case. removeAll clears the participants and resets JID and name to "", but
 * leaves roomCreatedTime as it was.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.ParticipantData;

import java.util.ArrayList;

public class ParticipantGroup {
	
	private static ParticipantGroup instance= new ParticipantGroup();
	
	public static ParticipantGroup getInstance() {
		return instance;
	}
	
	private ArrayList<ParticipantData> list = new ArrayList<ParticipantData>();
	
	/**
	 * roomJID and roomName start null and become "" only after a remove call.
	 */
	private String roomJID;
	
	private String roomName;
	
	private String roomCreatedTime;
	
	public ArrayList<ParticipantData> getParticipant() {
		return list;
	}

	public void setParticipant(ArrayList<ParticipantData> list) {
		this.list = list;
	}

	/**
	 * Unlike GroupInfo.addParticipant, a JID already present (ignoring case) is skipped silently,
	 * with no error.
	 */
	public void addParticipant(ParticipantData contactData) {
        if (!isRecipientJIDExist(contactData.getContact().getJid())){
            list.add(contactData);
        }
	}

    public boolean isRecipientJIDExist(String jabberID){
        boolean value=false;
        final String jid = jabberID;
        for (ParticipantData contact : list) {
            if (contact.getContact().getJid().equalsIgnoreCase(jid)) {
                value = true;
                break;
            }
        }

        return value;
    }
	
	/**
	 * Compares display names ignoring case; an empty list gives false.
	 */
	public boolean isRecipientNameExist(String name) {
        boolean value=false;
        final String nm = name;
        for (ParticipantData contact : list) {
            if (contact.getContact().getName().equalsIgnoreCase(nm)) {
                value = true;
                break;
            }
        }

        return value;
	}
	
	public int getCount(){
	    return list.size();
	}
	
	public ParticipantData getItem(int i){
	    return list.get(i);
	}

    /**
     * Removes only the first match; the break stops the index loop once the list shrinks.
     */
    public void removeItem(String jid) {

        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getContact().getJid().equalsIgnoreCase(jid)) {
                list.remove(i);
                break;
            }
        }

    }

    public void removeAll(){
        removeParticipant();
        removeRoomJID();
        removeRoomName();
    }
	
	public void removeParticipant() {
		list.clear();
	}

    public void removeRoomJID(){
        roomJID = "";
    }

    public void removeRoomName(){
        roomName = "";
    }
	
	public String getRoomJID() {
		return roomJID;
	}

	public void setRoomJID(String roomJID) {
		this.roomJID = roomJID;
	}

	public String getRoomName() {
		return roomName;
	}

	public void setRoomName(String roomName) {
		this.roomName = roomName;
	}
	
	public void setRoom(String roomJID, String roomName) {
		setRoomJID(roomJID);
		setRoomName(roomName);
	}

	public String getRoomCreatedTime() {
		return roomCreatedTime;
	}

	public void setRoomCreatedTime(String roomCreatedTime) {
		this.roomCreatedTime = roomCreatedTime;
	}
}
