package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.ChatMessage;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Class to save messages in memory 
 */
public class ChatCache {
    
    private static ChatCache instance = new ChatCache();
    
    //Logging
    private static final Logger logger = LoggerFactory.getLogger(ChatCache.class);
    
    public static ChatCache getInstance() {
        return instance;
    }
    
    //List to hold chat message(s)
    private HashMap<String, List<ChatMessage>> listMessages;
    
    private ChatCache(){
        // Keys are held strongly, so an entry stays until its chat is removed.
        listMessages = new HashMap<String, List<ChatMessage>>(); 
    }
    
    /**
     * Method to save messages into memory
     * @param user
     * @param lastMessages
     */
    public void saveChat(String user, List<ChatMessage> lastMessages){
        //Adding into HashMap
        listMessages.put(user, lastMessages);
    }
    
    /**
     * Method to delete chat messages from memory
     * @param user
     */
    public void deleteChat(String user){
        if(listMessages.containsKey(user)){
            listMessages.remove(user);
        }
    }
    
    /**
     * Method to retrieve chat messages
     * @param user
     * @return
     */
    public List<ChatMessage> getChat(String user){
        //Check if value present or not
        return listMessages.containsKey(user) ? listMessages.get(user) : new ArrayList<ChatMessage>();
    }
    
    /**
     * Method to remove all chat messages
     */
    public void deleteAllChats(){
        // Empties the same map in place.
        listMessages.clear();
    }
    
    /**
     * Remove all list
     */
    public void removeAll(){
        // Swaps in a new map rather than clearing the old one.
        listMessages = new HashMap<String, List<ChatMessage>>();
    }
}
