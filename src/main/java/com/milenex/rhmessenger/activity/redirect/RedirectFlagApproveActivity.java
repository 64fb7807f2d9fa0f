/*
 * Makes the flag response an approval, which maps to Approval.Status.APPROVED.
 */
package com.milenex.rhmessenger.activity.redirect;

public class RedirectFlagApproveActivity extends RedirectFlagApprovalActionActivity {

    @Override
    public boolean isApproval() {
        return true;
    }
}
