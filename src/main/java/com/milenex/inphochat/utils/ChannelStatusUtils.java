/*
 * Derives a channel's subscription status from its nullable Boolean flags, treating null as false.
 * The checks run in a fixed priority: deleted first, then both ownership flags unset, then
 * pending, rejected, subscribed and own channel.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.client.channel.ChannelExtension;
import com.milenex.inphochat.modeldata.Channel;

public class ChannelStatusUtils
{
    public static ChannelExtension.ChannelSubscriptionStatus getChannelStatus(Channel aChannel)
    {

        boolean isDeleted = aChannel.getIsDeleted() != null && aChannel.getIsDeleted();
        ChannelExtension.ChannelSubscriptionStatus returnStatus = null;
        if(isDeleted)
        {
            returnStatus = ChannelExtension.ChannelSubscriptionStatus.Deleted;
        }
        else if(aChannel.isMyChannel() == null && aChannel.isMySubcription() == null)
        {
            // This branch is taken only when both flags are null; a false flag on either side
            // moves on to the checks below.
            returnStatus =  ChannelExtension.ChannelSubscriptionStatus.non_subscribed;
        }
        else
        {
            // Pending and rejected each also require the subscription flag to be true, and pending
            // wins when both are set. Example: subscribed true, pending true and rejected true
            // give Pending; subscribed false with pending true gives neither, and if isMyChannel
            // is also true the result is subscribed.
            boolean isPending = !((aChannel.isMySubcription() == null || !aChannel.isMySubcription()) || (aChannel.getIsPending() == null || !aChannel.getIsPending()));
            boolean isRejected =  !((aChannel.isMySubcription() == null || !aChannel.isMySubcription()) || (aChannel.getIsRejected() == null || !aChannel.getIsRejected()));
            returnStatus = isPending
                           ?
                                ChannelExtension.ChannelSubscriptionStatus.Pending
                            :
                                isRejected
                                ?
                                        ChannelExtension.ChannelSubscriptionStatus.Rejected
                                    :
                                        aChannel.isMySubcription() != null &&
                                                aChannel.isMySubcription()
                                        ?
                                                ChannelExtension.ChannelSubscriptionStatus.subscribed
                                                :
                                                    aChannel.isMyChannel() != null &&
                                                            aChannel.isMyChannel()

                                                            ?
                                                                    ChannelExtension.ChannelSubscriptionStatus.subscribed
                                                                    :
                                                                        ChannelExtension.ChannelSubscriptionStatus.non_subscribed;

        }
        return returnStatus;
    }
}
