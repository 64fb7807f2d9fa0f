/*
 * Deletes, on its own thread, every device account of the app's sync account type. removeAccount
 * is given no callback or handler, so the thread does not wait for or check each removal.
 */
package com.milenex.sync.contact;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;

import com.milenex.sync.contact.model.AccountGeneral;

public class AccountRemoval extends Thread {

    private Context context;

    public AccountRemoval(Context context) {
        this.context = context;
    }

    @Override
    public void run() {
        Account[] accounts = AccountManager.get(context).getAccountsByType(AccountGeneral.ACCOUNT_TYPE);
        if (accounts != null && accounts.length > 0) {
            for (Account account : accounts) {
                AccountManager.get(context).removeAccount(account, null, null);
            }
        }
    }
}
