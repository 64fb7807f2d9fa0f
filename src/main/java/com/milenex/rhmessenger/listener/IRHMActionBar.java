package com.milenex.rhmessenger.listener;

/**
 * Common interface for in-action bar, and list base adapter.
 *
 */

public interface IRHMActionBar<E> {

    /**
     * The same contract serves both the action bar and list adapters, typed by element E.
     */
    public void hide();

    public void show();

    public void add(E data);

    public void remove(E data);

    public void removeAll();

    public void determineEditStatus();
}
