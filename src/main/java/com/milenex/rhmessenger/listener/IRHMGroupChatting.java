package com.milenex.rhmessenger.listener;

/**
 * Common invites callback while changing option menu
 *
 */

public interface IRHMGroupChatting extends IRHMChatBlock {

    /**
     * Implementers also must provide updateBlock, which comes from IRHMChatBlock.
     */
    public void onBlockSucess();

    public void onLeaveGroupSuccess();

    public void onUnBlockSuccess();
}
