/*
 * Feeds a header status line for the one open chat, tracked in userJid, to a single registered
 * listener. ListenStatus sets that JID on a background thread and publishes its last activity.
 * Chat-state bundles and presence updates for the same JID then publish typing, online or
 * last-seen text, and stopListenStatus clears the JID so later events are ignored. Every publish
 * goes through publishUserStatus, which substitutes a last-seen date difference when the contact
 * is blocked.
 */
package com.milenex.inphochat.utils;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.LastSeenRepository;
import com.milenex.inphochat.listener.UserStatusListener;
import com.milenex.inphochat.modeldata.LastSeen;

import java.util.Timer;
import java.util.TimerTask;

public class UserStatusUtils {

	// -------------------- ///
	// ----- variable s ---- ///
	// -------------------- ///
	private final static UserStatusUtils instance = new UserStatusUtils();
	private UserStatusListener userStatusListener;
	private String userJid;
    private static final Logger logger = LoggerFactory.getLogger(UserStatusUtils.class);

	private UserStatusUtils() {
	}

	public static UserStatusUtils getInstance() {
        return instance;
		}
		// -------- ///
		// ----- HANDLE CHAT STATE WHEN OPEN CHAT ---- ///
		// -------- ///
	public void onChatState(final Bundle params) {
		if (this.userJid != null) {
			if (!this.userJid.equalsIgnoreCase("")) {

				// The sender JID is derived from the bundle's "from" value; an event from any
				// contact other than the open chat is dropped.
				String senderId = XMPPClientConnection.getInstance().getJIDofUserID(
						params.getString("from"));
				// if sender is in chat with connecting user
				if (senderId.equalsIgnoreCase(userJid)) {
					String chatState = params.getString("chatState");
					assert chatState != null;
					// Composing shows typing for a while: a one-shot Timer clears the text after
					// 5000 ms, and a new Timer is created for each composing event. Any other chat
					// state publishes Online and then the last activity, so the listener ends with
					// the last-activity text.
					if (chatState.equalsIgnoreCase("composing")) {
                        publishUserStatus("typing...");
                        LoggerUtils.getInstance().writeLogDebug(logger, "doDelayCallAlarm");
                        TimerTask task = new TimerTask() {
                            @Override
                            public void run() {
                                publishUserStatus("");
                            }
                        };

                        Timer timer = new Timer();
                        timer.schedule(task, 5000);
					}else{
						publishUserStatus("Online");
                        publishUserStatus(LastActivityUtils.getInstance().
                                getLastActivity(this.userJid, false));
                    }
				}
			}
		}
	}

	// ----- HANDLE USER STATE WHEN OPEN chat SPECIFIC USER
		// --------------- ///
	public void publishPresenceUser(String jidUser, boolean isOnline) {
		if (this.userJid != null) {
			if (this.userJid.equalsIgnoreCase(jidUser)) {
				// Going offline passes true to getLastActivity, whereas chat-state updates pass
				// false.
				if (isOnline) {
					publishUserStatus("Online");
                } else {
                    publishUserStatus(LastActivityUtils.getInstance().
                            getLastActivity(this.userJid, true));
				}
			}
		}
	}

    /**
     * get user status
     * send chat status "Typing" or "Online"
     * @param status
     */
    public synchronized void publishUserStatus(String status) {

        // Nothing is published when no chat is open or no listener is set; a blocked contact gets
        // the date from getBlockedUserStatus instead of the given text.
        if (userJid != null) {
            if (!UserCheckerUtils.isBlockUser(userJid)){
                if (userStatusListener != null) {
                    userStatusListener.onStatusUpdate(status);
                }
            }else{
                if (userStatusListener != null){
                    userStatusListener.onStatusUpdate(getBlockedUserStatus());
                }
            }
        }
    }
	
	public void setUserStatusListener(UserStatusListener userStatusListener) {
		this.userStatusListener = userStatusListener;
	}

    /**
     * get user online or offline status on a background thread
     * and publish it
     * @param jid
     */
	public void ListenStatus(final String jid) {
		new Thread(new Runnable() {

			@Override
			public void run() {
				// Blocked contacts and group-service JIDs do not become userJid. They only publish
				// an empty string, which reaches the listener only if an earlier chat's JID is
				// still set.
				if (!UserCheckerUtils.isBlockUser(jid) &&
                        !jid.contains(XMPPClientConnection.getInstance().getGroupServicesFormatted())) {
					userJid = jid;
                    publishUserStatus(LastActivityUtils.getInstance().
								getLastActivity(userJid, isOffline(userJid)));
                } else
                    publishUserStatus("");
            }
        }).start();
    }

	public void stopListenStatus() {
		userJid = null;
	}

    /**
     * check is user offline or not
     * @param userID user ID
     * @return true user is offline
     */
	private boolean isOffline(String userID) {
        // Defaults to offline, so a null ID, a missing presence or any exception in the lookup all
        // report offline. Only a non-empty presence other than "offline" counts as online.
        boolean isOffline = true;
        try {
            if(StringHelper.isNull(userID)){
                return isOffline;
            }

            ListFriendManager manager = ListFriendManager.getInstance();
            String presence = manager.getPresence(userID);
            if (!StringHelper.isNull(presence)) {
                if (!presence.equalsIgnoreCase("offline")) {
                    isOffline = false;
                }
            }
        } catch (Exception e) {
            logger.error("exception ", e);
        }
        return isOffline;
	}
	
	/**
	 * Uses the stored last-seen record for the open chat; with no record, the status is an empty
	 * string.
	 */
	public String getBlockedUserStatus() {
        String lastSeen = "";
        LastSeen seen = LastSeenRepository.getInstance().getLastSeenByJID(userJid);

        if (seen != null) {
            lastSeen = CalendarUtils.getInstance().getDateDiff(seen.getLastSeen(), false);
        }

        return lastSeen;
	}
}
