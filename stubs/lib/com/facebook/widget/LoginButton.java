/* Stand-in for Facebook SDK 3.x LoginButton (not served): a click logs the local user in, or out when the active session is open; the session status callback hears of every change. */
package com.facebook.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import com.facebook.FacebookException;
import com.facebook.Session;
import java.util.List;

public class LoginButton extends Button {
    private Session.StatusCallback sessionStatusCallback;

    public interface OnErrorListener {
        void onError(FacebookException error);
    }

    public LoginButton(Context context) {
        super(context);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LoginButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        Session.track(this);
        super.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Session session = Session.getActiveSession();
                if (session.isOpened()) {
                    session.closeAndClearTokenInformation();
                } else {
                    session.open();
                }
            }
        });
    }

    public Session.StatusCallback getSessionStatusCallback() {
        return sessionStatusCallback;
    }

    public void setSessionStatusCallback(Session.StatusCallback callback) {
        this.sessionStatusCallback = callback;
    }

    /** The local login never fails, so the listener is never called. */
    public void setOnErrorListener(OnErrorListener onErrorListener) {
    }

    /** The local user grants every permission, so none is asked for. */
    public void setReadPermissions(List<String> permissions) {
    }
}
