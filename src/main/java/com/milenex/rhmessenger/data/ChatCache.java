package com.milenex.rhmessenger.data;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.ChatMessage;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.WeakHashMap;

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
    private WeakHashMap<String, List<ChatMessage>> listMessages;
    
    //Strong references to the keys so entries stay until removed
    private final Set<String> strongKeys = new HashSet<String>();
    
    private ChatCache(){
        // WeakHashMap holds keys weakly, so strongKeys keeps each String key strongly referenced
        // until its chat is removed.
        listMessages = new WeakHashMap<String, List<ChatMessage>>(); 
    }
    
    /**
     * Method to save messages into memory
     * @param user
     * @param lastMessages
     */
    public void saveChat(String user, List<ChatMessage> lastMessages){
        //Adding into HashMap
        listMessages.put(user, lastMessages);
        strongKeys.add(user);
    }
    
    /**
     * Method to delete chat messages from memory
     * @param user
     */
    public void deleteChat(String user){
        if(listMessages.containsKey(user)){
            listMessages.remove(user);
            strongKeys.remove(user);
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
        strongKeys.clear();
    }
    
    /**
     * Remove all list
     */
    public void removeAll(){
        // Swaps in a new map rather than clearing the old one.
        listMessages = new WeakHashMap<String, List<ChatMessage>>();
        strongKeys.clear();
    }
}
