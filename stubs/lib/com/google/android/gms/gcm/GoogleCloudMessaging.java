/* Stand-in for Play services' GoogleCloudMessaging (not served): register hands out a registration id made on this device; nothing is sent off this machine. */
package com.google.android.gms.gcm;

import android.content.Context;
import java.util.UUID;

public class GoogleCloudMessaging {
    private static GoogleCloudMessaging instance;

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static synchronized GoogleCloudMessaging getInstance(Context context) {
        if (instance == null) {
            instance = new GoogleCloudMessaging(context == null ? null : context.getApplicationContext());
        }
        return instance;
    }

    /** The id names the sender ids, the app's package and a random part, e.g. "12345:com.example:3f2a...". */
    public String register(String... senderIds) {
        String packageName = context == null ? "" : context.getPackageName();
        return String.join(",", senderIds) + ":" + packageName + ":" + UUID.randomUUID().toString().replace("-", "");
    }
}
