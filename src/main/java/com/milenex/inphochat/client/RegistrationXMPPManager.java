/*
 * Creates XMPP accounts and changes passwords through Smack's AccountManager, using the shared
 * connection held by XMPPClientConnection. Each method first initializes that connection when none
 * exists yet. Failures are logged and rethrown as InphoChatException with the original cause
 * attached.
 */
package com.milenex.inphochat.client;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.utils.LoggerUtils;

import java.util.HashMap;
import java.util.Map;

import org.jivesoftware.smack.AccountManager;
import org.jivesoftware.smack.XMPPException;

public class RegistrationXMPPManager {

	private static final Logger logger = LoggerFactory
			.getLogger(RegistrationXMPPManager.class);

	private static final RegistrationXMPPManager instance = new RegistrationXMPPManager();

	/**
	 * Captured once in the constructor. Every call goes through this singleton's current
	 * connection.
	 */
	private final XMPPClientConnection clientConnection;

	private RegistrationXMPPManager() {
		clientConnection = XMPPClientConnection.getInstance();
	}

	public static RegistrationXMPPManager getInstance() {
		return instance;
	}

	/**
	 * Does anything only when the connection is neither connected nor authenticated. If it is
	 * already connected, the method returns without creating an account and without raising an
	 * error.
	 */
	public synchronized void register(String username, String name,
			String email, String password) throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "register");
		if (clientConnection.getConnection() == null) {
			clientConnection.initializeXMPPConnection();
		}

		if ((clientConnection.getConnection() != null)
				&& (!clientConnection.getConnection().isConnected())
				&& (!clientConnection.getConnection().isAuthenticated())) {
			try {
				// The account is created over a session that is connected but not logged in.
				clientConnection.getConnection().connect();
				Map<String, String> attrs = new HashMap<String, String>();
				// name and email are sent as account attributes alongside the username and
				// password.
				attrs.put("name", name);
				attrs.put("email", email);
				AccountManager account = new AccountManager(
						clientConnection.getConnection());
				account.createAccount(username, password, attrs);

			} catch (Exception e) {
				// Any failure, including a failed connect, is wrapped as InphoChatException.
				LoggerUtils.getInstance().writeLogError(logger,
						"Register register Error", e);
				throw new InphoChatException("Failed to Register", e);
			}
		}
	}

	/**
	 * There are three cases: connected and authenticated changes the password directly; not
	 * connected first connects, then changes it; connected but not authenticated does nothing and
	 * raises no error. Unlike register, this method is not synchronized.
	 */
	public void changePassword(String newPassword) throws InphoChatException {
		LoggerUtils.getInstance().writeLogDebug(logger, "changePassword");
		if (clientConnection.getConnection() == null) {
			clientConnection.initializeXMPPConnection();
		}
		if (clientConnection.getConnection() != null) {
			if ((clientConnection.getConnection().isConnected())
					&& (clientConnection.getConnection().isAuthenticated())) {
				try {
					AccountManager account = new AccountManager(
							clientConnection.getConnection());
					account.changePassword(newPassword);

				} catch (XMPPException e) {
					// Only XMPPException is wrapped in this branch. Any other exception reaches
					// the caller unchanged.
					LoggerUtils.getInstance().writeLogError(logger,
							"Register changePassword Error", e);
					throw new InphoChatException("Change Password Error", e);
				}
			} else if (!clientConnection.getConnection().isConnected()) {
				try {
					// Connects without logging in before asking for the password change.
					clientConnection.getConnection().connect();
					AccountManager account = new AccountManager(
							clientConnection.getConnection());
					account.changePassword(newPassword);

				} catch (Exception e) {
					LoggerUtils.getInstance().writeLogError(logger,
							"Register changePassword Error", e);
					throw new InphoChatException("Change Password Error", e);
				}
			}
		}
	}

}
