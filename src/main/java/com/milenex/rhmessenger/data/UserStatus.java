/*
 * Keeps the in-memory list of status texts shown to the user, backed by the TempStatus repository,
 * with the current status moved to the front. populateStatus rebuilds the list from the
 * repository. addStatus and setCurrentStatus insert unknown texts at index 0 and persist them,
 * using findStatus, which searches the repository rather than the list and ignores case. Each
 * entry carries a check flag for multi-selection, and removeSelectedThread deletes checked entries
 * from both list and repository, falling back to "Available" when the current status was among
 * them.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.TempStatusRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.TempStatus;
import com.milenex.inphochat.utils.LoggerUtils;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class UserStatus {
	
	private static UserStatus instance = new UserStatus();
	private ArrayList<StatusData> listStatus = new ArrayList<StatusData>();
	private String currentStatus;
	
	private boolean isDelete;
	
	private static final String defaultStatus = "Available";
	private static final Logger logger = LoggerFactory.getLogger(UserStatus.class);
	
	public static UserStatus getInstance (){
		return instance;
	}
	
	/**
	 * Because populateStatus clears again, the result mirrors the repository: check flags are
	 * reset and the current status is no longer forced to the front.
	 */
	public void removeStatus () {
		listStatus.clear();
		populateStatus();
	}

    public void populateStatus (){
    	// If getAll returns null, the loop throws after the clear, so the list ends up empty and
    	// the error is only logged.
    	try {
			List<TempStatus> list = TempStatusRepository.getInstance().getAll();
			listStatus.clear();
			for (TempStatus item : list) {
				listStatus.add(new StatusData(item.getStatus(), false, item.getDefault()));
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError( logger, "Null Pointer in getting status from db" , e ); 
		}
    }
    
    /**
     * add the status to array
     * @param status
     */
    public void addStatus(String status){
    	// Duplicates are checked against the repository ignoring case, so "busy" is not added
    	// while "Busy" is stored; new texts go to the front.
    	try {
			TempStatus exist = findStatus(status);
	    	if(exist == null){
	    		listStatus.add(0, new StatusData(status, false, false));
	    		TempStatusRepository.getInstance().create(new TempStatus(false, status));
	    	}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError( logger, "Null Pointer in inserting new status" , e ); 
		}
    }
    
    public void removeStatus (String status){
    	for (int i = 0; i < listStatus.size(); i++) {
    		// Removes only the first case-insensitive match, and only from memory; the repository
    		// keeps the entry.
    		if(listStatus.get(i).getStatus().equalsIgnoreCase(status)){
    			listStatus.remove(i);
    			return;
    		}
    	}
    }
    
    public void removeStatus (int index){
    	// An index outside 0..getCount()-1 throws IndexOutOfBoundsException.
    	listStatus.remove(index);
    }
    
    
    /**
     * get the count number of array
     * @return
     */
    public int getCount () {
        return listStatus.size();
    }
    
    /**
     * get an item of array
     * @param position
     * @return
     */
    public StatusData getItem (int position){
    	return listStatus.get(position);
    }
    
    public String getCurrentStatus () {
    	return currentStatus;
    }
    
    public void removeCurrentStatus (){
    	// Resets to the active account's status rather than clearing the value.
    	this.currentStatus = Cache.getActiveAccount().getStatus();
    }
    
    /**
     * set the status 
     * @param currentStatus to set the status
     */
    public void setCurrentStatus (String currentStatus){
    	this.currentStatus = currentStatus;
		// Sorting first moves an existing entry to index 0; an unknown text is inserted at index 0
		// below, so either way the current status ends up first.
		sortStatus();
		if(findStatus(currentStatus)==null){
			try {
				listStatus.add(0, new StatusData(currentStatus, false, false));
				TempStatusRepository.getInstance().create(new TempStatus(false, currentStatus));			
			} catch (NullPointerException e) {
				LoggerUtils.getInstance().writeLogError( logger, "Null Pointer when inserting database" , e ); 
			}		
		}
    }
    
    /**
     * sort the status and show the first status in the first item of list
     */
    public void sortStatus (){
    	Iterator<StatusData> iter = listStatus.iterator();
		while (iter.hasNext()){
			StatusData item = iter.next();
			if(item.getStatus().equalsIgnoreCase(getCurrentStatus())){
				// Modifying the list directly while an iterator is open works only because the
				// method returns at once; continuing the loop would throw
				// ConcurrentModificationException.
				listStatus.remove(item);
				listStatus.add(0, item);
				return;
			}
		}
    }
    
    /**
     * check whether the status is exist when tried to add status
     * @param currentStatus
     * @return
     */
    public TempStatus findStatus(String currentStatus){
    	try {
			// Reads the whole repository on every call and returns the first case-insensitive
			// match, or null when nothing matches or a NullPointerException is caught.
			List<TempStatus> list = TempStatusRepository.getInstance().getAll();		
			for (TempStatus status : list) {
				if(status.getStatus().equalsIgnoreCase(currentStatus)){
					return status;
				}
			}
		} catch (NullPointerException e) {
			LoggerUtils.getInstance().writeLogError( logger, "Null Pointer when checking status" , e ); 
		}
		return null;
    }
    
    public boolean isDelete () {
    	return isDelete;
    }
    
    public void setDelete (boolean isDelete){
    	this.isDelete = isDelete;
    }
    
    
    public void clearCheckItem (){
		for (int i = 0; i < listStatus.size(); i++) {
			listStatus.get(i).setCheck(false);
		}
	}
    
    /**
     * Delete the selected item and return false if the deleted item is not equal to set status  otherwise return true
     * @return
     */
    public boolean removeSelectedThread (){
		// Example: list [Busy (checked), Away] with current "busy" removes Busy from list and
		// repository, returns true, then setCurrentStatus("Available") moves that entry to the
		// front or inserts it. The local name shadows the field and stays empty unless the current
		// status was removed.
		boolean isCurrentDeleted = false;
		String currentStatus = "";
		Iterator<StatusData> iter = listStatus.iterator();
		while (iter.hasNext()){
			StatusData status = iter.next();
			if(status.isCheck()){
				status.setCheck(false);
				if(status.getStatus().equalsIgnoreCase(getCurrentStatus())){
					isCurrentDeleted = true;
					currentStatus = defaultStatus;
				}
				try {
					TempStatus tempStatus = findStatus(status.getStatus());
			    	if(tempStatus!=null){
			    		TempStatusRepository.getInstance().delete(tempStatus);
			    	}	
				} catch (NullPointerException e) {
					LoggerUtils.getInstance().writeLogError( logger, "Null Pointer when deleting temp status" , e ); 
				}
				// Removing through the iterator is what allows deletion while looping.
				iter.remove();
			}
		}
		if(currentStatus.length()>0){
			setCurrentStatus(currentStatus);
		}
		return isCurrentDeleted;
	}
    
    
    public boolean isAllDefault (){
    	// Returns true for an empty list as well.
    	boolean isAllDefault = true;
		Iterator<StatusData> iter = listStatus.iterator();
		while (iter.hasNext()){
			StatusData item = iter.next();
			if(!item.isDefault()){
				isAllDefault = false;
				break;
			}
		}
		return isAllDefault;
	}
	
	/**
	 * Non-static inner class, so each entry holds a reference to the outer UserStatus.
	 */
	public class StatusData {	
		
		private NormalMessage normalMesssage;
		
		private boolean isDefault;
		
		private boolean isCheck;
		private String status;
		
		public StatusData (String status, boolean isCheck, boolean isDefault){
			this.setStatus(status);
			this.setCheck(isCheck);
			this.setDefault(isDefault);
		}

		public String getStatus() {
			return status;
		}

		public void setStatus(String status) {
			this.status = status;
			// Rebuilds the emoticon-rendered message from the text, passing the previous message
			// in; the constructor goes through this setter, so every entry starts with a message,
			// and setNormalMesssage overrides it only until the next setStatus.
			this.normalMesssage = EmoticonUtils.populateEmoticon(this.normalMesssage, null, status);
		}

		public boolean isCheck() {
			return isCheck;
		}

		public void setCheck(boolean isChecked) {
			this.isCheck = isChecked;
		}

		public boolean isDefault() {
			return isDefault;
		}

		public void setDefault(boolean isDefault) {
			this.isDefault = isDefault;
		}

		public NormalMessage getNormalMesssage() {
			return normalMesssage;
		}

		public void setNormalMesssage(NormalMessage normalMesssage) {
			this.normalMesssage = normalMesssage;
		}
		
	}
	
}
