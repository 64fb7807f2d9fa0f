package com.milenex.rhmessenger.listener;

/**
 * Channel page approval group join event
 *
 */

public interface IRHMChannelApproval {

    /**
     * The result flag comes with the jid and nickname of the join that finished.
     */
    public void onChannelApprovalFinish(boolean result, String jid, String nickname);
}
