/* Stand-in for Facebook SDK 3.x Session (not served): a local session that LoginButton opens for a local user without leaving this machine. */
package com.facebook;

import android.app.Activity;
import android.content.Intent;
import com.facebook.widget.LoginButton;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

public class Session {
    private static Session activeSession;
    /** The login buttons on screen; each is told about every state change of the active session. */
    private static final Set<LoginButton> buttons = Collections.newSetFromMap(new WeakHashMap<LoginButton, Boolean>());

    private SessionState state = SessionState.CREATED;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    /** Never null: a new, not yet opened session is made when there is none. */
    public static synchronized Session getActiveSession() {
        if (activeSession == null || activeSession.isClosed()) {
            activeSession = new Session();
        }
        return activeSession;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state.isClosed();
    }

    /** The stand-in login needs no activity round trip, so there is never a result to take. */
    public boolean onActivityResult(Activity currentActivity, int requestCode, int resultCode, Intent data) {
        return false;
    }

    /** Opens the session for the local user. */
    public void open() {
        setState(SessionState.OPENED);
    }

    public void closeAndClearTokenInformation() {
        setState(SessionState.CLOSED);
    }

    private void setState(SessionState newState) {
        state = newState;
        ArrayList<LoginButton> listeners;
        synchronized (Session.class) {
            listeners = new ArrayList<LoginButton>(buttons);
        }
        for (LoginButton button : listeners) {
            StatusCallback callback = button.getSessionStatusCallback();
            if (callback != null) {
                callback.call(this, newState, null);
            }
        }
    }

    public static synchronized void track(LoginButton button) {
        buttons.add(button);
    }

    /** What the /me request answers: the local user. */
    static Map<String, Object> localUser() {
        Map<String, Object> user = new java.util.HashMap<String, Object>();
        user.put("id", "100000000000001");
        user.put("name", "Local User");
        user.put("email", "local.user@localhost");
        user.put("gender", "male");
        user.put("birthday", "01/01/1990");
        return user;
    }
}
