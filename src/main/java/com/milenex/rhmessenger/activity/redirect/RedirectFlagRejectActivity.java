/*
 * Makes the flag response a rejection, which maps to Approval.Status.REJECTED.
 */
package com.milenex.rhmessenger.activity.redirect;

public class RedirectFlagRejectActivity extends RedirectFlagApprovalActionActivity {
    @Override
    public boolean isApproval() {
        return false;
    }
}
