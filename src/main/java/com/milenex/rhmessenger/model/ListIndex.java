package com.milenex.rhmessenger.model;

/**
 * Row of an index-scrolled list: the name shown and the section label it is filed under.
 */
public interface ListIndex {
    String getIndex();

    String getName();
}
