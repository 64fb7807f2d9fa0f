/*
 * Asks the server for the status of one or more users by sending an IQ that carries a
 * StatusPacketExtension holding the JID list. Each call sends from a new thread, so callers return
 * at once and get no result or error back. The single-JID overload wraps the JID in a list and
 * delegates.
 */
package com.milenex.inphochat.client;

import com.milenex.inphochat.client.customekstension.StatusPacketExtension;
import com.milenex.inphochat.utils.PacketSenderUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class RequestStatusUser {

    private static final RequestStatusUser instance = new RequestStatusUser();

    private RequestStatusUser() {
    }

    public static RequestStatusUser getInstance() {
        return instance;
    }

    public void gettingUserStatus(final List<String> listJID) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                // An empty list sends nothing. The list is read when the thread runs, not when the
                // method is called, so changes the caller makes after returning may be seen.
                if (listJID.size() > 0) {
                    IQ iq = new IQ() {
                        @Override
                        public String getChildElementXML() {
                            // The IQ has no child element of its own. The request is carried only
                            // by the extension added below.
                            return null;
                        }
                    };

                    iq.addExtension(new StatusPacketExtension(listJID));

                    PacketSenderUtils.getInstance().sendPacketXMPP(iq);
                }
            }
        }).start();

    }

    public void gettingUserStatus(String jid) {
        List<String> listJID = new ArrayList<>();
        listJID.add(jid);
        gettingUserStatus(listJID);
    }

}
