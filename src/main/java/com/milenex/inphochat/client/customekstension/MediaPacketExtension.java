/*
 * A Smack packet extension describing a media transfer. toXML writes a transfer element in the
 * class namespace with optional type, thumbnail, url and filename children, plus a metadata block
 * holding size and mime. Each child appears only when its field is non-null. Text values go
 * through escapeXml, and the enum type is written by name.
 */
package com.milenex.inphochat.client.customekstension;

import org.jivesoftware.smack.packet.PacketExtension;

public class MediaPacketExtension implements PacketExtension {
    public static final String ELEMENT = "transfer";
    public static final String NAMESPACE = "http://rhmessenger.com/protocol/chat";
    private String thumbnail;
    private Type uploadType;
    private String url;
    private String fileName;
    /**
     * The size is kept as text and written inside metadata as <size>.
     */
    private String length;
    private String mime;

    public MediaPacketExtension() {

    }

    /**
     * The parameter order is thumbnail, type, url, fileName, length, mime. Several of these are
     * Strings, so swapping two of them still compiles.
     */
    public MediaPacketExtension(String thumbnail, Type type, String url, String fileName, String length, String mime) {
        this.thumbnail = thumbnail;
        this.uploadType = type;
        this.url = url;
        this.fileName = fileName;
        this.mime = mime;
        this.length = length;
    }

    @Override
    public String getElementName() {
        return ELEMENT;
    }

    @Override
    public String getNamespace() {
        return NAMESPACE;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public Type getUploadType() {
        return uploadType;
    }

    public void setUploadType(Type uploadType) {
        this.uploadType = uploadType;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public String getFileName() {
        return fileName;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }

    public String getLength() {
        return length;
    }

    public void setLength(String length) {
        this.length = length;
    }

    public String getMime() {
        return mime;
    }

    public void setMime(String mime) {
        this.mime = mime;
    }


    /**
     * With type image, url "a&b" and all else null, the result is <transfer
     * xmlns="NAMESPACE"><type>image</type><url>a&amp;b</url></transfer>.
     */
    @Override
    public String toXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<").append(getElementName()).append(" xmlns=\"").append(getNamespace()).append("\">");
        if (getUploadType() != null) {
            // The enum is appended by its default toString, which is its constant name, e.g.
            // "video". It needs no escaping.
            buf.append("<type>").append(getUploadType()).append("</type>");
        }
        if (getThumbnail() != null) {
            buf.append("<thumbnail>").append(escapeXml(getThumbnail())).append("</thumbnail>");
        }
        if (getUrl() != null) {
            // escape into a local copy so repeated calls don't escape the stored url again
            String url = getUrl();
            url = escapeXml(url);
            buf.append("<url>").append(url).append("</url>");
        }
        if (getFileName() != null) {
            buf.append("<filename>").append(escapeXml(getFileName())).append("</filename>");
        }


        // Both values are required: if length is set but mime is null, no metadata is written, and
        // the size is dropped too.
        if (length != null && mime != null) {

            buf.append("<metadata>");
            buf.append("<size>").append(escapeXml(length)).append("</size>");
            buf.append("<mime>").append(escapeXml(mime)).append("</mime>");
            buf.append("</metadata>");
        }
        buf.append("</").append(getElementName()).append(">");
        return buf.toString();
    }

    /**
     * Replaces the five XML special characters, so "a&b<c" becomes "a&amp;b&lt;c". text must not
     * be null. Every call in toXML is guarded by a null check.
     */
    private static String escapeXml(String text) {
        // The capacity is only a starting size; the builder grows when entities such as "&amp;"
        // make the output longer.
        StringBuilder out = new StringBuilder(text.length());
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            switch (c) {
                case '&': out.append("&amp;"); break;
                case '<': out.append("&lt;"); break;
                case '>': out.append("&gt;"); break;
                case '"': out.append("&quot;"); break;
                case '\'': out.append("&apos;"); break;
                default: out.append(c);
            }
        }
        return out.toString();
    }


    /**
     * The lowercase constant names appear verbatim in the <type> element.
     */
    public enum Type {
        image, audio, video, document
    }
}
