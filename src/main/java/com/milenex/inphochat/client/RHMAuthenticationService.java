/*
 * Drives login, relogin, disconnection and device-change cleanup for the app's single XMPP
 * connection. login decrypts the stored password with a seed derived from the sign-up token, takes
 * the user id from the active account's JID, and passes both, with a device-plus-app resource, to
 * loginV2. loginV2 connects and authenticates as needed, then sets up roster mode, packet and
 * roster listeners, the vCard, pending stickers, unread messages and the block list. authenticate
 * wraps login for background retries: a failure that leaves the connection missing, disconnected
 * or unauthenticated schedules another reconnect after 10 seconds on a single-thread scheduler.
 */
package com.milenex.inphochat.client;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.handler.error.XMPPErrorHandler;
import com.milenex.inphochat.client.message.MessageReadManager;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PasswordSecurityManager;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.DeviceChangedListener;
import com.milenex.inphochat.services.WalkingIconService;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.inphochat.stickers.manager.StickerManager;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;
import com.milenex.notification.NotificationCustomManager;
import com.milenex.sync.contact.AccountRemoval;

import java.text.MessageFormat;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

import org.jivesoftware.smack.Roster;
import org.jivesoftware.smack.XMPPException;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.packet.XMPPError;

public class RHMAuthenticationService {

    private final static Logger logger = LoggerFactory.getLogger(RHMAuthenticationService.class);
    private final static RHMAuthenticationService instance = new RHMAuthenticationService();
    /**
     * One scheduler thread for the whole process, so delayed reconnect tasks run one at a time in
     * the order their delays expire.
     */
    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();
    private final XMPPClientConnection clientConnection;
    /**
     * Read without locking in processDeviceChanged. When it is null, a device change runs all its
     * cleanup steps without notifying anyone.
     */
    private DeviceChangedListener deviceChangedListener;
    /**
     * Serializes processDeviceChanged so that two device-changed events cannot wipe and restore
     * preferences at the same time.
     */
    private final Object lockDeviceChanged = new Object();

    private RHMAuthenticationService() {
        this.clientConnection = XMPPClientConnection.getInstance();
    }

    public static RHMAuthenticationService getInstance() {
        return instance;
    }

    public void setDeviceChangedListener(DeviceChangedListener deviceChangedListener) {
        this.deviceChangedListener = deviceChangedListener;
    }

