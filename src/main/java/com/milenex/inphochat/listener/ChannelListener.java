/*
 * Callbacks for channel events and results. Live events such as notifications, subscription
 * responses, deletions and recommendations each arrive as a MessageGlobalModel. A fetched list of
 * channels arrives with an error flag, paging numbers and the list type it belongs to. An update
 * result carries the channel, an error message, a banner path and any images.
 */
package com.milenex.inphochat.listener;

import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;

import java.util.List;

public interface ChannelListener {
    void onChannelNotification(MessageGlobalModel message);

    void onChannelUpdateAllNotification();

    /**
     * pageCount and page are boxed Integers and may be null.
     */
    void onGettingChannelCallback(boolean isError, List<Channel> list, Integer pageCount, Integer page, ChannelListType.ListType type);

    /**
     * images is varargs, so when a caller passes no images the implementation receives an empty
     * array.
     */
    void onChannelUpdateCallback(Channel channel, String errorMessage, String bannerPath,
                                 ImagesModel... images);

    void onSubscriptionResponseCallback(MessageGlobalModel globalModel);

    void onChannelDeletedCallback(MessageGlobalModel message);

    void onRecommendCallBack(MessageGlobalModel messageGlobalModel);

}
