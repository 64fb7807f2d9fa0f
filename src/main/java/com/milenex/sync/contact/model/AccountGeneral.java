package com.milenex.sync.contact.model;

/**
 * The Android account under which synced contacts are stored. ACCOUNT_TYPE is the type named in
 * res/xml/account_authenticator.xml and res/xml/sync_contacts.xml; ACCOUNT_NAME follows the
 * active user.
 */
public class AccountGeneral {

    public static final String ACCOUNT_TYPE = "com.milenex.rhm.messenger.account";

    public static String ACCOUNT_NAME;

    public static void setAccountName(String accountName) {
        ACCOUNT_NAME = accountName;
    }
}
