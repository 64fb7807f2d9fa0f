/*
 * Reports messages and channel notifications as read. It builds JSONMessages batches of packet IDs
 * and runs them as UnreadMessageTask instances in the background. The one-to-one add overloads put
 * the packet IDs under the user's JID and pass them to sendReadStatus. The group and channel
 * overloads sort their items and key each ID by the group or channel JID, optionally followed by
 * the sender's user ID, and then sendReadMessagesGroup(Map) sends all batches in one task. Every
 * from value passes through validateAdminFrom, which maps the admin JID to the default domain.
 */
package com.milenex.inphochat.client.message;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.client.message.task.RetrieveUnReadMessageTask;
import com.milenex.inphochat.client.message.task.UnreadMessageTask;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.http.BaseServerResponse;
import com.milenex.inphochat.json.model.JSONMessages;
import com.milenex.inphochat.json.model.JSONUnreadMessages;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.ServerResponseHandler;
import com.milenex.inphochat.utils.StringHelper;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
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

public class MessageReadManager {
	/**
	 * Delay in seconds that schedule waits before running a task.
	 */
	private final int INTERVAL = 30;
	private static MessageReadManager instance = new MessageReadManager();
	/**
	 * One thread shared by every scheduled read task, so those tasks run one at a time.
	 */
	private static final ScheduledExecutorService worker = Executors.newSingleThreadScheduledExecutor();
	private static final Logger logger = LoggerFactory.getLogger(MessageReadManager.class);
	private static final String ACTION_GET_UPDATE_READ = ContextUtils.getString(R.string.action_post_read);
	private final Comparator<Message> messagesSort;
	private final Comparator<Notification> notificationSort;
	/**
	 * Resolved once at class load; validateAdminFrom compares against it, ignoring case.
	 */
	private static final String ADMIN_JID = XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid));
	
	private MessageReadManager()  {
		// Sorts by descending user ID, with a missing user counted as 0. Same-sender messages
		// become adjacent, so sendReadMessagesGroup queries the user repository only when the
		// sender changes. Example: IDs 2, none and 9 sort to 9, 2, none.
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
		// Sorts by notification JID in ascending string order, with null JIDs first, so
		// notifications from the same sender are grouped together.
		this.notificationSort = new Comparator<Notification>() {
			public int compare(Notification lhs, Notification rhs) {
				String lhsJid = lhs.getNotificationJid();
				String rhsJid = rhs.getNotificationJid();
				if (lhsJid == null) return (rhsJid == null) ? 0 : -1;
				if (rhsJid == null) return 1;
				return lhsJid.compareTo(rhsJid);
			}
		};
	}
	
	public static MessageReadManager getInstance() {
		return instance;
	}

	/**
	 * Posts the batch to the read action URL and converts the parsed reply into a
	 * BaseServerResponse; network and protocol errors propagate.
	 */
	public BaseServerResponse send(JSONUnreadMessages jsonUnreadMessages) throws ClientProtocolException, IOException{
		GlobalObjectParser clientMessage = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(jsonUnreadMessages, Config.ACTION_URL + ACTION_GET_UPDATE_READ);
		BaseServerResponse serverResponse = new BaseServerResponse();
		ServerResponseHandler responseHandler = ServerResponseHandler.getInstance();
		serverResponse = responseHandler.processBaseServerResponse(serverResponse, clientMessage);
		return serverResponse;
	}
	
	public void add(User user, Message message) {
		// Requires both objects plus a JID and a packet ID that StringHelper.isNull rejects as
		// absent; the single packet ID then goes out in its own task.
		if (user!=null && message!=null && !StringHelper.isNull(user.getUserJID()) && !StringHelper.isNull(message.getPacketID())) {
			add(user.getUserJID(), message.getPacketID());
		}
	}
	
	/**
	 * Returns null, not an empty list, for null or empty input. Null messages and messages without
	 * a packet ID are skipped, so the result can still be empty.
	 */
	public List<String> getPacketIDs(List<Message> messages) {
		List<String> listPacketIDs = null;
		
		if (messages !=null && !messages.isEmpty()) {
			listPacketIDs = new ArrayList<String>();
			
			Iterator<Message> iterator = messages.iterator();
			while (iterator.hasNext()) {
				Message message = iterator.next();
				if (message!=null && !StringHelper.isNull(message.getPacketID())) {
					listPacketIDs.add(message.getPacketID());
				}
			}
		}
		return listPacketIDs;
	}
	
	private void sendReadMessages(String userJID, List<Message> messages) {
		if (messages !=null) {
			List<String> listPacketIDs = getPacketIDs(messages);
			// Nothing is sent when no usable packet ID remains.
			if (listPacketIDs!=null && !listPacketIDs.isEmpty())
				add(userJID, listPacketIDs);
		}
	}
	
	public void add(User user, List<Message> messages) {
		if (user!=null && messages!=null && !StringHelper.isNull(user.getUserJID())) {
			sendReadMessages(user.getUserJID(), messages);
		}
	}

	/**
	 * Arrays.asList yields a fixed-size list; sorting it later is allowed because sorting only
	 * replaces elements.
	 */
	public void add(Group group, Message message) {
		if (group!=null && message!=null && !StringHelper.isNull(group.getGroupJID()) && !StringHelper.isNull(message.getPacketID())) {
			List<Message> messages = Arrays.asList(message);
			add(group, messages);
		}
	}

	public void add(Group group, List<Message> messages) {
		if (group!=null && messages!=null && !StringHelper.isNull(group.getGroupJID())) {
			sendReadMessagesGroup(group.getGroupJID(), messages);
		}
	}

	/**
	 * Stamps each batch with its map key as sender, mapping the admin JID to the default domain,
	 * and queues all non-null batches in one UnreadMessageTask; an empty or null map starts
	 * nothing.
	 */
	private void sendReadMessagesGroup(Map<String,JSONMessages> mapGroups) {
		if (mapGroups !=null && !mapGroups.isEmpty()) {
			List<JSONMessages> listRead = new ArrayList<JSONMessages>();
			
			Iterator<Entry<String, JSONMessages>> entries = mapGroups.entrySet().iterator();
			while (entries.hasNext()) {
				Entry<String, JSONMessages> mapValue = entries.next();
				
				JSONMessages jsonUnRead = mapValue.getValue();
				if (jsonUnRead!=null) {
					String userJID = mapValue.getKey();
					jsonUnRead.setFrom(validateAdminFrom(userJID));
					listRead.add(jsonUnRead);
				}
			}
			
			if (listRead !=null && !listRead.isEmpty()) {
				UnreadMessageTask task = new UnreadMessageTask(listRead);
				BackgroundUtils.getInstance().execute(task);
			}
		}
	}
	/**
	 * Appends the packet ID to the batch stored under previousID, or creates a batch with a new
	 * growable list for a new key. The map is created when null and is returned.
	 */
	private Map<String,JSONMessages> repopulateGroupRead(Map<String,JSONMessages> mapGroupRead, String packetID, String previousID) {
		if (mapGroupRead==null) mapGroupRead = new HashMap<String,JSONMessages>();
		
		if (mapGroupRead.containsKey(previousID)) {
			JSONMessages jsonMessages = mapGroupRead.get(previousID);
			jsonMessages.getIds().add(packetID);
			mapGroupRead.put(previousID, jsonMessages);
			
		} else {
			JSONMessages jsonMessages = new JSONMessages();
			List<String> listMessages = new ArrayList<String>();
			listMessages.add(packetID);
			
			jsonMessages.setIds(listMessages);
			mapGroupRead.put(previousID, jsonMessages);
		}
		
		return mapGroupRead;
	}
	
	private void sendReadNotificationsGroup(String groupJID, List<Notification> notification) {
		// Sorts the caller's list in place.
		Collections.sort(notification,notificationSort);
		String previousID = null;
		Map<String,JSONMessages> mapGroupRead = new HashMap<String,JSONMessages>();
		
		Iterator<Notification> iteratorMessage = notification.iterator();
		while (iteratorMessage.hasNext()) {
			Notification bitchatNotification = iteratorMessage.next();

			// The key comes from each notification's own group JID, followed by a slash and the
			// sender's user ID when a notification JID exists. Example: group JID g and sender JID
			// s give the key g, a slash, then what getUserIDfromJID returns for s.
			if(bitchatNotification.getNotificationJid() != null)
				previousID = bitchatNotification.getNotificationGroupJid() + "/" + XMPPClientConnection.getInstance().getUserIDfromJID(bitchatNotification.getNotificationJid());
			else
				previousID = bitchatNotification.getNotificationGroupJid();
			
			// The notification ID takes the place of a packet ID in the batch.
			mapGroupRead = repopulateGroupRead(mapGroupRead, bitchatNotification.getNotificationId(), previousID);
		}
		
		sendReadMessagesGroup(mapGroupRead);
	}

	private void sendReadMessagesGroup(String groupJID, List<Message> messages) {
		// Sorts the caller's list in place so that same-user messages are consecutive.
		Collections.sort(messages,messagesSort);
		String previousID = null;
		
		Map<String,JSONMessages> mapGroupRead = new HashMap<String,JSONMessages>();
		
		User previousUser = null;
		
		Iterator<Message> iteratorMessage = messages.iterator();
		while (iteratorMessage.hasNext()) {
			Message message = iteratorMessage.next();
			
			// Clearing the cached user forces the groupJID fallback below and makes the next
			// message that has a user query the repository again.
			if (message.getUser()==null) previousUser = null;
				else {
					if (previousUser ==null || previousUser.getUserID() != message.getUser().getUserID()) {
						previousUser = UserRepository.getInstance().getUserByUserID(message.getUser().getUserID());
						
					}
					if (previousUser != null)
						previousID = groupJID + "/" + XMPPClientConnection.getInstance().getUserIDfromJID(previousUser.getUserJID());
				}
			
			// A message without a user, or whose user lookup failed, is keyed by the group or
			// channel JID alone.
			if (previousUser==null || previousID == null) previousID = groupJID;
			
			mapGroupRead = repopulateGroupRead(mapGroupRead,  message.getPacketID(), previousID);
		}
		
		sendReadMessagesGroup(mapGroupRead);
	}

	public void add(Channel channel, Message message) {
		if (channel!=null && message!=null && !StringHelper.isNull(channel.getChannelKey()) && !StringHelper.isNull(message.getPacketID())) {
			List<Message> messages = Arrays.asList(message);
			add(channel, messages);
		}
	}

	/**
	 * Marks a single notification of the channel as read.
	 */
	public void add(Channel channel, Notification notification) {
		// Requires a non-empty channel key and notification ID, but the batch key is built from
		// the notification's group JID rather than from the channel key.
		if (channel!=null && notification!=null && !StringHelper.isNull(channel.getChannelKey()) && !StringHelper.isNull(notification.getNotificationId())) {
			List<Notification> notifications = Arrays.asList(notification);
			addFromNotification(channel, notifications);
		}
	}

	/**
	 * Marks a list of notifications of the channel as read.
	 */
	public void addFromNotification(Channel channel, List<Notification> notifications) {
		// A null list or missing channel key sends nothing.
		if (channel!=null && notifications!=null && !StringHelper.isNull(channel.getChannelKey())) {
			sendReadNotificationsGroup(channel.getChannelKey(), notifications);
		}
	}

	public void add(Channel channel, List<Message> messages) {
		// The channel key serves as the group JID, so channel messages are keyed exactly like
		// group messages.
		if (channel!=null && messages!=null && !StringHelper.isNull(channel.getChannelKey())) {
			sendReadMessagesGroup(channel.getChannelKey(), messages);
		}
	}
	
	/**
	 * Returns the JID unchanged unless it equals the admin JID ignoring case, in which case the
	 * default domain is returned; null passes through.
	 */
	private String validateAdminFrom(String userJID) {
		String from = userJID;
		if (userJID!=null && userJID.equalsIgnoreCase(ADMIN_JID)) from = Config.DEFAULT_DOMAIN;
		return from;
	}

	private void add(String userJID,String packetID) {
		JSONMessages unreadMessages = new JSONMessages();
		unreadMessages.setFrom(userJID);
		// Wraps the single packet ID in a fixed-size list to form one batch.
		List<String> listPacketIDs = Arrays.asList(packetID);
		unreadMessages.setIds(listPacketIDs);
		sendReadStatus(unreadMessages);
	}
	
	private void add(String userJID,List<String> listPacket) {
		JSONMessages unreadMessages = new JSONMessages();
		unreadMessages.setFrom(userJID);
		unreadMessages.setIds(listPacket);
		sendReadStatus(unreadMessages);
	}
	
	private void sendReadStatus(JSONMessages unreadMessages) {
		if (unreadMessages!=null) {
			// Admin mapping happens here, so every one-to-one batch passes through it; each call
			// starts its own background task.
			unreadMessages.setFrom(validateAdminFrom(unreadMessages.getFrom()));
			UnreadMessageTask task = new UnreadMessageTask(unreadMessages);
			BackgroundUtils.getInstance().execute(task);
		}

	}
	
	/**
	 * Hands a new RetrieveUnReadMessageTask to the background executor without waiting for it.
	 */
	public void reinitiatePendingUnreadMessageFromDatabase() {
		RetrieveUnReadMessageTask retrieveUnReadMessageTask = new RetrieveUnReadMessageTask();
		BackgroundUtils.getInstance().execute(retrieveUnReadMessageTask);
	}
	
	/**
	 * Runs the given task once, after INTERVAL (30) seconds, on the shared single thread.
	 */
	public void schedule(UnreadMessageTask unreadMessageTask) {
	      worker.schedule(unreadMessageTask, INTERVAL, TimeUnit.SECONDS);
	}
}
