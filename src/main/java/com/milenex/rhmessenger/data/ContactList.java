/*
 * Keeps the contact list and a second list, listAll, in one shared instance. The lookups scan only
 * the first list, comparing JIDs or names while ignoring case. copyClone makes listAll refer to
 * the same list object rather than a copy.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.ContactData;

import java.util.ArrayList;

public class ContactList {

	private static ContactList instance = new ContactList();
	
	private ArrayList<ContactData> list; 
	private ArrayList<ContactData> listAll;
	
	public ContactList() {
		list  	= new ArrayList<ContactData>();
		listAll = new ArrayList<ContactData>();
	}
	
	public static ContactList getInstance() {
		return instance;
	}

	/**
	 * @return the contactList
	 */
	public ArrayList<ContactData> getContactList() {
		return list;
	}

	/**
	 * @param contactList the contactList to set
	 */
	public void setContactList(ArrayList<ContactData> contactList) {
		this.list = contactList;
	}
	
	public void addContact(ContactData data){
		list.add(data);
	}
	
	public int getCount(){
		return list.size();
	}
	
	public ContactData getItem(int position){
		return list.get(position);
	}
	
	/**
	 * Removes only the first contact whose JID matches, ignoring case, then stops; if nothing
	 * matches, the list is unchanged.
	 */
	public void removeItem(String JID){
		for(int i = 0; i< getCount(); i++){
			if(getItem(i).getJid().equalsIgnoreCase(JID)){
				list.remove(i);
				break;
			}
		}
		
	}
	
	public boolean isRecipientExist(String JID){
		for(int i = 0; i< getCount(); i++){
			if(getItem(i).getJid().equalsIgnoreCase(JID)){
				return true;
			}
		}
		return false;
	}
	
	public ContactData getRecipientFromJID(String JID){
		for(int i = 0; i< getCount(); i++){
			if(getItem(i).getJid().equalsIgnoreCase(JID)){
				return getItem(i);
			}
		}
		return null;
	}
	
	/**
	 * Returns the first contact whose name matches, ignoring case, or null when none does.
	 */
	public ContactData getRecipientFromName(String name){	
		for(int i = 0; i< getCount(); i++){
			if(getItem(i).getName().equalsIgnoreCase(name)){
				return getItem(i);
			}
		}
		return null;
	}

	/**
	 * @return the listAll
	 */
	public ArrayList<ContactData> getListAll() {
		return listAll;
	}

	/**
	 * @param listAll the listAll to set
	 */
	public void setListAll(ArrayList<ContactData> listAll) {
		this.listAll = listAll;
	}	
	
	public void copyClone(){
		// After this both fields point at one list, so removeAll's two clear calls empty that same
		// list, and contacts added through addContact show up in getItemClone.
		this.listAll	= list;
	}
	
	public int getCountClone(){
		return listAll.size();
	}
	
	public ContactData getItemClone(int position){
		return listAll.get(position);
	}
	
	public void removeAll(){
		list.clear();
		listAll.clear();
	}
}
