/*
 * Makes the subscription decision an approval by returning true.
 */
package com.milenex.rhmessenger.activity.redirect;

public class RedirectApproveActivity extends RedirectApprovalActionActivity {

    @Override
    public boolean isApproval() {
        return true;
    }
}
