/*
 * Wraps the XMPP connection's roster and privacy lists for the chat client. It covers roster add
 * and remove, replies to subscription requests, copying roster entries into the local user store,
 * and reading presence as a 0 to 3 state or a text label. It also publishes the user's own status
 * and keeps a server-side privacy list named by listName that holds blocked JIDs, updating local
 * user types in UserRepository to match. setStatus sends its presence through
 * PacketInterceptorUtils.getAnswer on a background thread, and setScheduler and cancelScheduler
 * pass the outcome to the listener and the cached account. The static roster methods use
 * clientConnection, which is only assigned by the constructor, so getInstance must have been
 * called once before them.
 */
package com.milenex.inphochat.client;

import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.ChangesStatusListener;
import com.milenex.inphochat.model.ContactName;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.jivesoftware.smack.PrivacyList;
import org.jivesoftware.smack.PrivacyListManager;
import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.RosterEntry;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.PrivacyItem;
import org.jivesoftware.smack.packet.RosterPacket;

//controller for all list friends methods

public class ListFriendManager {

	private static final Logger logger = LoggerFactory.getLogger(ListFriendManager.class);
	/**
	 * Name of the one privacy list that every block, unblock and block-status method reads or
	 * writes.
	 */
	private final String listName = "Blacklist";
	private static ListFriendManager instance = null;
	/**
	 * Static but assigned in the private constructor, so it stays null until the first getInstance
	 * call; the static methods addToRoster, removeFromRoster and replySubscriptionRequest
	 * dereference it directly.
	 */
	private static XMPPClientConnection clientConnection;
	/**
	 * Last status text passed to setStatus; it is written under the instance lock and read by
	 * cancelScheduler for the listener callback and the account update.
	 */
	private String statusUser;
	/**
	 * Last numeric state passed to setStatus (0 to 3), persisted by cancelScheduler only when the
	 * server acknowledged the presence.
	 */
	private Integer onlinePresence;
	private ChangesStatusListener changesStatusListener;

	private ListFriendManager() {
		clientConnection = XMPPClientConnection.getInstance();
	}

	public static ListFriendManager getInstance() {
		if (instance == null)
			instance = new ListFriendManager();
		return instance;
	}

	/**
	 * Converts userID to a JID for the new entry and uses getUserIDfromJID(userID) as its display
	 * name; groups may be null, as replySubscriptionRequest passes. XMPP failures are logged and
	 * rethrown as InphoChatException.
	 */
	public static void addToRoster(String userID, String[] groups)
			throws InphoChatException {

		try {
			LoggerUtils.getInstance().writeLogDebug(logger, "addToRoster");
			clientConnection.getConnection()
					.getRoster()
					.createEntry(
							clientConnection.getJIDofUserID(userID),
							XMPPClientConnection.getInstance().getUserIDfromJID(
									userID), groups);
		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend addToRoster Error ", e);
			throw new InphoChatException("Add roaster failed", e);
		}
	}

	/**
	 * Looks up the roster entry by the JID derived from userID and removes that entry, wrapping
	 * XMPP failures in InphoChatException.
	 */
	private static void removeFromRoster(String userID) throws InphoChatException {
		try {
			LoggerUtils.getInstance().writeLogDebug(logger, "removeFromRoster");
			clientConnection
					.getConnection()
					.getRoster()
					.removeEntry(
							clientConnection.getConnection().getRoster()
									.getEntry(clientConnection.getJIDofUserID(userID)));
		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend removeFromRoster Error ", e);

			throw new InphoChatException("Failed to remove from roaster", e);
		}
	}

