/*
 * A mutable percent value from 0 to 100 and a label, published as recovery progress.
 */
package com.milenex.inphochat.recovery;

public class MessageRecoveryProgress {
    public double progress;
    public String tag;
}
