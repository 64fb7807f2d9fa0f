/* Stand-in for Facebook SDK 3.x Request (not served): the /me request answers the local user of an opened session; nothing leaves this machine. */
package com.facebook;

import android.os.Handler;
import android.os.Looper;
import com.facebook.model.GraphUser;
import java.util.Map;

public class Request {
    private final Session session;
    private final GraphUserCallback callback;

    public interface GraphUserCallback {
        void onCompleted(GraphUser user, Response response);
    }

    private Request(Session session, GraphUserCallback callback) {
        this.session = session;
        this.callback = callback;
    }

    public static Request newMeRequest(Session session, GraphUserCallback callback) {
        return new Request(session, callback);
    }

    /** Answers on the main thread, as the SDK does. */
    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (callback == null) {
                    return;
                }
                if (session != null && session.isOpened()) {
                    final Map<String, Object> map = Session.localUser();
                    callback.onCompleted(new GraphUser() {
                        @Override
                        public String getId() {
                            return (String) map.get("id");
                        }

                        @Override
                        public Map<String, Object> asMap() {
                            return map;
                        }
                    }, new Response());
                } else {
                    callback.onCompleted(null, new Response());
                }
            }
        });
    }
}