	/**
	 * Returns at once and does the work on a new thread: it sends a subscribed or unsubscribed
	 * presence to the JID of the given user, then adds or removes the roster entry to match.
	 * Failures in either step are only reported inside the thread, never to the caller.
	 */
	public static void replySubscriptionRequest(final String to,
			final boolean grant)  {
		LoggerUtils.getInstance()
				.writeLogDebug(logger, "replySubcriptionRequest");

		(new Thread(new Runnable() {

			@Override
			public void run() {
				Presence subscription;
				if (grant) {
					subscription = new Presence(Presence.Type.subscribed);
				} else {
					subscription = new Presence(Presence.Type.unsubscribed);
				}
				subscription.setTo(clientConnection.getJIDofUserID(to));
				PacketSenderUtils.getInstance().sendPacketXMPP(subscription);

				if (grant) {
					try {
						addToRoster(to, null);
					} catch (InphoChatException e) {
						e.printStackTrace();
					}
				} else {
					try {
						removeFromRoster(to);
					} catch (InphoChatException e) {
						LoggerUtils.getInstance().writeLogError(logger,
								"Reply to subcription Failed ", e);
					}
				}

			}
		})).start();
	}

	public void setChangesStatusListener(
			ChangesStatusListener changesStatusListener) {
		this.changesStatusListener = changesStatusListener;
	}

	/**
	 * Runs only while the PreferenceManager roster-loaded flag is unset. Each roster entry with a
	 * non-null JID becomes a User of type others for the active account, and the results are
	 * written in one insert-or-update batch.
	 */
	public void getRosterFriends() {

		if (!PreferenceManager.getInstance().isRosterLoaded()) {
			try {
				Roster roster = getRoster();

				if (roster != null) {
					if (roster.getEntries() != null) {
						List<User> userUpdate = new ArrayList<User>();
						for (RosterEntry entry : roster.getEntries()) {

							String jid = entry.getUser();
							String name = entry.getName();
							if (jid != null) {
								if (name == null) {
									// An entry without a nickname gets the user ID taken from its
									// JID as its display name.
									name = XMPPClientConnection.getInstance()
											.getUserIDfromJID(jid);
								}

								User user = new User(Cache.getActiveAccount(),
										jid, name, "", "",
										User.UserType.others);
								userUpdate.add(user);
							}
						}

						UserRepository.getInstance().updateAllUserList(
								userUpdate, DatabaseHelper.DDLType.INSERT_UPDATE);
						// The flag is set only after the repository write returns, so any
						// exception above skips it and the next call loads the roster again.
						PreferenceManager.getInstance().setRosterLoaded();
					}
				}
			} catch (Exception e) {
				logger.error("Exception ", e);
			}
		}
	}

	public Roster getRoster() {
		return XMPPClientConnection.getInstance().getConnection().getRoster();
	}

	/**
	 * Maps the roster presence to a label through retrieveState and getOnlinePresence; for
	 * example, mode away gives state 2, which gives "away". The username must be non-null, since
	 * the presence is dereferenced directly.
	 */
	public String getPresence(String username) {
		LoggerUtils.getInstance().writeLogDebug(logger, "getPresence");
		Presence presence = getPresenceFromRoster(username);
		int state = retrieveState(presence.getMode(), presence.isAvailable());
		return getOnlinePresence(state);
	}

	/**
	 * Returns the numeric state rather than a label.
	 */
	public Integer getPresenceState(String username) {

		LoggerUtils.getInstance().writeLogDebug(logger, "getPresence");
		Presence presence = getPresenceFromRoster(username);
		if (presence == null) {
			// A null presence, which is what a null username yields, is replaced by an available
			// one, so the result is 1 in that case.
			presence = new Presence(Presence.Type.available, "", 0, Presence.Mode.available);
		}

		return retrieveState(presence.getMode(), presence.isAvailable());
	}

	// method to get the userlist
	public ArrayList<ContactName> getUserList(boolean friendOnly)
			throws InphoChatException {

		LoggerUtils.getInstance().writeLogDebug(logger, "getUserList");

		// Builds one ContactName per roster entry, or only per entry whose subscription type is
		// both when friendOnly is set. Each one gets its presence label and status text and starts
		// as "friend"; getBlockStatus then changes that field for users on the blacklist.
		Roster roster = clientConnection.getConnection().getRoster();
		ArrayList<ContactName> listUser = new ArrayList<ContactName>(
				roster.getEntryCount());
		Collection<RosterEntry> rosterEntries = roster.getEntries();

		if (friendOnly) {
			for (RosterEntry entry : rosterEntries) {
				if (entry.getType().equals(RosterPacket.ItemType.both)) {

					String user = clientConnection.getUserIDfromJID(entry
							.getUser());
					// getPresence receives the entry's full JID while getStatus receives the user
					// ID; both pass through getJIDofUserID inside getPresenceFromRoster.
					String presence = getPresence(entry.getUser());
					String status = getStatus(user);

					listUser.add(new ContactName(user, status, presence,
							"friend"));

				}
			}
		} else {
			for (RosterEntry entry : rosterEntries) {

				String user = clientConnection.getUserIDfromJID(entry.getUser());
				String presence = getPresence(entry.getUser());
				String status = getStatus(user);

				listUser.add(new ContactName(user, status, presence, "friend"));
			}
		}
		return getBlockStatus(listUser);

	}

