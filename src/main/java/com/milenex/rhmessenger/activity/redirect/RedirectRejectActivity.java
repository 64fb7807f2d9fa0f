/*
 * Makes the subscription decision a rejection by returning false.
 */
package com.milenex.rhmessenger.activity.redirect;

public class RedirectRejectActivity extends RedirectApprovalActionActivity {

    @Override
    public boolean isApproval() {
        return false;
    }

}
