/*
 * Carries one group's info and writes it as the IQ child element. getChildElementXML emits a group
 * element in the chat namespace with escaped name, thumbnail and URL children when set, then one
 * occupant element per list entry, in the order addOccupant received them.
 */
package com.milenex.inphochat.client.group;

import com.milenex.inphochat.model.Occupant;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.util.StringUtils;

/**
 * Group service reply to a group info request, filled by GroupIQProvider: name, thumbnail, URL
 * and the occupants with their affiliations.
 */
public class GroupIQ extends IQ {
    private String groupname;
    private String thumbnail;
    private String url;
    /**
     * Final and created empty, so it is never null; getOccupantList hands out this same list, so
     * changes made through it appear in the XML.
     */
    private final List<Occupant> occupantList = new ArrayList<>();

    @Override
    public String getChildElementXML() {
        StringBuilder buf = new StringBuilder();
        buf.append("<group xmlns=\"http://rhmessenger.com/protocol/chat\">");
        if (groupname != null) {
            buf.append("<group-name>").append(StringUtils.escapeForXML(groupname)).append("</group-name>");
        }
        if (thumbnail != null) {
            buf.append("<thumbnail>").append(StringUtils.escapeForXML(thumbnail)).append("</thumbnail>");
        }
        if (url != null) {
            buf.append("<url>").append(StringUtils.escapeForXML(url)).append("</url>");
        }
        for (Occupant occupant : occupantList) {
            // Each occupant becomes a self-closing element with its jid and affiliation attributes
            // escaped.
            buf.append("<occupant jid=\"").append(StringUtils.escapeForXML(occupant.getJid()))
                    .append("\" affiliation=\"").append(StringUtils.escapeForXML(occupant.getAffiliation()))
                    .append("\"/>");
        }
        buf.append("</group>");
        return buf.toString();
    }

    public void addOccupant(Occupant occupant) {
        occupantList.add(occupant);
    }

    public List<Occupant> getOccupantList() {
        return occupantList;
    }

    public String getGroupname() {
        return groupname;
    }

    public void setGroupname(String groupname) {
        this.groupname = groupname;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public void setThumbnail(String thumbnail) {
        this.thumbnail = thumbnail;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }
}
