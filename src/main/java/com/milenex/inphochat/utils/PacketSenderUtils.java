/*
 * Sends Smack packets over the shared XMPP connection and starts a reconnect when sending is not
 * possible. The boolean result tells the caller whether the packet was handed to the connection.
 */
package com.milenex.inphochat.utils;

import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.Reconnection;
import com.milenex.inphochat.client.XMPPClientConnection;

import org.jivesoftware.smack.packet.Packet;

public class PacketSenderUtils {

    private static final PacketSenderUtils instance = new PacketSenderUtils();

    private static final Logger logger = LoggerFactory.getLogger(PacketSenderUtils.class);

    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();


    private PacketSenderUtils(){


    }

    public static PacketSenderUtils getInstance(){

        return  instance;
    }


    /**
     * Returns true only after sendPacket returns on an authenticated connection. When the
     * connection is not authenticated, or the send throws, it calls reconnect(true) and returns
     * false, and the packet itself is not kept or retried here.
     */
    public boolean sendPacketXMPP(Packet packet) {

        try {

            if(clientConnection.getConnection().isAuthenticated()){
                Log.d("sendPacketXMPP","send");
                clientConnection.getConnection().sendPacket(packet);
                Log.d("sendPacketXMPP","send finish");
                return true;

            }else{
                Log.d("sendPacketXMPP","not connected");
                Reconnection.getInstance().reconnect(true);
            }

        }catch (Exception ex){
            Log.d("sendPacketXMPP","exception");
            Reconnection.getInstance().reconnect(true);
            // The error is logged through LoggerUtils' background thread.
            LoggerUtils.getInstance().writeLogError(logger,"error sending packet",ex);
        }

        return false;
    }
}
