/*
 * An IQ handler singleton whose isMatch accepts only error-type IQ packets that carry an
 * XMPPError.
 */
package com.milenex.inphochat.client.handler.iq;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;

import org.jivesoftware.smack.packet.IQ;

public class IQErrorHandler implements IQPacketInterface {

    private static final IQErrorHandler instance = new IQErrorHandler();

    private static final Logger logger = LoggerFactory.getLogger(IQErrorHandler.class);

    public static IQErrorHandler getInstance()
    {
        return instance;
    }

    @Override
    public boolean isMatch(IQ packet) {
        // A null packet or a packet without a type never matches.
        if (packet == null || packet.getType() == null)
        {
            return false;
        }
        return packet.getType().equals(IQ.Type.ERROR) && packet.getError() != null;
    }

    @Override
    public void processMessage(IQ packet) {

    }
}
