/*
 * A process-wide in-memory list of users picked for blocking; JIDs are compared without regard to
 * case, so "A@x" and "a@x" count as the same user.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.BlockUserData;

import java.util.ArrayList;

/**
 * Temp Store block users
 *
 */
public class BlockUserInfo {
	private static BlockUserInfo instance = new BlockUserInfo();
	private ArrayList<BlockUserData> list = new ArrayList<BlockUserData>();
	public static BlockUserInfo getInstance(){
		return instance;
	}

	public int getCount(){
		return list.size();
	}

	public BlockUserData getItem(int position){
		return list.get(position);
	}

	/**
	 * Removes only the first entry with a matching JID; a JID that is not in the list leaves the
	 * list unchanged.
	 */
	public void removeItem(String jid){
		for(int i=0;i<getCount();i++){
			if(getItem(i).getJid().equalsIgnoreCase(jid)){
				list.remove(i);
				break;
			}
		}
	}

	/**
	 * Throws, with the nickname in the message, when the JID is already present, so the list holds
	 * at most one entry per JID and nothing is added on a duplicate.
	 */
	public void addBlockUser(BlockUserData object) throws Exception{
			if(isParticipantJIDExist(object.getJid())){
				throw new Exception(object.getNickName() +" is already selected");
			}
		list.add(object);
	}
	public boolean isParticipantJIDExist(String jid){
		for(BlockUserData object:list){
			if(object.getJid().equalsIgnoreCase(jid)){
				return true;
			}
		}
		return false;
	}

	public void removeAll(){
		list.clear();
	}
}