    /**
     * Synchronized on this instance together with authenticate and closeXMPPConnection, so login,
     * relogin and background disconnect never interleave. authenticate reaches this method through
     * login while already holding the same monitor, which is allowed because Java monitors are
     * reentrant.
     */
    private synchronized void loginV2(String userID, String password, String resource)
            throws InphoChatException {
        LoggerUtils.getInstance().writeLogDebug(logger, "login");
        // If initialization still leaves no connection, the method returns without an error.
        // authenticate then finds the connection unauthenticated and schedules a retry.
        if (clientConnection.getConnection() == null) {
            clientConnection.initializeXMPPConnection();
        }
        if (clientConnection.getConnection() != null) {
            try {
                // Connect and login each run only when still needed. On an already authenticated
                // connection the method goes straight to the post-login steps and runs them again.
                if (!clientConnection.getConnection().isConnected()) {
                    clientConnection.getConnection().connect();
                }
                if (!clientConnection.getConnection().isAuthenticated()) {
                    try {
                        // The "No user registered" exception is not an XMPPException, so the inner
                        // catch skips it. The outer catch logs it and wraps it again.
                        if (PreferenceManager.getInstance().getActiveUser() != null) {
                            clientConnection.getConnection().login(userID, password, resource);
                        } else {
                            throw new InphoChatException("No user registered");
                        }
                    } catch (XMPPException e) {
                        if (e instanceof XMPPException) {
                            // A server message containing "device-changed" is mapped to a
                            // not_authorized error for the handler. Any other failure passes its
                            // own XMPPError, which is null when the exception carries no protocol
                            // error.
                            if (e.getMessage() != null && e.getMessage().contains("device-changed")) {
                                XMPPError error = new XMPPError(XMPPError.Condition.not_authorized);
                                XMPPErrorHandler.getInstance().processXMPPError(error);
                            } else {
                                XMPPError xmppError = e.getXMPPError();
                                XMPPErrorHandler.getInstance().processXMPPError(xmppError);
                            }
                        }
                        // This exception is caught once more by the outer catch, logged and
                        // wrapped a second time, so callers see it as the cause of the cause.
                        throw new InphoChatException(e.getMessage(), e);
                    }
                }
                // In manual mode Smack does not answer incoming presence subscription requests
                // itself; they are left to the app's listeners.
                clientConnection.getConnection().getRoster().setSubscriptionMode(Roster.SubscriptionMode.manual);
                XMPPListener.getInstance().setPacketFilters();
                XMPPListener.getInstance().setRosterListener();
                setVcardErrorFirstTime();
                StickerManager.getInstance().reinitiatePendingStickerFromDatabase();
                MessageReadManager.getInstance().reinitiatePendingUnreadMessageFromDatabase();
                // The block list is requested only while the preference reports that the first
                // fetch is still pending.
                if (PreferenceManager.getInstance().isFirstGetBlocked()) {
                    ListFriendManager.getInstance().getBlackListUser();
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Login Error", e);
                throw new InphoChatException(e.getMessage(), e);
            }
        }
    }

    /**
     * Creates the user's vCard once, from the name and number stored at sign-up. The created flag
     * becomes true only after createVcard returns. A failure, or a missing number, leaves it
     * false, so the next login tries again. Exceptions are swallowed, so a vCard problem never
     * fails login.
     */
    private void setVcardErrorFirstTime() {
        boolean isVcardCreated = PreferenceManager.getInstance().isVcardCreated();
        if (!isVcardCreated) {
            String number = PreferenceManager.getInstance().getVcardNumber();
            if (number != null) {
                try {
                    String firstName = PreferenceManager.getInstance().getVcardFistName();
                    String lastName = PreferenceManager.getInstance().getVcardLastName();
                    Bundle bundle = new Bundle();
                    bundle.putString("firstName", firstName);
                    bundle.putString("lastName", lastName);
                    bundle.putString("jabberID", number);
                    VcardXMPPManager.getInstance().createVcard(bundle);
                    PreferenceManager.getInstance().setVcardCreated(true);
                } catch (Exception e) {
                    PreferenceManager.getInstance().setVcardCreated(false);
                    logger.error("Exception ini creating vcard", e);
                }
            }
        }
    }

    /**
     * Preferences are cleared first, even when there is no connection. An authenticated connection
     * is closed with unavailable presence so contacts see the user go offline. setmConnection runs
     * whenever a connection object existed, whether or not it was connected.
     */
    public void closeConnection() {
        LoggerUtils.getInstance().writeLogDebug(logger, "closeConnection");
        PreferenceManager.getInstance().clearPreferences();
        if (clientConnection.getConnection() != null) {
            if (clientConnection.getConnection().isConnected()) {
                if (clientConnection.getConnection().isAuthenticated()) {
                    Presence presence = new Presence(Presence.Type.unavailable);
                    clientConnection.getConnection().disconnect(presence);
                } else {
                    clientConnection.getConnection().disconnect();
                }
            }
            clientConnection.setmConnection();
        }
    }

    /**
     * Reconnection and the relogin thread are stopped first, so nothing reconnects while the close
     * is in progress. The disconnect itself runs on another thread, so this method returns before
     * the connection is closed.
     */
    public void forceClose() {
        logger.info("[Connection] Background Force Close Connection");
        Reconnection.getInstance().stop();
        ThreadDetection.getInstance().stopThreadByID("relogin");
        forcingCloseConnection();
        boolean isDownloadServiceRunning = AttachmentDownloadService.isServiceRunning();
        if (!isDownloadServiceRunning) {
            GetServerResponse.getInstance().destroy();
        }
    }

    /**
     * A missing connection makes disconnect throw NullPointerException, which is caught and logged
     * here like any other failure.
     */
    public synchronized void closeXMPPConnection() {
        try {
            LoggerUtils.getInstance().writeLogDebug(logger, "forcingCloseConnection");
            ThreadDetection.getInstance().stopThreadByID("relogin");
            clientConnection.getConnection().disconnect();

        } catch (Exception e) {
            logger.error("Exception in forcing close connection", e);
        }
    }

    /**
     * No new thread starts while ThreadDetection reports one named closeConnection. The new thread
     * is given that name so that later calls can detect it.
     */
    public void forcingCloseConnection() {
        if (!ThreadDetection.getInstance().isThreadExist("closeConnection")) {
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    closeXMPPConnection();
                }
            };
            Thread thread = new Thread(runnable);
            thread.setName("closeConnection");
            thread.start();
        }
    }

    /**
     * Example outcomes: with the server unreachable, connect throws and the connection is not
     * connected, giving a Type 1 log and a retry after 10000 ms. With rejected credentials, the
     * connection is connected but unauthenticated, giving a Type 2 log and a retry. If a
     * post-login step throws after authentication, neither branch matches and no retry is
     * scheduled.
     */
    public synchronized void authenticate() {

        try {
            logger.debug("[Reconnection] Authen task is running");
            login();
            if (XMPPClientConnection.getInstance().getConnection() != null
                    && XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                LoggerUtils.getInstance().writeLogInfo(logger, "Relogin Success");
                // The relogin flag is set only after a confirmed authenticated connection.
                PreferenceManager.getInstance().setFlagRelogin(true);
            } else {
                doDelayCallAlarm(10000);
            }
        } catch (Exception e) {
            if (XMPPClientConnection.getInstance().getConnection() == null
                    || !XMPPClientConnection.getInstance().getConnection().isConnected()) {
                LoggerUtils.getInstance().writeLogError(logger, MessageFormat.format("Relogin Not Success Type 1 {0}", e.getMessage()), e);
                doDelayCallAlarm(10000);
            } else if (!XMPPClientConnection.getInstance().getConnection().isAuthenticated()) {
                LoggerUtils.getInstance().writeLogError(logger, MessageFormat.format("Relogin Not Success Type 2{0}", e.getMessage()));
                doDelayCallAlarm(10000);
            }
        }
    }

    /**
     * Passes false to Reconnection, whereas the delayed retry in doDelayCallAlarm passes true.
     */
    public void reLogin() {

        Reconnection.getInstance().reconnect(false);
    }

    public void processDeviceChanged() {
        synchronized (lockDeviceChanged) {
            try {
                DatabaseHelper.getInstance().dropTable();
                // The active user's number is read before closeConnection clears the preferences.
                // The app id and sign-up token are saved the same way and written back after the
                // clear, so they outlive the device change.
                String number = clientConnection.getUserIDfromJID(PreferenceManager.getInstance().getActiveUser());
                PreferenceManager.getInstance().setDeviceChangedNumber(number);
                String countryCode = PreferenceManager.getInstance().getCountryCode();
                // Splits the country code from the rest of the number with a space, for example
                // code "84" and number "84123" give "84 123". A number shorter than the code
                // throws, and the outer catch then skips every later cleanup step.
                number = MessageFormat.format("{0} {1}", countryCode, number.substring(countryCode.length(), number.length()));
                String appID = PreferenceManager.getInstance().getAppID();
                String signupToken = PreferenceManager.getInstance().getSignUpToken();
                closeConnection();
                PreferenceManager.getInstance().setAppID(appID);
                PreferenceManager.getInstance().setSignUpToken(signupToken);
                Cache.setActiveAccount();
                NotificationCustomManager.cancelNotification();
                NotificationCustomManager.cancelProgress();
                if (deviceChangedListener != null) {
                    deviceChangedListener.onUserExistNotification(number);
                }
                AccountRemoval accountRemoval = new AccountRemoval(ContextUtils.getContext());
                BackgroundUtils.getInstance().execute(accountRemoval);
                Intent attchDownloadService =
                        new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
                ContextUtils.getContext().stopService(attchDownloadService);
                Intent walkingIconService =
                        new Intent(ContextUtils.getContext(), WalkingIconService.class);
                ContextUtils.getContext().stopService(walkingIconService);
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
    }

    /**
     * Each call schedules its own task on the shared scheduler, so repeated failures can leave
     * several reconnects pending. After reconnect(true) returns, the relogin thread is stopped.
     */
    public void doDelayCallAlarm(long delayTime) {
        LoggerUtils.getInstance().writeLogDebug(logger, MessageFormat.format("doDelayCallAlarm login{0}", delayTime));
        worker.schedule(new Runnable() {
            public void run() {
                Log.d("Login","Timer Loginning");
                Reconnection.getInstance().reconnect(true);
                ThreadDetection.getInstance().stopThreadByID("relogin");
            }
        }, delayTime, TimeUnit.MILLISECONDS);
    }

    /**
     * The stored password is encrypted and is decrypted with a seed hashed from the sign-up token.
     * Any failure in reading, decrypting or logging in propagates to the caller.
     */
    public void login() throws Exception {
        LoggerUtils.getInstance().writeLogDebug(logger, "login1");
        String key = PreferenceManager.getInstance().getSignUpToken();
        String password = Cache.getActiveAccount().getPassword();
        password = PasswordSecurityManager.getInstance().decrypt(
                PasswordSecurityManager.getInstance().getSeedAfterhash(key), password);
        String userID =
                XMPPClientConnection.getInstance().getUserIDfromJID(
                        Cache.getActiveAccount().getJid());
        loginV2(userID, password, getResourceV2());
    }

    /**
     * The resource is the device resources string, a "|", then the app code, so each device and
     * app pair logs in under its own resource.
     */
    public String getResourceV2() {
        return OSInfo.getInstance().getDevicesResources() + "|"
                + ContextUtils.getString(R.string.app_code);
    }

}
