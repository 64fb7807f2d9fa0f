/*
 * Turns locally deleted messages into delete batches keyed by conversation and runs them in a
 * background task, and can also post such a batch to the server. addDeletedMessages sorts the
 * messages by user ID. For each message it resolves the channel, group and user through the
 * repositories to build a key, and repopulateGroupDeleted collects the packet IDs under that key.
 * sendDeletedMessagesGroup then stamps each batch with its key as sender, mapping the admin JID to
 * the default domain, and runs one DeletedMessageTask for all batches. send posts a batch to the
 * delete action URL, and schedule delays a task on one shared scheduler thread.
 */
package com.milenex.inphochat.client.message;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.client.message.task.DeletedMessageTask;
import com.milenex.inphochat.client.message.task.RetrieveDeletedMessageTask;
import com.milenex.inphochat.data.ChannelsRepository;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.json.model.JSONDeletedMessages;
import com.milenex.inphochat.json.model.JSONMessagePacketID;
import com.milenex.inphochat.json.model.JSONMessagesDelete;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.ServerResponseHandler;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.apache.http.client.ClientProtocolException;

public class MessageDeletedManager {
	/**
	 * Delay in seconds that schedule waits before running a task.
	 */
	private final int INTERVAL = 30;
	private static MessageDeletedManager instance = new MessageDeletedManager();
	/**
	 * A single thread is shared by every scheduled delete task, so those tasks run one at a time
	 * in the order their delays expire.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private static final String ACTION_DELETE_MESSAGES = ContextUtils.getString(R.string.action_post_delete);
	private final Comparator<Message> messagesSort;
	/**
	 * Resolved once at class load from the admin_jid resource; validateAdminFrom compares batch
	 * keys against it, ignoring case.
	 */
	private static final String ADMIN_JID = XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid));
	
	private MessageDeletedManager()  {
		// Orders messages by descending user ID and treats a missing user as 0. Messages from the
		// same sender therefore sit next to each other, and the cached user lookup in
		// sendDeletedMessages is reused. Example: user IDs 3, none and 7 sort to 7, 3, none.
		this.messagesSort= new  Comparator<Message>() {
			@Override
			public int compare(Message lhs, Message rhs) {
				int result = 0;
				
				Integer lhsUserID = (lhs.getUser()!=null) ? lhs.getUser().getUserID() : 0;
				Integer rhsUserID = (rhs.getUser()!=null) ? rhs.getUser().getUserID() : 0;
				
				if (lhsUserID>rhsUserID)
					result = -1;
				else if (lhsUserID.intValue()==rhsUserID.intValue())
					result = 0;
				else result = 1;
				return result;
			}
		};
	}
	
	public static MessageDeletedManager getInstance() {
		return instance;
	}

	/**
	 * Posts the batch to the delete action URL and converts the parsed reply into a
	 * BaseServerResponse; network and protocol errors propagate to the caller.
	 */
	public BaseServerResponse send(JSONDeletedMessages jsonDeletedMessages) throws ClientProtocolException, IOException{
		GlobalObjectParser clientMessage = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(jsonDeletedMessages, Config.ACTION_URL + ACTION_DELETE_MESSAGES);
		BaseServerResponse serverResponse = new BaseServerResponse();
		ServerResponseHandler responseHandler = ServerResponseHandler.getInstance();
		serverResponse = responseHandler.processBaseServerResponse(serverResponse, clientMessage);
		return serverResponse;
	}
	
	/**
	 * Null or empty lists are ignored, so no task is started when nothing was deleted.
	 */
	public void addDeletedMessages(List<Message> deletedMessage) {
		if (deletedMessage != null && !deletedMessage.isEmpty())
			sendDeletedMessages(deletedMessage);
	}

	/**
	 * An empty or null map starts nothing; otherwise all non-null batches go out together in one
	 * DeletedMessageTask.
	 */
	private void sendDeletedMessagesGroup(Map<String,JSONMessagesDelete> mapGroups) {
		if (mapGroups !=null && !mapGroups.isEmpty()) {
			List<JSONMessagesDelete> listDelete = new ArrayList<JSONMessagesDelete>();
			
			Iterator<Entry<String, JSONMessagesDelete>> entries = mapGroups.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, JSONMessagesDelete> mapValue = entries.next();
				
				JSONMessagesDelete jsonDeleteMessages = mapValue.getValue();
				if (jsonDeleteMessages!=null) {
					String userJID = mapValue.getKey();
					// The map key becomes the from value, with the admin JID replaced by the
					// default domain.
					jsonDeleteMessages.setFrom(validateAdminFrom(userJID));
					listDelete.add(jsonDeleteMessages);
				}
			}
			
			if (listDelete !=null && !listDelete.isEmpty()) {
				DeletedMessageTask task = new DeletedMessageTask(listDelete);
				BackgroundUtils.getInstance().execute(task);
			}
		}
	}
	/**
	 * Appends the packet ID and its type to the batch stored under previousID, or creates a
	 * one-item batch for a new key. The map is created when null and is returned. A batch can hold
	 * entries with different types.
	 */
	private Map<String,JSONMessagesDelete> repopulateGroupDeleted(Map<String,JSONMessagesDelete> mapGroupDeleted, String packetID, Integer type, String previousID) {
		if (mapGroupDeleted==null) mapGroupDeleted = new HashMap<String,JSONMessagesDelete>();
		
		JSONMessagePacketID messagePacketID = new JSONMessagePacketID();
		messagePacketID.setId(packetID);
		messagePacketID.setType(type);
		
		if (mapGroupDeleted.containsKey(previousID)) {
			JSONMessagesDelete jsonMessages = mapGroupDeleted.get(previousID);
			jsonMessages.getMessageIDs().add(messagePacketID);
			mapGroupDeleted.put(previousID, jsonMessages);
			
		} else {
			JSONMessagesDelete jsonMessages = new JSONMessagesDelete();
			List<JSONMessagePacketID> listMessageID = new ArrayList<JSONMessagePacketID>();
			listMessageID.add(messagePacketID);
			
			jsonMessages.setMessageIDs(listMessageID);
			mapGroupDeleted.put(previousID, jsonMessages);
		}
		
		return mapGroupDeleted;
	}
	
	private void sendDeletedMessages(List<Message> deletedMessage) {
		// Sorts the caller's list in place, so the list must allow element replacement.
		Collections.sort(deletedMessage, messagesSort);
		String previousID = null;
		
		Map<String,JSONMessagesDelete> mapGroupDeleted = new HashMap<String,JSONMessagesDelete>();
		
		User previousUser = null;
		Channel currentChannel = null;
		Group currentGroup = null;
		
		Iterator<Message> iteratorMessage = deletedMessage.iterator();
		while (iteratorMessage.hasNext()) {
			Message message = iteratorMessage.next();
			// Starts at 0 and becomes 1 for a group or channel key, for a broadcast, or for any
			// message attached to a channel or group.
			Integer type = 0;
			String groupJID = null;
			previousID = null;
			
			// A channel takes precedence over a group. The repository is queried only when the ID
			// differs from the one last looked up, and groupJID stays null if the lookup returns
			// nothing.
			if (message.getChannel() != null) {
				if (currentChannel ==null || currentChannel.getChannelId() != message.getChannel().getChannelId()) {
					currentChannel = ChannelsRepository.getInstance().getChannelsByChannelId(message.getChannel().getChannelId());
				}
				
				if(currentChannel != null)
					groupJID = currentChannel.getChannelKey();
			} else if (message.getGroup() != null) {
				if (currentGroup ==null || currentGroup.getGroupID() != message.getGroup().getGroupID()) {
					currentGroup = GroupRepository.getInstance().getGroupByGroupID(message.getGroup().getGroupID());
				}
				
				if(currentGroup != null)
					groupJID = currentGroup.getGroupJID();
			}
			
			// Incoming messages without a user are keyed by the group JID. Incoming messages from
			// a known user in a group or channel are keyed by the group JID, a slash and the ID
			// that getUserIDfromJID returns for the sender, with type 1. Direct incoming messages
			// use the sender's JID. Outgoing messages use the active account's JID.
			if (message.getIncoming()) {
				if (message.getUser()==null) previousID = groupJID;
					else {
						if (previousUser ==null || previousUser.getUserID() != message.getUser().getUserID()) {
							previousUser = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
							
						}
						if (previousUser != null) {
							if (groupJID != null) {
								previousID = groupJID + "/" + XMPPClientConnection.getInstance().getUserIDfromJID(previousUser.getUserJID());
								type = 1;
							} else 
								{previousID = previousUser.getUserJID(); type = 0; }
						}
					}
			} else previousID = Cache.getActiveAccount().getJid();
			
			// This can turn a direct key's type 0 into 1, for example when the message is a
			// broadcast.
			if (message.getBroadcast() || message.getChannel() !=null || message.getGroup() != null)
				type = 1;
			
			// A message whose key could not be resolved, such as one with an unknown user, is left
			// out of every batch.
			if (previousID != null) {
				mapGroupDeleted = repopulateGroupDeleted(mapGroupDeleted,  message.getPacketID(), type, previousID);
			}
		}
		
		// Runs once after the loop, so all batches of this call share one background task.
		sendDeletedMessagesGroup(mapGroupDeleted);
	}
	
	/**
	 * Returns the JID unchanged unless it equals the admin JID ignoring case, in which case the
	 * default domain is used instead; null passes through.
	 */
	private String validateAdminFrom(String userJID) {
		String from = userJID;
		if (userJID!=null && userJID.equalsIgnoreCase(ADMIN_JID)) from = Config.DEFAULT_DOMAIN;
		return from;
	}
	/**
	 * Hands a new RetrieveDeletedMessageTask to the background executor and returns without
	 * waiting for it.
	 */
	public void reinitiatePendingUnreadMessageFromDatabase() {
		RetrieveDeletedMessageTask retrieveDeletedMessageTask = new RetrieveDeletedMessageTask();
		BackgroundUtils.getInstance().execute(retrieveDeletedMessageTask);
	}
	
	/**
	 * Runs the given task once, after INTERVAL (30) seconds, on the shared single thread.
	 */
	public void schedule(DeletedMessageTask deletedMessageTask) {
	      worker.schedule(deletedMessageTask, INTERVAL, TimeUnit.SECONDS);
	}
}
