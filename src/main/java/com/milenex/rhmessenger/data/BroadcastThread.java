/*
 * A singleton list of broadcast thread rows for a list screen, with a delete-mode flag and per-row
 * check marks. Callers add rows and then call sortThread, which orders them newest first by
 * timestamp. Both removeAll and deleteBroadcastThread touch the repository as well as memory: they
 * pass broadcast IDs to updateBroadcastByID, the first for every broadcast that is not yet deleted
 * and the second for one thread, using the row's JID as the broadcast ID.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.data.BroadcastRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.model.ChatThreadData;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class BroadcastThread {
	private static final Logger logger = LoggerFactory.getLogger(BroadcastThread.class);
	private static BroadcastThread instance = new BroadcastThread();
	private List<ChatThreadData> thread = new ArrayList<ChatThreadData>();
	private boolean isDelete;

	private class CustomComparator implements Comparator<ChatThreadData> {
	    @Override
	    public int compare(ChatThreadData o1, ChatThreadData o2) {
	        // Compares o2 to o1, which gives descending order: rows with timestamps 10 and 20 sort
	        // as 20, then 10.
	        return (o2.getTimestamp()).compareTo(o1.getTimestamp());
	    }
	}

	public static BroadcastThread getInstance() {
		return instance;
	}

	public void setThread(List<ChatThreadData> thread) {
		this.thread = thread;
	}

	public List<ChatThreadData> getThread() {
		return thread;
	}

	public void addThread(ChatThreadData object){
		thread.add(object);
	}

	public void sortThread(){
		Collections.sort(thread, new CustomComparator());
	}

	public ChatThreadData getItem(int position){
		return thread.get(position);
	}
	/**
	 * Returns the first row whose JID matches ignoring case, or null when none matches.
	 */
	public ChatThreadData getThreadJID(String jid){
		for(int i=0;i<getCount();i++){
			if(getItem(i).getJid().equalsIgnoreCase(jid)){
				return getItem(i);
			}
		}
		return null;
	}
	public int getCount(){
		return thread.size();
	}
	/**
	 * The in-memory list is cleared first, so it is emptied even when the repository step then
	 * fails with a NullPointerException, which is logged.
	 */
	public void removeAll(){
		thread.clear();
		try {
			List<Broadcast> br = BroadcastRepository.getInstance().getAllBroadcastNotDeleted();
			for(Broadcast broadcast: br){
				if(broadcast!=null){
					BroadcastRepository.getInstance().updateBroadcastByID(broadcast.getBroadcastID());
				}
			}
		}catch (NullPointerException e){
			LoggerUtils.getInstance().writeLogError(logger,"Null pointer in deleting Broadcast thread",e);
		}
	}
	/**
	 * Only counts above one are plural: 2 gives "2 Recipients", while 1 and 0 give "1 Recipient"
	 * and "0 Recipient".
	 */
	public static String getRecipient(long size){
		return size > 1 ? size+" Recipients" : size+" Recipient";
	}

	public static long getBroadcastMemberCount(String packetID){
		return MessageRepository.getInstance().getCountofBroadcastByPacketID(packetID);

	}
	public boolean isDelete() {
		return isDelete;
	}
	public void setDelete(boolean isDelete) {
		this.isDelete = isDelete;
	}
	public void clearCheckItem(){
		for(ChatThreadData data : thread){
			data.setCheck(false);
		}
	}

	/**
	 * A thread whose broadcast is not found is skipped without error; a NullPointerException is
	 * rethrown wrapped in an InphoChatException.
	 */
	public void deleteBroadcastThread(ChatThreadData object) throws InphoChatException {
			try {
				Broadcast aBroadcast = BroadcastRepository.getInstance().getBroadcastByID(object.getJid());
				if (aBroadcast != null) {
					BroadcastRepository.getInstance().updateBroadcastByID(aBroadcast.getBroadcastID());
				}
			}catch (NullPointerException e){
				throw new InphoChatException("Null Pointer in deleting broadcast thread",e);
			}

	}
}