	/**
	 * Renames every roster entry whose JID equals the JID derived from the argument; when no entry
	 * matches, nothing changes.
	 */
	public void setNickname(String jid, String nickname) {
		LoggerUtils.getInstance().writeLogDebug(logger, "setNickname");
		Roster roster = clientConnection.getConnection().getRoster();
		Collection<RosterEntry> rosterEntries = roster.getEntries();

		for (RosterEntry entry : rosterEntries) {
			if (entry.getUser().equals(clientConnection.getJIDofUserID(jid))) {
				entry.setName(nickname);

			}
		}

	}

	/**
	 * Inverse of retrieveState: 1 gives online, 2 away and 3 busy, while 0 and any other value
	 * give offline.
	 */
	private String getOnlinePresence(int state) {
		if (state == 1) {
			return "online";
		}
		if (state == 2) {
			return "away";
		}
		if (state == 3) {
			return "busy";
		}
		return "offline";
	}

	/**
	 * Uses the presence's status text, falling back to the presence's toString() when no status
	 * text is set.
	 */
	public String getStatus(String username) {
		LoggerUtils.getInstance().writeLogDebug(logger, "getStatus");
		Presence presence = getPresenceFromRoster(username);

		String status = presence.getStatus();
		if (status == null) {
			status = presence.toString();

		}
		return status;

	}

	public RosterEntry getRosterEntry(String user) {

		return clientConnection.getConnection().getRoster().getEntry(user);

	}

	/**
	 * Returns null for a null user; otherwise it converts the user to a JID and asks the roster
	 * for that JID's presence.
	 */
	private Presence getPresenceFromRoster(String user) {
		Presence presence = null;
		if (user != null) {
			String jid = clientConnection.getJIDofUserID(user);
			presence = clientConnection.getConnection().getRoster()
					.getPresence(jid);
		}
		return presence;

	}

	/**
	 * dnd takes precedence (3), then xa or away (2), then any other mode while available (1), else
	 * 0. For example, mode chat while available gives 1, and an unavailable presence with a null
	 * mode gives 0.
	 */
	private int retrieveState(Presence.Mode userMode, boolean isOnline) {
		int userState = 0;
		if (userMode == Presence.Mode.dnd) {
			userState = 3;
		} else if (userMode == Presence.Mode.xa
				|| userMode == Presence.Mode.away) {
			userState = 2;
		} else if (isOnline) {
			userState = 1;
		}
		return userState;

	}

