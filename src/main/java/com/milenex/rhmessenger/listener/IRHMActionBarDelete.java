package com.milenex.rhmessenger.listener;

/**
 * Interface for callback the actions of delete and left icons edit and cancel
 *
 */

public interface IRHMActionBarDelete {

    /**
     * One callback covers both entering and leaving delete state, told apart by status.
     */
    public void onDeleteState(boolean status);

}
