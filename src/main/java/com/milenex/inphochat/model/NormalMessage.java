/*
 * Text message payload that holds both the raw text and a Spannable with emoticons rendered,
 * together with the emoticon count and the emoticon text length. messageType uses MESSAGE_NORMAL
 * or MESSAGE_EMOTICON to tell a reader which of the two forms to show. All values are set through
 * the constructor or the setters without checks.
 */
package com.milenex.inphochat.model;

import android.text.Spannable;

public class NormalMessage {
    /**
     * Codes for messageType: 0 means plain text in normalMessage, 1 means the styled
     * emoticonMessage.
     */
    public static final int MESSAGE_NORMAL = 0;
    public static final int MESSAGE_EMOTICON = 1;
    private String messageSender;
    private String normalMessage;
    private Spannable emoticonMessage;
    private int messageType;
    /**
     * Number of emoticons in the message, filled from the constructor's count parameter.
     */
    private int countEmoticon;

    public int getEmoTextLength() {
        return emoTextLength;

    }

    public void setEmoTextLength(int emoTextLength) {
        this.emoTextLength = emoTextLength;
    }

    private int emoTextLength;

    public NormalMessage() {
    }

    /**
     * The count argument is stored as countEmoticon. The two text forms are not checked against
     * each other or against messageType.
     */
    public NormalMessage(String messageSender, String normalMessage, Spannable emoticonMessage, int messageType,int count,int emoTextLength) {
        this.messageSender = messageSender;
        this.normalMessage = normalMessage;
        this.emoticonMessage = emoticonMessage;
        this.messageType = messageType;
        this.countEmoticon = count;
        this.setEmoTextLength(emoTextLength);
    }

    public String getMessageSender() {
        return messageSender;
    }

    public void setMessageSender(String messageSender) {
        this.messageSender = messageSender;
    }

    public String getNormalMessage() {
        return normalMessage;
    }

    public void setNormalMessage(String normalMessage) {
        this.normalMessage = normalMessage;
    }

    public Spannable getEmoticonMessage() {
        return emoticonMessage;
    }

    public void setEmoticonMessage(Spannable emoticonMessage) {
        this.emoticonMessage = emoticonMessage;
    }

    public int getMessageType() {
        return messageType;
    }

    public void setMessageType(int messageType) {
        this.messageType = messageType;
    }

    public int getCountEmoticon() {
        return countEmoticon;
    }

    public void setCountEmoticon(int countEmoticon) {
        this.countEmoticon = countEmoticon;
    }
}
