/*
 * Stores one channel's place in a named list, such as a featured or search tab, together with its
 * position there, as an ORMLite row. The foreign channel field keeps only the channel's channel_id
 * in the row, so a channel read back this way carries just its id unless it is refreshed from its
 * own table. ListType supplies each list's key string, plus a tab label resource and a title
 * resource.
 */
package com.milenex.inphochat.modeldata;

import com.milenex.inphochat.R;
import com.j256.ormlite.field.DatabaseField;

public class ChannelListType {
    /**
     * Assigned by the database on insert, so it stays null on objects built with the
     * three-argument constructor until they are created.
     */
    @DatabaseField(columnName = "channel_list_type_id", generatedId = true)
    private Integer channelListTypeID;

    @DatabaseField(foreign = true)
    private Channel channel;

    @DatabaseField(columnName = "list_type")
    private ListType listType;

    /**
     * Position within the list; nothing here checks uniqueness or range.
     */
    @DatabaseField(columnName = "list_order")
    private Integer listOrder;

    public ChannelListType() {
    }

    public ChannelListType(Channel channel, ListType listType, Integer listOrder) {
        this.channel = channel;
        this.listType = listType;
        this.listOrder = listOrder;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }

    public ListType getListType() {
        return listType;
    }

    public void setListType(ListType listType) {
        this.listType = listType;
    }

    public Integer getListOrder() {
        return listOrder;
    }

    public void setListOrder(Integer listOrder) {
        this.listOrder = listOrder;
    }

    public enum ListType {

        /**
         * Seven of the nine types share sidebar_channelsmarket as their title, and CATEGORY and
         * CATEGORY_ITEM also share one tab label, so only getName tells those two apart.
         */
        FEATURED(R.string.tab_cm_featured, "featured", R.string.sidebar_channelsmarket),
        TOP(R.string.tab_cm_top, "top", R.string.sidebar_channelsmarket),
        CATEGORY(R.string.tab_cm_category, "category", R.string.sidebar_channelsmarket),
        NEW(R.string.tab_cm_new, "new", R.string.sidebar_channelsmarket),
        SEARCH(R.string.tab_cm_search, "search", R.string.sidebar_channelsmarket),
        CATEGORY_ITEM(R.string.tab_cm_category, "category_item", R.string.sidebar_channelsmarket),
        MYCHANNEL(R.string.sidebar_channels, "mychannel", R.string.sidebar_channels),
        MYSUBSCRIPTION(R.string.sidebar_subscription, "mysubscription", R.string.sidebar_subscription),
        CHANNELMARKET(R.string.sidebar_channelsmarket, "channelmarket", R.string.sidebar_channelsmarket);

        private final int resID;
        private final String name;
        private final int titleID;

        ListType(int rid, String nm, int tID) {
            resID = rid;
            name = nm;
            titleID = tID;
        }

        public String getName() {
            return name;
        }

        @Override
        public String toString() {
            return name;
        }

        public int getResourceID() {
            return resID;
        }

        public int getTitleID() {
            return titleID;
        }
    }
}
