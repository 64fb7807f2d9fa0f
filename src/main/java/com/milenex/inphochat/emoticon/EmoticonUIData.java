/*
 * Holds the result of parsing a message for emoticons: the spannable text with its image spans,
 * how many emoticons were found, and how many characters of text those emoticons cover.
 */
package com.milenex.inphochat.emoticon;

import android.text.Spannable;

public class EmoticonUIData {
    private Spannable emoticon;
    private int count;
    /**
     * Sum of end minus start over all emoticon spans; for example, two :smile: keys give 14.
     */
    private int emoLength;

    public EmoticonUIData() {

    }

    public EmoticonUIData(Spannable emoticon, int count, int emoLength) {
        this.emoticon = emoticon;
        this.count = count;
        this.emoLength = emoLength;
    }

    public Spannable getEmoticon() {
        return emoticon;
    }

    public void setEmoticon(Spannable emoticon) {
        this.emoticon = emoticon;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public int getEmoLength() {
        return emoLength;
    }

    public void setEmoLength(int emoLength) {
        this.emoLength = emoLength;
    }
}
