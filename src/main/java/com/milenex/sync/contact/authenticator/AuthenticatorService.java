/*
 * Makes the app's account type available to the system account manager. onCreate builds one
 * authenticator, and onBind hands out its binder. addAccount creates the account at once when
 * AccountGeneral.ACCOUNT_NAME is set, or returns an error bundle otherwise. The remaining calls
 * throw, return null or report no features.
 */
package com.milenex.sync.contact.authenticator;

import android.accounts.AbstractAccountAuthenticator;
import android.accounts.Account;
import android.accounts.AccountAuthenticatorResponse;
import android.accounts.AccountManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.IBinder;

import com.milenex.sync.contact.model.AccountGeneral;

/**
 * Authenticator of the account that synced contacts live under. Adding one needs no login: the
 * account of the active user (AccountGeneral.ACCOUNT_NAME) is created at once. It holds no
 * credentials, so the token and credential calls are not supported.
 */
public class AuthenticatorService extends Service {

    private Authenticator authenticator;

    @Override
    public void onCreate() {
        super.onCreate();
        // Built here, before any bind, so onBind always has an instance to return.
        authenticator = new Authenticator(this);
    }

    @Override
    public IBinder onBind(Intent intent) {
        return authenticator.getIBinder();
    }

    private static class Authenticator extends AbstractAccountAuthenticator {
        /**
         * Kept for reaching AccountManager when an account is added.
         */
        private final Context context;

        Authenticator(Context context) {
            super(context);
            this.context = context;
        }

        @Override
        public Bundle addAccount(AccountAuthenticatorResponse response, String accountType, String authTokenType,
                                 String[] requiredFeatures, Bundle options) {
            Bundle result = new Bundle();
            // Without an active user no name exists, so an error bundle is returned in place of
            // account data.
            if (AccountGeneral.ACCOUNT_NAME == null) {
                result.putInt(AccountManager.KEY_ERROR_CODE, AccountManager.ERROR_CODE_BAD_REQUEST);
                result.putString(AccountManager.KEY_ERROR_MESSAGE, "no active user");
                return result;
            }
            Account account = new Account(AccountGeneral.ACCOUNT_NAME, AccountGeneral.ACCOUNT_TYPE);
            // No password and no user data are stored. The boolean result is not checked, so an
            // account that already exists still leads to the success bundle below.
            AccountManager.get(context).addAccountExplicitly(account, null, null);
            // Returning the name and type in the bundle completes the request directly, without
            // the response callback.
            result.putString(AccountManager.KEY_ACCOUNT_NAME, account.name);
            result.putString(AccountManager.KEY_ACCOUNT_TYPE, account.type);
            return result;
        }

        @Override
        public Bundle editProperties(AccountAuthenticatorResponse response, String accountType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle confirmCredentials(AccountAuthenticatorResponse response, Account account, Bundle options) {
            // Returns null rather than throwing, unlike the other credential calls.
            return null;
        }

        @Override
        public Bundle getAuthToken(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                   Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public String getAuthTokenLabel(String authTokenType) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle updateCredentials(AccountAuthenticatorResponse response, Account account, String authTokenType,
                                        Bundle options) {
            throw new UnsupportedOperationException();
        }

        @Override
        public Bundle hasFeatures(AccountAuthenticatorResponse response, Account account, String[] features) {
            // Any set of features, empty included, is answered with false.
            Bundle result = new Bundle();
            result.putBoolean(AccountManager.KEY_BOOLEAN_RESULT, false);
            return result;
        }
    }
}
