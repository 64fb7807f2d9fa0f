/*
 * Reacts to XMPP errors. Only an auth-type error with code 401 and condition not-authorized
 * triggers any action: the authentication service is force-closed, and device-change handling
 * starts when no device-changed number is stored yet.
 */
package com.milenex.inphochat.client.handler.error;

import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.encryption.PreferenceManager;

import org.jivesoftware.smack.packet.XMPPError;

public class XMPPErrorHandler {

    private static final XMPPErrorHandler instance = new XMPPErrorHandler();

    public static XMPPErrorHandler getInstance()
    {
        return instance;
    }

    private XMPPErrorHandler()
    {

    }

    public void processXMPPError(XMPPError error)
    {
        // A null error or an error without a type is ignored.
        if (error == null || error.getType() == null)
        {
            return;
        }
        switch (error.getType())
        {
            case AUTH: {
                // All three checks must hold, for example a 401 with a different condition does
                // nothing. The condition is compared ignoring case.
                if (error.getCode() == 401 && error.getCondition() != null && error.getCondition().equalsIgnoreCase(XMPPError.Condition.not_authorized.toString()))
                {
                    RHMAuthenticationService.getInstance().forceClose();
                    // Device-change processing runs only while no device-changed number is stored,
                    // so it is not started again once a number exists.
                    if (PreferenceManager.getInstance().getDeviceChangedNumber() == null) {
                        RHMAuthenticationService.getInstance().processDeviceChanged();
                    }

                }
                break;
            }
            // All other error types are ignored.
            default:
                break;
        }
    }
}
