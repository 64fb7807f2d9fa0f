/*
 * Holds one promotion and writes it as XML. The setters fill the fields, and toXML emits id, name,
 * brief, type, thumbPicture, discount, merchantName and token as child elements in that order,
 * skipping any null one. toDate and the redemption fields are held on the object but are not
 * emitted. appendElement escapes the text children, while id and type are appended directly.
 */
package com.milenex.inphochat.client.customekstension;

import java.util.Date;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;promo xmlns="http://rhmessenger.com/protocol/promotion"&gt; carried by a channel_promo
 * message and filled by PromoProvider. The message handler stores it as JSON in the message
 * bundle; the redemption fields are kept there only and are not part of the element.
 */
public class PromoExtension implements PacketExtension {
    public static final String ELEMENT = "promo";
    /**
     * Written as an explicit xmlns attribute by toXML, so the promo keeps its own namespace when
     * nested inside a message.
     */
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/promotion";

    /**
     * Boxed Integer; a null id writes no id element.
     */
    private Integer id;
    private String name;
    private String brief;
    private Type type;
    private String thumbPicture;
    private String discount;
    private String merchantName;
    private String token;
    /**
     * Not written by toXML and only read back through getToDate.
     */
    private String toDate;
    /**
     * Boxed Boolean: null until set, which is distinct from false, and unboxing it unset throws.
     */
    private Boolean isRedeemed;
    private Date redeemedAt;
    private String redemptionCode;

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\">");
        if (id != null) {
            // The numeric id needs no escaping, so it is appended directly.
            buf.append("<id>").append(id).append("</id>");
        }
        appendElement(buf, "name", name);
        appendElement(buf, "brief", brief);
        if (type != null) {
            // Written by constant name, so with the single constant a set type always appears as
            // coupon.
            buf.append("<type>").append(type.name()).append("</type>");
        }
        appendElement(buf, "thumbPicture", thumbPicture);
        appendElement(buf, "discount", discount);
        appendElement(buf, "merchantName", merchantName);
        appendElement(buf, "token", token);
        // The element closes here without toDate, isRedeemed, redeemedAt or redemptionCode.
        buf.append("</").append(ELEMENT).append(">");
        return buf.toString();
    }

    /**
     * Escapes the text content and skips null values entirely, so an unset field yields no
     * element; an empty string still yields an empty element.
     */
    private static void appendElement(StringBuilder buf, String element, String value) {
        if (value != null) {
            buf.append("<").append(element).append(">").append(StringUtils.escapeForXML(value))
                    .append("</").append(element).append(">");
        }
    }

    public Integer getId() {
        return id;
    }

    public void setId(Integer id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getBrief() {
        return brief;
    }

    public void setBrief(String brief) {
        this.brief = brief;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public String getThumbPicture() {
        return thumbPicture;
    }

    public void setThumbPicture(String thumbPicture) {
        this.thumbPicture = thumbPicture;
    }

    public String getDiscount() {
        return discount;
    }

    public void setDiscount(String discount) {
        this.discount = discount;
    }

    public String getMerchantName() {
        return merchantName;
    }

    public void setMerchantName(String merchantName) {
        this.merchantName = merchantName;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    /**
     * Expiry date text, read by CalendarUtils.getPromotionTime; null means the coupon never
     * expires.
     */
    public String getToDate() {
        return toDate;
    }

    public Boolean getIsRedeemed() {
        return isRedeemed;
    }

    public void setIsRedeemed(Boolean isRedeemed) {
        this.isRedeemed = isRedeemed;
    }

    public Date getRedeemedAt() {
        return redeemedAt;
    }

    public void setRedeemedAt(Date redeemedAt) {
        this.redeemedAt = redeemedAt;
    }

    public String getRedemptionCode() {
        return redemptionCode;
    }

    public void setRedemptionCode(String redemptionCode) {
        this.redemptionCode = redemptionCode;
    }

    public enum Type {coupon}
}
