/*
 * The singleton draft of a broadcast being composed: its recipients, which are unique by
 * case-insensitive JID, its attachments as ChatData, its message text, its thumbnail, its image
 * model and a processing flag. Screens fill it step by step, and getToBroadcast joins the
 * recipients into the ";"-separated string that identifies the broadcast. Reset methods clear
 * different subsets of this state: removeAll clears almost everything, while removeEditBroadcast
 * keeps the recipients and the thumbnail. imagesModel is not reset by any method here.
 */
package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.rhmessenger.model.ContactData;

import java.util.ArrayList;

public class BroadcastMessage {
	/**
	 * Save temporary broadcast order list
	 */
	private static BroadcastMessage instance = new BroadcastMessage();

	private static final Logger logger = LoggerFactory.getLogger(BroadcastMessage.class);
	private ArrayList<ContactData> list = new ArrayList<ContactData>();
	private ArrayList<ChatData> listAttachment = new ArrayList<ChatData>();
	private String message;
	private boolean isProcessing;
	private String thumbnail = "";
	private ImagesModel imagesModel;

	public ImagesModel getImagesModel() {
		return imagesModel;
	}

	public void setImagesModel(ImagesModel imagesModel) {
		this.imagesModel = imagesModel;
	}

	public static BroadcastMessage getInstance(){
		return instance;
	}

	public ArrayList<ContactData> getBroadCastMessageRecipient(){
		return list;
	}

	public void setBroadCastMessageRecipient(ArrayList<ContactData> list) {
		this.list = list;
	}
	/**
	 * Add recipient if it's not previously selected
	 * @param contactData
	 * @throws Exception
	 */
	public void addRecipient(ContactData contactData) throws Exception{
		// A duplicate throws with the contact's name in the message and leaves the list unchanged.
		if(isRecipientJIDExist(contactData.getJid())){
			throw new Exception(contactData.getName() +" is already selected");
		}
		list.add(contactData);
	}
	public boolean isRecipientJIDExist(String jid){
		for(ContactData contact : list){
			if(contact.getJid().equalsIgnoreCase(jid)){
				return true;
			}
		}
		return false;
	}

	public int getCount(){
		return list.size();
	}

	public ContactData getItem(int position){
		return list.get(position);
	}

	public void removeItem(String jid){
		for(int i=0;i<getCount();i++){
			if(getItem(i).getJid().equalsIgnoreCase(jid)){
				list.remove(i);
				break;
			}
		}
	}

	public String getMessage() {
		return message;
	}

	public void setMessage(String message) {
		this.message = message;
	}
	
	/**
	 * Clears recipients, attachments, message, thumbnail and the processing flag; the message
	 * becomes "" rather than null.
	 */
	public void removeAll(){
		list.clear();
		listAttachment.clear();
		message = "";
		setThumbnail("");
		setProcessing(false);
	}
	
	/**
	 * Keeps the recipients, thumbnail and processing flag, and clears only the attachments and the
	 * message text.
	 */
	public void removeEditBroadcast(){
		listAttachment.clear();
		message = "";
	}
	
	public void removeAttachment(){
		listAttachment.clear();
	}
	
	public void removeContact(){
		this.list.clear();
	}
	
	public void removeMessage(){
		message = "";
	}

	public ArrayList<ChatData> getAttachment(){
		return listAttachment;
	}

	public ChatData getItemAttachment(int position){
		return listAttachment.get(position);
	}

	public void addAttachment(ChatData attachment){
		this.listAttachment.add(attachment);
	}

	public int getAttachmentCount(){
		return this.listAttachment.size();
	}
	
	/**
	 * Joins the recipients' JIDs in list order with ";" and no trailing separator: a, b, c gives
	 * "a;b;c", one recipient gives just its JID, and an empty list gives "".
	 */
	public String getToBroadcast(){
		String temp = "";
		for(int i=0;i<getCount();i++){
			temp = temp + getInstance().getItem(i).getJid();
			if(i!= getInstance().getCount()-1){
				temp = temp + ";";
			}
		}
		return temp;
	}

	public boolean isProcessing() {
		return isProcessing;
	}

	public void setProcessing(boolean isProcessing) {
		this.isProcessing = isProcessing;
	}

	public String getThumbnail() {
		return thumbnail;
	}

	public void setThumbnail(String thumbnail) {
		this.thumbnail = thumbnail;
	}
	
	public void clearThumbnail() {
		thumbnail = "";
	}
	/**
	 * Check whether the file is already among the attachments
	 */
	public boolean isImageUploadExist(String path){
		// Filenames are compared ignoring case, and null entries in the list are skipped.
		for(ChatData aChatData: listAttachment){
			if(aChatData!=null){
				if(aChatData.getFilename().equalsIgnoreCase(path)){
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each attachment with a filename is passed along with the joined recipient string; a failure
	 * is logged and the loop goes on to the next attachment.
	 */
	public void deleteThreadUpload() {
		for(ChatData aChatData: listAttachment){
			if(aChatData!=null&&aChatData.getFilename()!=null){
				try {
					ThreadDetection.getInstance().deleteThreadBroadcast(aChatData.getFilename(),getToBroadcast());
				} catch (InphoChatException e) {
					LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
				}
			}
		}
	}
}
