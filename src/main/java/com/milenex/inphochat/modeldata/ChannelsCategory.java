/*
 * Links one channel to one category as an ORMLite join row with a generated id. Both sides are
 * foreign fields, so the row holds only their ids, and a channel in several categories needs one
 * row per category.
 */
package com.milenex.inphochat.modeldata;

import com.j256.ormlite.field.DatabaseField;

public class ChannelsCategory {
    @DatabaseField(columnName = "channels_category_id", generatedId = true)
    private Integer channelsCategoryID;

    @DatabaseField(foreign = true)
    private CategoryChannel categoryChannel;

    @DatabaseField(foreign = true)
    private Channel channel;

    public ChannelsCategory() {
    }

    public ChannelsCategory(CategoryChannel categoryChannel, Channel channel) {
        this.categoryChannel = categoryChannel;
        this.channel = channel;
    }

    public CategoryChannel getCategoryChannel() {
        return categoryChannel;
    }

    public void setCategoryChannel(CategoryChannel categoryChannel) {
        this.categoryChannel = categoryChannel;
    }

    public Channel getChannel() {
        return channel;
    }

    public void setChannel(Channel channel) {
        this.channel = channel;
    }
}
