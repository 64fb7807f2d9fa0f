/*
 * Runs at most one background worker at a time that re-opens the XMPP session and then replays
 * work that was stored while offline. reconnect checks the preconditions under the instance lock
 * and starts a ConnectionReconnectTask only while the task field is empty. The worker checks the
 * preconditions again, closes and re-authenticates through RHMAuthenticationService, and on
 * success resends unsent messages, pending uploads, acknowledgements and group invites read from
 * the repositories. The shared task field is cleared by destroy or stop, which is what lets the
 * next reconnect start a new worker. After a failed authentication the worker clears the field and
 * calls reconnect itself, so retries chain one after another.
 */
package com.milenex.inphochat.client;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.data.TempACKRepository;
import com.milenex.inphochat.data.TempInviteUserRepository;
import com.milenex.inphochat.data.TempUploadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.TempACK;
import com.milenex.inphochat.modeldata.TempInviteUser;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.sharingfile.UploadFile;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.QueuingUtils;
import com.milenex.inphochat.utils.ThreadDetection;

import java.util.List;

import org.jivesoftware.smack.XMPPConnection;

public class Reconnection {

    private static final Logger logger = LoggerFactory.getLogger(Reconnection.class);
    /**
     * Eager singleton. All mutable state is the task field below, so every caller shares one
     * worker slot.
     */
    private static final Reconnection instance = new Reconnection();
    /**
     * Holds the running worker, or null when none is running. reconnect starts a worker only while
     * this is null, and it is reset by destroy, which the worker calls on every exit path, or by
     * stop.
     */
    private ConnectionReconnectTask task;

    private Reconnection() {
    }

    public static Reconnection getInstance() {
        return instance;
    }

    /**
     * Will Reconnecting the Connection to Server with current User ( from Prefs )
     * It will attempt to Reconnect to Server also will resending all unsent message if any
     * This method is Thread Safely running ( Synchronized )
     *
     * @param isForce to Force Reconnecting to Server  without considering the App in foreground or not
     */
    public synchronized void reconnect(boolean isForce) {
        logger.debug("[Reconnection] Reconnection is called");
        // The preconditions are checked before the task field is read. A call with no active user,
        // no internet, or an already authenticated connection does nothing, even when isForce is
        // true.
        if (isConnectionFullfilled()) {
            // A second call while a worker exists is dropped along with its isForce value. A
            // forced call that arrives while an unforced worker is running does not turn that
            // worker into a forced one.
            if (task == null) {
                logger.debug("[Reconnection] Reconnection Worker is initialized");
                task = new ConnectionReconnectTask(isForce);
                task.start();
            } else {
                logger.debug("[Reconnection] Reconnection Worker is still running");
            }
        }
    }

    /**
     * Checking if connection is need to be established or not
     * Connection will not be established if
     * - This app doesn't have active user
     * - Internet is not available yet
     * - XMPP Connection is already connected and authenticated
     *
     * @return true if the connection is allowed to establish otherwise false
     */
    private boolean isConnectionFullfilled() {
        // The checks run in order: active user, then internet, then XMPP state. The first one that
        // fails logs its reason and leaves the result false. A null connection counts as needing a
        // connection, so it yields true.
        boolean isFullfilled = false;

        if (PreferenceManager.getInstance().getActiveUser() == null) {
            logger.debug("[Reconnection] Reconnection not working due to no user registered");
        } else {
            boolean isConnectedToInternet = NetworkManager.getInstance().isConnectingToInternet();
            if (!isConnectedToInternet) {
                logger.debug("[Reconnection] Reconnection not working due to no internet connection");
            } else {
                XMPPConnection connection = XMPPClientConnection.getInstance().getConnection();
                if (connection != null && connection.isConnected() && connection.isAuthenticated()) {
                    logger.debug("[Reconnection] Reconnection not working due to XMPP connection is already connected");
                } else {
                    isFullfilled = true;
                }
            }
        }

        return isFullfilled;
    }

    /**
     * Every exit of the worker calls this so that a later reconnect can start a fresh worker.
     * Unlike reconnect and stop it is not synchronized.
     */
    private void destroy() {
        logger.debug("[Reconnection] Reconnection task is destroy");
        task = null;
    }

    /**
     * Forcing to Stop the Reconnection if exists
     * if task is not running, this method will be useless
     */
    public synchronized void stop() {
        logger.debug("[Reconnection] Reconnection task is being forced to shut down");
        // The thread is looked up by the name "Reconnection", which the worker sets in its
        // constructor. The field is cleared right away, so the next reconnect can start a new
        // worker even if the old thread is still finishing.
        ThreadDetection.getInstance().stopThreadByID("Reconnection");
        task = null;
    }

    private static class ConnectionReconnectTask extends Thread {

        private final boolean isForce;

        private ConnectionReconnectTask(boolean isForce) {
            // This thread name must match the id that stop passes to ThreadDetection, or stop
            // cannot find the thread.
            super("Reconnection");
            this.isForce = isForce;
        }

