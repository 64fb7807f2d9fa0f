/*
 * Writes one info log line per XMPP message sent or received, but only while debug mode is on in
 * PreferenceManager. Each line is labelled with a step number that depends on the message type and
 * direction.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.encryption.PreferenceManager;

import org.jivesoftware.smack.packet.Message;

public class MessageDebugLog {

    private static final Logger logger = LoggerFactory.getLogger(MessageDebugLog.class);

    public static void debugLog(Message message,boolean isIncoming){

        if(PreferenceManager.getInstance().isDebugModeEnabled() && message != null){

            try {

                String type = null;
                // Step stays 0 and type stays null when the message has no type.
                int step = 0;

                if(message.getType() != null) {
                    type = message.getType().name();

                    // Steps by case: an ack sent is 4 and received is 2; ack_r is 6 either way;
                    // any other type is 1 when sent and 4 when received.
                    switch (message.getType()) {

                        case ack:

                            step = !isIncoming ? 4 : 2;

                            break;

                        case ack_r:

                            step = 6;

                            break;
                        default:

                            step = !isIncoming ? 1 : 4;
                            break;

                    }
                }
                // Produces, for example, "Message -Step 1-(ID : abc)-Sent-(chat)" for an outgoing
                // chat message.
                logger.info(String.format("Message -Step %d-(ID : %s)-%s-(%s)", step, message.getPacketID(), isIncoming ? "Received" : "Sent", type));
            }catch (Exception ex){

                logger.error("Exception in creating debug log",ex);
            }
        }

    }
}
