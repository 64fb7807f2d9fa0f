/*
 * Colours that a text bubble subclass supplies for its message text and its links.
 */
package com.milenex.rhmessenger.widget.chat;

public interface RHMChatMessageInterface {
    public abstract int getMessageColor();
    public abstract int getLinkColor();
}
