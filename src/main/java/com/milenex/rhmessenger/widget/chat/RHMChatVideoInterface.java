/*
 * Marker type for video bubbles, adding nothing to RHMChatDefaultInterface.
 */
package com.milenex.rhmessenger.widget.chat;

public interface RHMChatVideoInterface extends RHMChatDefaultInterface {
}
