/*
 * Holds one process-wide group being created or edited: a list of member entries, plus the room
 * name, room JID, thumbnail and images model, all reached through the single static instance.
 * Members are matched by contact JID compared without regard to case, so lookup, in-place replace,
 * the duplicate check and removal all treat "A@x" and "a@x" as the same member. Callers fill the
 * room fields with setGroupInfo and the members with addParticipant or setGroupContact. They reset
 * state with removeAll, which clears members and details, or removeDetail, which keeps the
 * members.
 */
package com.milenex.rhmessenger.data;

import com.milenex.inphochat.model.ImagesModel;
import com.milenex.rhmessenger.model.GroupData;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GroupInfo {

    /**
     * Role labels; removeAllParticipant compares roles against its own literal "participant", not
     * against these.
     */
    public static final String ROLE_OWNER = "Owner";

    public static final String ROLE_MODERATOR = "moderator";

    /**
     * Created when the class loads, so getInstance never returns null.
     */
    private static GroupInfo instance = new GroupInfo();

    public static GroupInfo getInstance() {
        return instance;
    }

    /**
     * Starts empty; setGroupContact(List) swaps the reference itself, so later edits land in
     * whatever list the caller passed in.
     */
    private List<GroupData> list = new ArrayList<GroupData>();

    private ImagesModel images;

    /**
     * Room fields default to "" and the remove methods reset them to "", so getters return null
     * only if a setter was given null.
     */
    private String roomName = "";

    private String roomJID = "";

    private String thumbnail = "";

    /**
     * Set only through setChangedThumbnail; removeThumbnail clears it together with the thumbnail
     * path.
     */
    private boolean isChangedThumbnail;

    public List<GroupData> getGroupContact() {
        return list;
    }

    public void setGroupContact(List<GroupData> list) {
        this.list = list;
    }

    /**
     * Linear scan that returns the first member whose contact JID equals JID ignoring case, or
     * null when nothing matches or the list is empty.
     */
    public GroupData getGroupContactByJID(String JID) {
        GroupData result = null;

        for (GroupData member : this.list) {
            if (member.getContact().getJid().equalsIgnoreCase(JID)) {
                result = member;
                break;
            }
        }

        return result;
    }

    /**
     * Updates only: it replaces the first member whose JID matches gData's, and adds nothing when
     * no member matches.
     */
    public void setGroupContact(GroupData gData) {
        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getContact().getJid().equalsIgnoreCase(gData.getContact().getJid())) {

                list.set(i, gData);
                break;
            }
        }
    }

    /**
     * Iterator.remove drops entries during the walk without a ConcurrentModificationException;
     * null entries are skipped and kept, and the case-insensitive check removes "Participant" as
     * well while other roles stay.
     */
    public void removeAllParticipant() {
        Iterator<GroupData> it = list.iterator();
        while (it.hasNext()) {
            GroupData gr = it.next();

            if (gr != null) {
                if (gr.getRole().equalsIgnoreCase("participant"))
                    it.remove();
            }
        }
    }

    /**
     * A duplicate JID leaves the list unchanged and throws with the contact's name, e.g. adding a
     * contact named Ana twice gives "Ana is already selected".
     */
    public void addParticipant(GroupData object) throws Exception {

        if (isParticipantJIDExist(object.getContact().getJid())) {
            throw new Exception(object.getContact().getName()
                    + " is already selected");
        }

        list.add(object);
    }

    public void setGroupInfo(String roomName, String roomJID, String thumbnail) {
        setRoomName(roomName);
        setRoomJID(roomJID);
        setThumbnail(thumbnail);
    }

    public boolean isParticipantJIDExist(String jabberID) {
        boolean value = false;
        final String jid = jabberID;
        for (GroupData object : list) {
            if (object.getContact().getJid().equalsIgnoreCase(jid)) {
                value = true;
                break;
            }
        }

        return value;
    }

    public boolean isParticipantNameExist(String name) {
        boolean value = false;
        final String participantName = name;
        for (GroupData object : list) {
            if (object.getContact().getName().equalsIgnoreCase(participantName)) {
                value = true;
                break;
            }
        }

        return value;
    }

    public int getCount() {
        return list.size();
    }

    public GroupData getItem(int i) {
        return list.get(i);
    }

    /**
     * Removes only the first match; the break also stops the index loop right after the list
     * shrinks.
     */
    public void removeItem(String jid) {

        for (int i = 0; i < getCount(); i++) {
            if (getItem(i).getContact().getJid().equalsIgnoreCase(jid)) {
                list.remove(i);
                break;
            }
        }

    }

    /**
     * Unlike removeDetail, this also empties the member list.
     */
    public void removeAll(){
        removeContact();
        removeThumbnail();
        removeRoomJID();
        removeRoomName();
        setImagesModel(null);
    }

    public void removeDetail(){
        setImagesModel(null);
        removeThumbnail();
        removeRoomJID();
        removeRoomName();
    }

    public void removeThumbnail() {
        thumbnail = "";
        isChangedThumbnail = false;
    }

    public void removeContact() {
        list.clear();
    }

    public void removeRoomName() {
        roomName = "";
    }

    public void removeRoomJID() {
        roomJID = "";
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getRoomName() {
        return roomName;
    }

    public void setRoomName(String roomName) {
        this.roomName = roomName;
    }

    public String getRoomJID() {
        return roomJID;
    }

    public void setRoomJID(String roomJID) {
        this.roomJID = roomJID;
    }

    public boolean isChangedThumbnail() {
        return isChangedThumbnail;
    }

    public void setChangedThumbnail(boolean isChangedThumbnail) {
        this.isChangedThumbnail = isChangedThumbnail;
    }

    public ImagesModel getImagesModel() {
        return images;
    }

    public void setImagesModel(ImagesModel imagesModel) {
        this.images = imagesModel;
    }
}
