/*
 * Holds optional extra values attached to a chat message: flag state and reporter, a promo
 * extension, role, Smack message type, target URL, local image name and read count. Every field is
 * an object or boxed type, so each stays null until set, and callers must check before unboxing.
 */
package com.milenex.inphochat.json.model;

import com.milenex.inphochat.client.customekstension.PromoExtension;

import org.jivesoftware.smack.packet.Message;

public class MessageJsonBundle {

    /**
     * The Boolean getters are named getIsX, so bean-style binding exposes these properties as
     * isFlagInAppropriate and isFlaggedMessage.
     */
    private Boolean isFlagInAppropriate;
    private String reporter;
    private Boolean isFlaggedMessage;
    private PromoExtension promoExtension;
    private String role;
    /**
     * Uses Smack's Message.Type, so only that enum's constants or null can be stored.
     */
    private Message.Type messageType;
    private String targetURL;
    private String imageLocalName;
    /**
     * An Integer rather than an int, so a missing count reads as null rather than zero.
     */
    private Integer readCount;


    public String getReporter() {
        return reporter;
    }

    public void setReporter(String reporter) {
        this.reporter = reporter;
    }

    public Boolean getIsFlagInAppropriate() {
        return isFlagInAppropriate;
    }

    public void setIsFlagInAppropriate(Boolean isFlagInAppropriate) {
        this.isFlagInAppropriate = isFlagInAppropriate;
    }

    public Boolean getIsFlaggedMessage() {
        return isFlaggedMessage;
    }

    public void setIsFlaggedMessage(Boolean isFlaggedMessage) {
        this.isFlaggedMessage = isFlaggedMessage;
    }

    public PromoExtension getPromoExtension() {
        return promoExtension;
    }

    public void setPromoExtension(PromoExtension promoExtension) {
        this.promoExtension = promoExtension;
    }



    public String getRole() {
        return role;
    }

    public void setRole(String role) {
        this.role = role;
    }

    public Message.Type getMessageType() {
        return messageType;
    }

    public void setMessageType(Message.Type messageType) {
        this.messageType = messageType;
    }

    public String getTargetURL() {
        return targetURL;
    }

    public void setTargetURL(String targetURL) {
        this.targetURL = targetURL;
    }

    public String getImageLocalName() {
        return imageLocalName;
    }

    public void setImageLocalName(String imageLocalName) {
        this.imageLocalName = imageLocalName;
    }

    public Integer getReadCount() {
        return readCount;
    }

    public void setReadCount(Integer readCount) {
        this.readCount = readCount;
    }
}
