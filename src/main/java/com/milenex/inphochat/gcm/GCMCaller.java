/*
 * Routes push payloads received from GCM into the app through one shared instance.
 * processIncomingMessageGCM reads the "message" and "notifMessage" extras on a new background
 * thread. With an active user, stanzas that start with <message or <presence are parsed with Smack
 * and handed to XMPPListener. When there is neither an active user nor a notifMessage, the raw
 * message goes to the listener as a PIN. publishGCMMessage starts BackgroundService if needed,
 * then passes a built message model to the same listener, which may be null; both paths then skip
 * the callback.
 */
package com.milenex.inphochat.gcm;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.activity.MainApplication;
import com.milenex.inphochat.client.XMPPListener;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.GCMListener;
import com.milenex.inphochat.services.BackgroundService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ParsingPacketUtils;

import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.util.PacketParserUtils;
import org.xmlpull.v1.XmlPullParser;

public class GCMCaller {
     private final static Logger logger = LoggerFactory.getLogger(GCMCaller.class);

     /**
      * Eagerly created singleton; every caller shares this instance and its listener field.
      */
     private  final static GCMCaller instance = new GCMCaller();

     /**
      * Null until setGcmListener is called; each use below checks for null and skips the callback
      * instead of failing.
      */
     private GCMListener gcmListener;

     private GCMCaller(){

     }

    public static GCMCaller getInstance(){
         return instance;
    }

    public void setGcmListener(GCMListener gcmListener){
        this.gcmListener = gcmListener;
    }

    public void processIncomingMessageGCM(final Bundle b){
        Runnable  onResult = new Runnable() {
            public void run() {
                try {
                    String message = b.getString("message");
                    String messageNotif = b.getString("notifMessage");
                    Bundle bundle = new Bundle();
                    //Always  receive GCM
                    Log.d("GCM is Comming", "GCM Message : " + message);
                    assert(message!=null);
                    // Needs an active user or a notifMessage extra. When both are absent, the else
                    // branch treats the payload as a PIN. For example, no active user with
                    // notifMessage "x" only logs the payload.
                    if(PreferenceManager.getInstance().getActiveUser() != null || messageNotif != null){
                        if(message.contains("<message") || message.contains("<presence")){
                            // The active user is checked again here, so a notification that
                            // arrives while nobody is active is logged rather than parsed. A
                            // payload that contains a tag without starting with it matches neither
                            // inner branch and is dropped without a log.
                            if(PreferenceManager.getInstance().getActiveUser() != null){
                                if (message.startsWith("<message")) {
                                    XmlPullParser parser = ParsingPacketUtils.getMessageParser(message);
                                    // A packet is dispatched only when the parser sits on a
                                    // message start tag.
                                    if (parser.getName().equals("message")) {
                                        Packet packetMessage = PacketParserUtils.parseMessage(parser);
                                        XMPPListener.getInstance().processGCMPacket(packetMessage);

                                    }
                                } else if (message.startsWith("<presence")) {
                                    System.out.println("Enter GCM Presence");
                                    XmlPullParser parser = ParsingPacketUtils.getPresenceParser(message);
                                    if(parser.getName().equals("presence")){
                                        System.out.println("Enter GCM Presence1");
                                        Packet packetMessage = PacketParserUtils.parsePresence(parser);
                                        XMPPListener.getInstance().processGCMPacket(packetMessage);
                                    }
                                }
                            }
                            else{
                                logger.info("[GCM] Not Processed : " + message);
                            }
                        }
                        else{
                            logger.info("[GCM] Not Processed : " + message);
                        }
                    }
                    else{
                        // Only the "message" extra is copied into the fresh bundle passed to
                        // onPINReceived.
                        if(gcmListener != null){
                            bundle.putString("message", message);
                            gcmListener.onPINReceived(bundle);
                        }
                    }


                }
                catch (Exception e) {
                    // Any exception, including a parse error, ends this worker thread after it is
                    // logged.
                    LoggerUtils.getInstance().writeLogError(logger, "Error GCMIntentService", e);
                }
            }

        };
        // Each call starts its own thread, so several pushes can be handled at the same time and
        // finish in any order.
        Thread thread = new Thread(onResult);
        thread.start();
    }

    public void publishGCMMessage(MessageGlobalModel messageGlobalModel){
        // startService returns without waiting for the service to run, so the listener below can
        // be called before the service is up.
        if(MainApplication.getInstance().getCurrentservice() == null){
            Intent i = new Intent(ContextUtils.getContext(), BackgroundService.class);
            ContextUtils.getContext().startService(i);
        }
        if(gcmListener != null) {
            gcmListener.onGCMMessageReceived(messageGlobalModel);
        }
    }

}
