package com.milenex.inphochat.client.customekstension;

import org.jivesoftware.smack.packet.PacketExtension;
import org.jivesoftware.smack.util.StringUtils;

/**
 * &lt;read xmlns="..." id="msgID" count="n"/&gt; carried by a read_status presence: the id of the
 * message that was read and how many recipients have read it. Read by ReadPacketProvider.
 */
public class ReadPacketExtension implements PacketExtension {
    public static final String ELEMENT = "read";
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";
    private String id;
    private Integer count;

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
        buf.append("<").append(ELEMENT).append(" xmlns=\"").append(NAMESPACE).append("\"");
        if (id != null) {
            buf.append(" id=\"").append(StringUtils.escapeForXML(id)).append("\"");
        }
        if (count != null) {
            buf.append(" count=\"").append(count).append("\"");
        }
        buf.append("/>");
        return buf.toString();
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public Integer getCount() {
        return count;
    }

    public void setCount(Integer count) {
        this.count = count;
    }
}
