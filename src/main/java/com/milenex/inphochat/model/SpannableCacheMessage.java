/*
 * Cache entry for a rendered emoticon message, keyed by a string. The inherited EmoticonUIData
 * setters store the Spannable, the emoticon count and the emoticon length.
 */
package com.milenex.inphochat.model;

import android.text.Spannable;

import com.milenex.inphochat.emoticon.EmoticonUIData;

public class SpannableCacheMessage extends EmoticonUIData {
    private String key;

    /**
     * Fills the key and then the inherited emoticon fields through their setters, storing every
     * value as given.
     */
    public SpannableCacheMessage(String key, Spannable emoticon, int count,int emoLength) {
        this.setKey(key);
        this.setEmoticon(emoticon);
        this.setCount(count);
        this.setEmoLength(emoLength);

    }

    public String getKey() {
        return key;
    }

    public void setKey(String key) {
        this.key = key;
    }
}
