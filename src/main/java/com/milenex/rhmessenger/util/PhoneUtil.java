/*
 * Turns a phone type code held as text into the system's label for that type.
 */
package com.milenex.rhmessenger.util;

import android.provider.ContactsContract;

import com.milenex.inphochat.utils.ContextUtils;

/**
 * Label of a phone number type code (ContactsContract Phone.TYPE as text, e.g. "2" is Mobile).
 */
public class PhoneUtil {

    private static final PhoneUtil instance = new PhoneUtil();

    public static PhoneUtil getInstance() {
        return instance;
    }

    public String getPhoneStatus(String type) {
        int code;
        try {
            code = Integer.parseInt(type);
        } catch (Exception e) {
            // A null or unparsable type falls back to TYPE_OTHER, so the caller gets a label
            // instead of an exception.
            code = ContactsContract.CommonDataKinds.Phone.TYPE_OTHER;
        }
        // The label comes from the app context's resources, so it follows the device language.
        return ContactsContract.CommonDataKinds.Phone.getTypeLabel(ContextUtils.getContext().getResources(), code, "")
                .toString();
    }
}
