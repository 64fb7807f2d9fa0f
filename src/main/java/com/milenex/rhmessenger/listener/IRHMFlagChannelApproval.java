package com.milenex.rhmessenger.listener;

/**
 * Simple flag to add to database and toggle visiblity of flag icon
 *
 */

public interface IRHMFlagChannelApproval {

    /**
     * Only the result flag is reported, with no channel identifier.
     */
    public void onFlagChannelApprovalFinish(boolean result);
}