        @Override
        public void run() {
            super.run();

            try {
                // The check is repeated because conditions can change between reconnect and the
                // moment the thread runs, for example when another path has already authenticated.
                if (!Reconnection.getInstance().isConnectionFullfilled()) {
                    Reconnection.getInstance().destroy();
                    return;
                }

                // Connect to Server and resending message only if the app is in foreground or reconnection is forced
                boolean isForeground = ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext());
                // For example, an unforced call while the app is in the background ends here
                // without touching the existing connection.
                if (!isForeground && !isForce) {
                    logger.debug("[Reconnection] Reconnection task is prohibited due to currently is in background and the connection is not neccessary");
                    Reconnection.getInstance().destroy();
                    return;
                }

                // will close connection to sure the connection is dead
                logger.debug("[Reconnection] Reconnection task will try to close previous connection");
                // The connection is closed first so that authenticate starts from a fresh
                // connection and not from a half-dead one.
                RHMAuthenticationService.getInstance().closeXMPPConnection();
                RHMAuthenticationService.getInstance().authenticate();

                if (!XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                    // An unforced retry waits 5 seconds before the next attempt, while a forced
                    // retry starts again at once. Each retry goes through reconnect, so the chain
                    // stops when internet or the active user is gone.
                    if (!isForce) {
                        try {
                            logger.debug("[Reconnection] Reconnection task is failed, try again next time");
                            Thread.sleep(5000);
                        } catch (Exception e) {
                            logger.error("Exception ", e);
                        }
                    }

                    // destroy must come before reconnect. Otherwise reconnect would still see this
                    // task in the field and would not start the retry worker.
                    Reconnection.getInstance().destroy();
                    Reconnection.getInstance().reconnect(isForce);
                    return;
                }

                logger.debug("[Reconnection] Reconnection task is success, doing some mandatory tasks");

                // The four kinds of pending work are read once, before anything is sent. Uploads
                // that belong to broadcasts are left out of this list.
                List<TempUpload> uploadList = TempUploadRepository.getInstance().getTempUploadNonBroadcast();
                List<TempACK> tempACKList = TempACKRepository.getInstance().getAll();
                List<TempInviteUser> tempInviteUserList = TempInviteUserRepository.getInstance().getAll();
                List<Message> unsentMessages = MessageRepository.getInstance().getAllNotSentMessages();

                // Only unsentMessages is null-checked in this condition. The other three lists are
                // used as if they were never null.
                if (uploadList.size() > 0 || tempACKList.size() > 0 || tempInviteUserList.size() > 0
                        || (unsentMessages != null && unsentMessages.size() > 0)) {
                    boolean connectingToInternet = NetworkManager.getInstance().isConnectingToInternet();
                    // Internet and authentication are checked again just before sending, because
                    // the session may have dropped while the repositories were being read. If
                    // either check fails, nothing is sent in this run.
                    boolean isConnected = connectingToInternet && XMPPClientConnection.getInstance().getConnection().isAuthenticated();
                    if (connectingToInternet && isConnected) {

                        // The message retry has its own try block, so a failure there still lets
                        // the uploads, ACKs and invites below go out.
                        try {
                            // resend all unsent message
                            if (unsentMessages != null && unsentMessages.size() > 0) {
                                QueuingUtils.getInstance().retryMessages(unsentMessages);
                            } else {
                                logger.debug("[Reconnection] No unsent message to resend");
                            }
                        } catch (Exception e) {
                            logger.error("Exception in resent unsent message", e);
                        }

                        if (uploadList != null && uploadList.size() > 0) {
                            for (TempUpload tempUpload : uploadList) {
                                // The stored upload type and chat type strings are turned back
                                // into enums with valueOf. An unknown string throws
                                // IllegalArgumentException, which the outer catch handles, so the
                                // remaining uploads, ACKs and invites are skipped.
                                UploadFile.getInstance().requestToUpload(UploadFile.Type.chat, tempUpload, null, tempUpload.getMessage(), FilesUtils.FileType.valueOf(tempUpload.getUploadType()), ChatManager.Type.valueOf(tempUpload.getType()));
                            }
                        }

                        if (tempACKList != null && tempACKList.size() > 0) {
                            for (TempACK tempACK : tempACKList) {
                                // Each stored acknowledgement is sent again with the same packet
                                // ids, recipient, delivery flag and broadcast flag it was saved
                                // with.
                                ChatManager.getInstance().sendACK(tempACK.getPacketID(), tempACK.getTo(), tempACK.getIsDelivery(), tempACK.getPacketIDReceipt(), tempACK.getIsBroadcast());
                            }
                        }

                        if (tempInviteUserList != null && tempInviteUserList.size() > 0) {
                            for (TempInviteUser tempInviteUser : tempInviteUserList) {
                                // Each stored invite is sent again for its group with its user
                                // list and its first-invite flag.
                                NewGroupChatManager.getInstance().requestInviteMember(tempInviteUser.getGroupJID(),tempInviteUser.getListUser(),tempInviteUser.isFirst());
                            }
                        }
                    }
                }

            } catch (Exception ex) {
                // Any exception ends the replay and is only logged. The destroy call below still
                // runs.
                logger.error("Exception ", ex);
            }
            // This line is reached after success and after an exception. The early returns above
            // clear the field themselves.
            Reconnection.getInstance().destroy();
        }
    }
}
