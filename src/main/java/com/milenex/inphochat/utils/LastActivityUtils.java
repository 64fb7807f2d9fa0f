/*
 * Builds a "last seen" text for a contact, preferring the server's last-activity answer and
 * otherwise falling back to the value stored in LastSeenRepository. A fresh server answer is
 * written back to the repository, so later offline or failed lookups can reuse it.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.LastSeenRepository;
import com.milenex.inphochat.modeldata.LastSeen;

import java.util.Date;

import org.jivesoftware.smackx.LastActivityManager;
import org.jivesoftware.smackx.packet.LastActivity;

public class LastActivityUtils {

    private static final LastActivityUtils ourInstance = new LastActivityUtils();

    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private static final Logger logger = LoggerFactory.getLogger(LastActivityUtils.class);

    private LastActivityUtils(){

    }

    public static LastActivityUtils getInstance(){

        return  ourInstance;
    }

    /**
     * The stored value is read before the try block so that both the offline branch and the
     * exception handler can fall back to it. The result is empty when no information is available.
     */
    public String getLastActivity(String jid, boolean isShortDate){

        String lastSeenStr = "";

        LastSeen lastSeen = LastSeenRepository.getInstance().getLastSeenByJID(jid);

        try {

            if (clientConnection.getConnection().isAuthenticated()) {

                LastActivity lastActivity = LastActivityManager.getLastActivity(clientConnection.getConnection(), jid);

                // A negative value means no usable activity, and the result then stays empty, even
                // if a stored value exists.
                if (lastActivity.lastActivity >= 0) {

                    Date date = CalendarUtils.getInstance().getExactDateDiff(lastActivity.lastActivity);

                    // The server-derived date is saved so that later calls made while
                    // unauthenticated or after a failure still have a value.
                    LastSeenRepository.getInstance().createOrUpdate(new LastSeen(jid,date));

                    System.out.println("[Date] date : " + date);

                    lastSeenStr = CalendarUtils.getInstance().getDateDiff(date, isShortDate);
                }

            }else{

                if(lastSeen != null){

                    lastSeenStr = CalendarUtils.getInstance().getDateDiff(lastSeen.getLastSeen(),isShortDate);
                }
            }

        } catch (Exception e) {

            logger.error("Exception ",e);

            if(lastSeen != null){

                lastSeenStr = CalendarUtils.getInstance().getDateDiff(lastSeen.getLastSeen(),isShortDate);
            }

        }

        return lastSeenStr;

    }
}
