/*
 * Wipes the app's in-memory chat, contact, group, broadcast, promotion, block and channel stores,
 * plus pending notifications, on a new background thread. The caller returns at once and is not
 * told when clearing ends. A single try block covers every step, so a failure leaves later stores
 * untouched and is only logged.
 */
package com.milenex.rhmessenger.util.handler;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.notification.PushNotification;
import com.milenex.rhmessenger.data.BlockUserInfo;
import com.milenex.rhmessenger.data.BroadcastMessage;
import com.milenex.rhmessenger.data.BroadcastThread;
import com.milenex.rhmessenger.data.ChannelMarket;
import com.milenex.rhmessenger.data.ChannelThread;
import com.milenex.rhmessenger.data.ChatCache;
import com.milenex.rhmessenger.data.ContactList;
import com.milenex.rhmessenger.data.GroupInfo;
import com.milenex.rhmessenger.data.ParticipantGroup;
import com.milenex.rhmessenger.data.PendingIncomingMessages;
import com.milenex.rhmessenger.data.Promotion;
import com.milenex.rhmessenger.data.PromotionBanner;
import com.milenex.rhmessenger.data.RHMContact;
import com.milenex.rhmessenger.data.SubscriptionThread;
import com.milenex.rhmessenger.data.management.RHMDataChat;

/**
 * Manage application cache
 */
public class RHMCacheManagement {
    private static final Logger logger = LoggerFactory.getLogger(RHMCacheManagement.class);

    public static void releaseAllCache(){
        // Every call starts its own thread, so two calls can run at the same time.
        Thread t = new Thread(new Runnable() {
            public void run() {
                // Steps run in order inside one try. If one store throws, every store after it
                // keeps its data and the error goes only to the log.
                try {
                    PushNotification.clearNotification();
                    // The tracked current fragment is reset to "Chats" along with the data wipe.
                    ContextUtils.setCurrentFragment("Chats");
                    RHMDataChat.getInstance().removeAllThreadConversation();
                    RHMContact.getInstance().removeAll();
                    Promotion.getInstance().removeAll();
                    PromotionBanner.getInstance().removeBanner();
                    ContactList.getInstance().removeAll();
                    PendingIncomingMessages.getInstance().clearAllPending();
                    ParticipantGroup.getInstance().removeAll();
                    GroupInfo.getInstance().removeAll();
                    BroadcastThread.getInstance().removeAll();
                    BroadcastMessage.getInstance().removeAll();


                    BlockUserInfo.getInstance().removeAll();


                    ChatCache.getInstance().removeAll();

                    // The channel, subscription and market lists are cleared last, so they are the
                    // first to be left uncleared if an earlier step throws.
                    ChannelThread.getInstance().removeAllListChanel();
                    SubscriptionThread.getInstance().removeAllListChanel();
                    ChannelMarket.getInstance().removeAllListChannel();

                } catch (Exception e) {
                    logger.error("Exception ", e);
                }
            }
        });
        t.start();
    }
}
