/*
 * One sticker request action with four optional fields: type, entity, groupKey and
 * includeStickerInfo. toXML writes a self-closing action element with one attribute per non-null
 * field, always in that order. toKey writes the same fields as a flat "name:value" string joined
 * by underscores.
 */
package com.milenex.inphochat.client.customekstension.model;

public class StickerEventAction {
    /**
     * This is the element name used by toXML, not an attribute.
     */
    public final static String TAG_ID = "action";
    public final static String TAG_TYPE = "type";
    public final static String TAG_ENTITY = "entity";
    public final static String TAG_GROUPKEY = "groupKey";
    public final static String TAG_STICKERINFO = "includeStickerInfo";

    private Type type;
    private Entity entity;
    private String groupKey;
    private Boolean includeStickerInfo;

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public Entity getEntity() {
        return entity;
    }

    public void setEntity(Entity entity) {
        this.entity = entity;
    }

    public String getGroupKey() {
        return groupKey;
    }

    public void setGroupKey(String groupKey) {
        this.groupKey = groupKey;
    }

    public Boolean getIncludeStickerInfo() {
        return includeStickerInfo;
    }

    public void setIncludeStickerInfo(Boolean includeStickerInfo) {
        this.includeStickerInfo = includeStickerInfo;
    }

    /**
     * Type update, entity stickerGroup and groupKey "g1", with includeStickerInfo null, give
     * "type:update_entity:stickerGroup_groupKey:g1_", keeping the trailing underscore. All fields
     * null give "". groupKey is not escaped here.
     */
    public String toKey() {
        StringBuilder sb = new StringBuilder();
        if (type != null) {
            sb.append(TAG_TYPE);
            sb.append(":");
            sb.append(type.name());
            sb.append("_");
        }
        if (entity != null) {
            sb.append(TAG_ENTITY);
            sb.append(":");
            sb.append(entity.name());
            sb.append("_");
        }
        if (groupKey != null) {
            sb.append(TAG_GROUPKEY);
            sb.append(":");
            sb.append(groupKey);
            sb.append("_");
        }
        if (includeStickerInfo != null) {
            sb.append(TAG_TYPE);
            sb.append(":");
            sb.append(includeStickerInfo);
        }
        return sb.toString();
    }

    /**
     * Type update with groupKey a"b gives <action type="update" groupKey="a&quot;b" />. Only
     * groupKey is escaped, because enum names and booleans contain no special characters.
     */
    public String toXML() {
        StringBuilder sb = new StringBuilder();

        sb.append("<");
        sb.append(TAG_ID);
        if (type != null) {
            sb.append(" ");
            sb.append(TAG_TYPE);
            sb.append("=\"");
            sb.append(type.name());
            sb.append("\"");
        }
        if (entity != null) {
            sb.append(" ");
            sb.append(TAG_ENTITY);
            sb.append("=\"");
            sb.append(entity.name());
            sb.append("\"");
        }
        if (groupKey != null) {
            sb.append(" ");
            sb.append(TAG_GROUPKEY);
            sb.append("=\"");
            sb.append(escapeXml(groupKey));
            sb.append("\"");
        }
        if (includeStickerInfo != null) {
            sb.append(" ");
            sb.append(TAG_STICKERINFO);
            sb.append("=\"");
            sb.append(includeStickerInfo);
            sb.append("\"");
        }
        // The space before "/>" is always written, so an action with no fields becomes "<action
        // />".
        sb.append(" />");
        return sb.toString();
    }

    /**
     * It has no null check; its only caller checks groupKey for null first.
     */
    private static String escapeXml(String text) {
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
     * name() of each constant is written as the attribute value, so the lowercase spelling is what
     * appears in the output.
     */
    public enum Type {
        update
    }

    public enum Entity {
        stickerGroups,
        stickerGroup
    }
}
