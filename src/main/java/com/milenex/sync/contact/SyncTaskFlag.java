/*
 * Declares an empty public class with no fields or methods.
 */
package com.milenex.sync.contact;

public class SyncTaskFlag {

}
