/*
 * Runs the sign-in sequence on its own thread: log in, fetch the roster friends, set the presence
 * status, then load the personal vCard image. The steps run in that fixed order. The first
 * exception skips every remaining step and is only logged, so the caller gets no result back.
 */
package com.milenex.rhmessenger.task;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.RHMAuthenticationService;
import com.milenex.inphochat.client.VcardXMPPManager;
import com.milenex.inphochat.utils.LoggerUtils;

public class LoginTask extends Thread {

    private static final Logger logger = LoggerFactory.getLogger(LoginTask.class);

    private String respondUsername;

    public LoginTask(final String respondUsername) {
        this.respondUsername = respondUsername;
    }

    @Override
    public void run() {
        super.run();
        try {
            RHMAuthenticationService.getInstance().login();
            ListFriendManager.getInstance().getRosterFriends();
            ListFriendManager.getInstance().setStatus("", 1);
            VcardXMPPManager.getInstance().loadPersonalImage();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error login ", e);
        }
    }
}
