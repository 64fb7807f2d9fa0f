package com.milenex.rhmessenger.data;

/**
 * A file attached to a broadcast message, known by its path.
 */
public class ChatData {
    private String filename;

    public String getFilename() {
        return filename;
    }
}
