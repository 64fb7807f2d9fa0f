package com.milenex.rhmessenger.widget.chat;

/**
 * An interface use for resizing the TextView.
 */
public interface RHMChatFontSizeInterface {

    int getResizeFontSize();

    /**
     * Resize the text size.
     *
     * @param size The size to use
     */
    void updateFontSize(float size);
}
