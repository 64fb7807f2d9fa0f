/*
 * A singleton cache of blocked users for one channel at a time, named by channelKey, with every
 * list change made under lockList. add with a list replaces both the key and the whole list, while
 * add with one user appends it and sets the key. The update overloads apply server actions: add
 * inserts a user only if the JID is absent, and del removes the matching entry; entries with no
 * action are ignored. Lookups match JIDs ignoring case, and isBlocked reports whether a lookup
 * finds an entry.
 */
package com.milenex.rhmessenger.data;

import com.milenex.rhmessenger.model.ChannelUserData;

import java.util.ArrayList;
import java.util.List;

public class ChannelBlockManagement {

	private static final ChannelBlockManagement instance = new ChannelBlockManagement();

	private List<ChannelUserData> listBlock = new ArrayList<ChannelUserData>();

	private Object lockList = new Object();

	private String channelKey;

	public static ChannelBlockManagement getInstance() {
		return instance;
	}

	public void add(String channelKey, List<ChannelUserData> listBlock) {
		synchronized (this.lockList) {
			this.channelKey = channelKey;
			this.listBlock.clear();
			this.listBlock.addAll(listBlock);
		}
	}

	public void add(String channelKey, ChannelUserData block) {
		synchronized (this.lockList) {
			this.channelKey = channelKey;
			this.listBlock.add(block);
		}
	}

	/**
	 * Case-insensitive; the result is false when either the argument or the stored key is null.
	 */
	public boolean isCurrentchannelKey(String channelKey) {
		boolean isChannelKey = false;
		if (channelKey != null && this.channelKey != null) {
			isChannelKey = channelKey.equalsIgnoreCase(this.channelKey);
		}
		return isChannelKey;
	}

	public String getchannelKey() {
		return channelKey;
	}

	public void clearAll() {
		synchronized (this.lockList) {
			this.channelKey = null;
			this.listBlock.clear();
		}
	}

	/**
	 * The channelKey argument is not used. getChannelUser takes the same lock again while it is
	 * held here, which Java's reentrant monitors allow.
	 */
	public void remove(String channelKey, String jid) {
		synchronized (this.lockList) {
			ChannelUserData aChannelUserData = getChannelUser(jid);
			if (aChannelUserData != null && this.listBlock != null) {
				this.listBlock.remove(aChannelUserData);
			}
		}
	}

	/**
	 * An existing entry for the JID is left as it is, so repeated add actions never create
	 * duplicates. Inserting goes through add, which also changes the current channel key to the
	 * given one.
	 */
	public void update(String channelKey, String jid, ChannelUserData temp) {
		ChannelUserData aChannelUserData = getChannelUser(jid);
		if (aChannelUserData == null) {
			add(channelKey, temp);
		}
	}

	public void update(String channelKey, ChannelUserData aChannelUserData) {
		if (aChannelUserData != null && aChannelUserData.getAction() != null) {
			switch (aChannelUserData.getAction()) {
				case add:
					update(channelKey, aChannelUserData.getJid(), aChannelUserData);
					break;
				case del:
					remove(channelKey, aChannelUserData.getJid());
					break;
			}
		}
	}

	public void update(String channelKey, List<ChannelUserData> listUpdate) {
		for (ChannelUserData aChannelUserData : listUpdate) {
			if (aChannelUserData != null && aChannelUserData.getAction() != null) {
				switch (aChannelUserData.getAction()) {
				case add:
					update(channelKey, aChannelUserData.getJid(), aChannelUserData);
					break;
				case del:
					remove(channelKey, aChannelUserData.getJid());
					break;
				}
			}
		}
	}

	/**
	 * Null entries are skipped and the first JID match, ignoring case, is returned; with no match
	 * the result is null.
	 */
	private ChannelUserData getChannelUser(String jid) {
		synchronized (this.lockList) {
			if (this.listBlock != null) {
				for (ChannelUserData aChannelUserData : this.listBlock) {
					if (aChannelUserData != null && aChannelUserData.getJid().equalsIgnoreCase(jid)) {
						return aChannelUserData;
					}
				}
			}
		}
		return null;
	}

	public boolean isBlocked(String jid) {
		ChannelUserData aChannelUserData = getChannelUser(jid);
		if (aChannelUserData != null) {
			return true;
		} else {
			return false;
		}
	}
}
