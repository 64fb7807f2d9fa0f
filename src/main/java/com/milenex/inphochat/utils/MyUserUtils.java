/*
 * Tells whether a JID belongs to the active account by normalizing it through XMPPClientConnection
 * and comparing it with the cached account JID.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;

public class MyUserUtils {

    private static final Logger logger = LoggerFactory.getLogger(MyUserUtils.class);

    /**
     * A null JID gives false, and so does any exception, which is logged; the comparison ignores
     * case.
     */
    public static boolean isMe(String userJID){

        boolean isMine = false;
        try {

            if(userJID != null){

                String userId = XMPPClientConnection.getInstance().getJIDofUserID(userJID);
                isMine = userId.equalsIgnoreCase(Cache.getActiveAccount().getJid());
            }
        }catch (Exception ex){
            logger.error("Exception ",ex);
        }

        return isMine;
    }

}
