/*
 * Fills an Android Bundle with a status plus a user-facing title and message for common request
 * outcomes, using the TAG_ constants as keys. Each builder creates the Bundle when it is null, but
 * only when a Context is given. With a null Context the input comes back untouched, possibly still
 * null.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.os.Bundle;

import com.milenex.inphochat.R;

public class ResponseMessageUtils {
    public static final String TAG_STATUS = "status";
    public static final String TAG_TITLE = "title";
    public static final String TAG_MESSAGE = "message";
    public static final String TAG_ERROR = "error";
    public static final String TAG_SUCCESS = "success";

    /**
     * Status code that means success; ServerResponseHandler compares each response's status code
     * against it with equals.
     */
    public static final String CODE_SUCCESS = "0";
    
    /**
     * Keeps any title or message the caller already set, so a specific message survives and only
     * missing texts get the generic defaults.
     */
    public static Bundle serviceUnavailable(Context context, Bundle data) {
        if (context != null) {
            if (data == null) {
                data = new Bundle();
            }

            if (!data.containsKey(TAG_TITLE)) {
                data.putString(TAG_TITLE, context.getString(R.string.service_unavailable));
            }

            if (!data.containsKey(TAG_MESSAGE)) {
                data.putString(TAG_MESSAGE, context.getString(R.string.error_message_body));
            }

            data.putString(TAG_STATUS, TAG_ERROR);
        }

        return data;
    }

    /**
     * Sets only the status; any title or message stays as the caller supplied it.
     */
    public static Bundle serviceSuccess(Context context, Bundle data) {
        if (context != null) {
            if (data == null) {
                data = new Bundle();
            }

            data.putString(TAG_STATUS, TAG_SUCCESS);
        }

        return data;
    }

    /**
     * Unlike serviceUnavailable, this always overwrites an existing title and message with the
     * no-connection texts.
     */
    public static Bundle noInternetConnection(Context context, Bundle data) {
        if (context != null) {
            if (data == null) {
                data = new Bundle();
            }

            data.putString(TAG_TITLE, context.getString(R.string.no_connection_title));
            data.putString(TAG_MESSAGE, context.getString(R.string.no_connection_body));
            data.putString(TAG_STATUS, TAG_ERROR);
        }

        return data;
    }

    /**
     * Always overwrites the title and message: the timeout title is paired with the same generic
     * error body that serviceUnavailable uses.
     */
    public static Bundle timeout(Context context, Bundle data) {
        if (context != null) {
            if (data == null) {
                data = new Bundle();
            }

            data.putString(TAG_TITLE, context.getString(R.string.server_timeout_title));
            data.putString(TAG_MESSAGE, context.getString(R.string.error_message_body));
            data.putString(TAG_STATUS, TAG_ERROR);
        }
        return data;
    }
}
