/*
 * Declares an empty public class with no fields or methods.
 */
package com.milenex.inphochat.utils;

public class PendingRequestChannelApproval {
}
