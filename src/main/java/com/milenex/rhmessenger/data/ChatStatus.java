/*
 * Records whether chat is in single or group mode as a ChatManager.Type in one shared instance; it
 * starts as single chat, and only the two setters change it.
 */
package com.milenex.rhmessenger.data;

import com.milenex.inphochat.client.ChatManager;

/**
 * Class maintain state of chat
 */
public class ChatStatus {

    private static ChatStatus instance = new ChatStatus();
    
    private ChatManager.Type type;
    
    public ChatStatus() {
    	type = ChatManager.Type.singlechat;
    }
    
    public static ChatStatus getInstance() {
        return instance;
    }
    
    public ChatManager.Type getType() {
		return type;
	}
    
    /**
     * Set single chat
     */
    public void setSingleChat(){
    	this.type = ChatManager.Type.singlechat;
    }
    
    /**
     * Set group chat
     */
    public void setGroupChat(){
    	this.type = ChatManager.Type.groupchat;
    }
}