	/**
	 * The thread maps 1, 2 and 3 to modes available, away and dnd; 0 or any other value leaves the
	 * mode null. The type is always available, with priority 0.
	 */
	public void setStatus(final String status, final int onlineStatus) {

		Thread thread = new Thread(new Runnable() {

			@Override
			public void run() {

				LoggerUtils.getInstance().writeLogDebug(logger, "setStatus");

				try {

					Presence.Type type = Presence.Type.available;
					Presence.Mode mode = null;
					if (onlineStatus != 0) {
						if (onlineStatus == 1) {
							mode = Presence.Mode.available;
						} else if (onlineStatus == 2) {
							mode = Presence.Mode.away;
						} else if (onlineStatus == 3) {
							mode = Presence.Mode.dnd;
						}
					}
					Presence presence = new Presence(type, status, 0, mode);
					// The lock keeps statusUser and onlinePresence from one call paired while
					// setScheduler blocks waiting for the server reply and cancelScheduler reads
					// them back, even when setStatus calls overlap.
					synchronized (ListFriendManager.this) {
						statusUser = status;
						ListFriendManager.this.onlinePresence = onlineStatus;
						setScheduler(presence);
					}

				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger,
							"ListFriend setStatus Error ", e);
				}
			}
		});
		thread.start();
	}

	/**
	 * Writes the state and status into the cached active account, then persists that account
	 * through AccountRepository.
	 */
	public void updatePresence(Integer onlineStatus, String status) {
		Cache.getActiveAccount().setPresence(onlineStatus);
		Cache.getActiveAccount().setStatus(status);
		AccountRepository.getInstance().update(Cache.getActiveAccount());
	}

	/**
	 * Adds a deny item for the user's JID to the privacy list. If the server reports the list
	 * missing (XMPPException), privacyItems stays null and the item starts a new list; any other
	 * failure aborts with InphoChatException.
	 */
	public void setBlackList(String userJID) throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "setBlackList");
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());
		List<PrivacyItem> privacyItems = null;

		String user = clientConnection.getJIDofUserID(userJID);
		try {
			privacyItems = privacyManager.getPrivacyList(listName).getItems();

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogInfo(logger,
					"ListFriend setBlackList List not found ", e);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"No Internet Connection SetBlackListFailed ", e);
			throw new InphoChatException("Failed to add blacklist due connection not stable",e);
		}
		try {

			PrivacyItem item = new PrivacyItem(
					String.valueOf(PrivacyItem.Type.jid), false, 1);
			item.setValue(user);

			if (privacyItems == null) {
				privacyItems = new ArrayList<PrivacyItem>();
			}

			privacyItems.add(item);

			// Fetched again, so when the list is absent the XMPPException handler below creates it
			// with just the new item and activates it.
			PrivacyList blacklist = privacyManager.getPrivacyList(listName);

			// The update is skipped when the JID is already listed, so blocking the same user
			// twice sends nothing.
			if (!isExist(userJID, blacklist.getItems())) {
				privacyManager.updatePrivacyList(listName, privacyItems);
			}

		} catch (XMPPException e) {
			// list does not exist yet: create it and make it active
			try {
				privacyManager.createPrivacyList(listName, privacyItems);
				privacyManager.setActiveListName(listName);
			} catch (XMPPException e1) {
				LoggerUtils.getInstance().writeLogError(logger,
						"ListFriend setBlackList2 Error ", e1);
				throw new InphoChatException("Failed to add blacklist due connection is not stable",e1);
			}
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"No Internet Connection SetBlackListFailed ", e);
			throw new InphoChatException("Failed to add blacklist due connection is not stable",e);
		}
	}

	/**
	 * Converts userId to a JID and compares it, ignoring case, with each item's value; an empty
	 * list gives false.
	 */
	private boolean isExist(String userId, List<PrivacyItem> privacyItems) {
		LoggerUtils.getInstance().writeLogDebug(logger, "isExist");

		for (PrivacyItem privacyItem : privacyItems) {
			if (clientConnection.getJIDofUserID(userId).equalsIgnoreCase(
					privacyItem.getValue())) {
				return true;
			}

		}
		return false;
	}

	/**
	 * Copies the privacy list into the local store: a known user is marked blocked_Friend, and an
	 * unknown JID gets a new blocked_Friend user whose name is the JID. After the batch write, the
	 * first-blocked flag is cleared; a missing list is only logged.
	 */
	public void getBlackListUser() {
		LoggerUtils.getInstance().writeLogDebug(logger, "getBlackLIstUser");
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());
		try {
			PrivacyList blacklist = privacyManager.getPrivacyList(listName);

			List<User> userList = new ArrayList<User>();
			for (int i = 0; i < blacklist.getItems().size(); i++) {
				String jid = blacklist.getItems().get(i).getValue();
				User user = UserRepository.getInstance().getUserByJID(jid);
				if (user != null) {
					user.setType(User.UserType.blocked_Friend);
					userList.add(user);
				} else {
					userList.add(new User(Cache.getActiveAccount(), jid, jid,
							"", "", User.UserType.blocked_Friend));
				}

			}

			UserRepository.getInstance().updateAllUserList(userList,
					DatabaseHelper.DDLType.INSERT_UPDATE);
			PreferenceManager.getInstance().setFIrstBlocked(false);

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogInfo(logger,
					"No BlackListUser Found");
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"getBlackListFailed ", e);
		}
	}

	/**
	 * Looks up the privacy list only when the server reports at least one privacy list. Each
	 * item's value is cut before '@' to get a user ID, so "alice@host" gives "alice", and the
	 * first contact with exactly that name is marked "blocked_friend".
	 */
	private ArrayList<ContactName> getBlockStatus(ArrayList<ContactName> userList)
			throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "getBlockStatus");

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());

		try {
			PrivacyList[] lists = privacyManager.getPrivacyLists();

			if (lists != null && lists.length > 0) {
				PrivacyList blacklist = privacyManager.getPrivacyList(listName);
				for (int i = 0; i < blacklist.getItems().size(); i++) {
					String name = blacklist
							.getItems()
							.get(i)
							.getValue()
							.substring(
									0,
									blacklist.getItems().get(i).getValue()
											.indexOf("@"));

					for (ContactName contact : userList) {
						if (contact.getName().equals(name)) {
							contact.setBlock("blocked_friend");
							break;
						}
					}

				}
			}

			return userList;

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend getBlockStatus Error ", e);
			throw new InphoChatException("Get Block status error",e);
		}

	}

	/**
	 * Matches full JIDs exactly, case-sensitive, unlike the other block checks. Each match is
	 * persisted as blocked_Friend, and the same list object is returned with those changes.
	 */
	public List<User> getBlockStatusListUser(List<User> userList)
			throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "getBlockStatusListUser");

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());

		try {
			PrivacyList[] lists = privacyManager.getPrivacyLists();

			if (lists != null && lists.length > 0) {
				PrivacyList blacklist = privacyManager.getPrivacyList(listName);
				for (int i = 0; i < blacklist.getItems().size(); i++) {

					for (User user : userList) {
						if (user.getUserJID().equals(
								blacklist.getItems().get(i).getValue())) {
							user.setType(User.UserType.blocked_Friend);
							UserRepository.getInstance().update(user);
							break;
						}
					}
				}
			}

			return userList;

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend getBlockStatus Error ", e);
			throw new InphoChatException("Get Block status error",e);
		}

	}

	/**
	 * Returns "friend" unless userId equals, ignoring case, the part before '@' of some item on
	 * the privacy list, in which case it returns "blocked_friend".
	 */
	public String getBlockStatus(String userId) throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "getBlockStatus");

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());

		try {
			String block = "friend";
			PrivacyList[] lists = privacyManager.getPrivacyLists();

			if (lists != null && lists.length > 0) {
				PrivacyList blacklist = privacyManager.getPrivacyList(listName);
				for (int i = 0; i < blacklist.getItems().size(); i++) {
					String name = blacklist
							.getItems()
							.get(i)
							.getValue()
							.substring(
									0,
									blacklist.getItems().get(i).getValue()
											.indexOf("@"));

					if (userId.equalsIgnoreCase(name)) {
						block = "blocked_friend";
						return block;
					}

				}
			}

			return block;

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend getBlockStatus Error ", e);
			throw new InphoChatException("GetBlockStatus Error",e);
		}

	}

	/**
	 * Removes items whose value equals userJId, ignoring case. A matched user who is stored
	 * locally becomes friend if a contact exists for the phone number taken from the JID's user
	 * ID, otherwise others.
	 */
	public void unBlockFriend(String userJId) throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "unBlockFriend");
		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());
		try {

			List<PrivacyItem> privacyItems = privacyManager.getPrivacyList(
					listName).getItems();

			if (privacyItems != null) {

				for (int i = 0; i < privacyItems.size(); i++) {
					if (userJId
							.equalsIgnoreCase(privacyItems.get(i).getValue())) {
						privacyItems.remove(i);

						User user = UserRepository.getInstance()
								.getUserByJID(userJId);

						if (user != null) {
							if (ContactRepository.getInstance()
									.getContactbyPhoneNumberFormatted(
											clientConnection.getUserIDfromJID(
													userJId)) != null) {
								user.setType(User.UserType.friend);
							} else {
								user.setType(User.UserType.others);
							}

							UserRepository.getInstance().update(user);
						}
					}
				}
			}

			// The list is written back to the server whether or not any item was removed.
			privacyManager.updatePrivacyList(listName, privacyItems);

		} catch (XMPPException e) {
			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend unBlockFriend Error ", e);
			throw new InphoChatException("Failed to Unblock blacklist",e);
		} catch (Exception e) {
			LoggerUtils.getInstance()
					.writeLogError(logger, "Error unblockuser ", e);
			throw new InphoChatException("Failed to Unblock blacklist due Connection is not stable",e);
		}
	}

	/**
	 * Deletes the whole privacy list on the server; user types in the local store are left
	 * unchanged.
	 */
	public void clearPrivacyList() throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "clearPrivacyList");

		PrivacyListManager privacyManager = PrivacyListManager
				.getInstanceFor(XMPPClientConnection.getInstance()
						.getConnection());
		try {
			privacyManager.deletePrivacyList(listName);

		} catch (XMPPException e) {

			LoggerUtils.getInstance().writeLogError(logger,
					"ListFriend clearPrivacyList Error ", e);
			throw new InphoChatException("Failed to delete privacy list",e);
		}
	}

	/**
	 * Blocks the calling thread inside getAnswer until a reply arrives or the resends run out;
	 * only a reply Message of type ack counts as success.
	 */
	public void setScheduler(Presence presence) {

		Message message = PacketInterceptorUtils.getInstance().getAnswer(
				presence);
		if (message != null && message.getType().equals(Message.Type.ack)) {

			cancelScheduler(true);

		} else {
			cancelScheduler(false);
		}
	}

	/**
	 * Reports the outcome and the stored status text to the listener, if one is set. Only on
	 * success are onlinePresence and statusUser saved to the account.
	 */
	public void cancelScheduler(Boolean isSuccess) {
		if (changesStatusListener != null) {
			changesStatusListener.onSetStatusCallback(isSuccess, statusUser);
		}

		if (isSuccess) {
			updatePresence(onlinePresence, statusUser);
		}
	}

	/**
	 * params[0] is the JID. After unblocking, it records the user's new local type (friend or
	 * others) for the caller to read, and returns false if unblocking threw.
	 */
	public static class UnBlockUserTask extends AsyncTask<String, Void, Boolean> {
		private User.UserType userTypes;

		public User.UserType getUserTypes() {
			return userTypes;
		}

		public void setUserTypes(User.UserType userTypes) {
			this.userTypes = userTypes;
		}

		@Override
		protected Boolean doInBackground(String... params) {
			try {
				ListFriendManager.getInstance().unBlockFriend(params[0]);
				User user = UserRepository.getInstance().getUserByJID(params[0]);
				if (user != null) {
					setUserTypes(user.getType());
				}
				return true;
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}

			return false;
		}
	}

	/**
	 * params[0] is the JID. After the server-side block, the local user, if present, is persisted
	 * as blocked_Friend and that type is recorded; it returns false if blocking threw.
	 */
	public static class BlockUserTask extends AsyncTask<String, Void, Boolean> {
		private User.UserType userTypes;

		public User.UserType getUserTypes() {
			return userTypes;
		}

		public void setUserTypes(User.UserType userTypes) {
			this.userTypes = userTypes;
		}

		@Override
		protected Boolean doInBackground(String... params) {

			try {
				ListFriendManager.getInstance().setBlackList(params[0]);
				User user = UserRepository.getInstance().getUserByJID(params[0]);
				if (user != null) {
					user.setType(User.UserType.blocked_Friend);
					UserRepository.getInstance().update(user);

					setUserTypes(user.getType());

				}
				return true;
			} catch (InphoChatException e) {
				LoggerUtils.getInstance().writeLogError(logger, e.getMessage(), e);
			}

			return false;
		}
	}

}
