/*
 * Routes incoming XMPP traffic on the shared connection from XMPPClientConnection to the app's
 * handlers, and recovers when the connection drops. setPacketFilters attaches the listeners to
 * that connection, so it must run once the connection exists. Presence packets and message packets
 * each go to their own single-thread executor, so each type is handled in arrival order and off
 * the connection's reader thread. Packets delivered through processGCMPacket and
 * processPromotionMessage join the same queues, so they are handled in order with live traffic of
 * the same type. Both a closed connection and a failed ping force the connection closed and may
 * start reLogin.
 */
package com.milenex.inphochat.client;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.client.handler.message.MessageHandler;
import com.milenex.inphochat.client.handler.presence.PresenceHandler;
import com.milenex.inphochat.client.ping.PingIQ;
import com.milenex.inphochat.client.ping.PingIQProvider;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.CheckFriendUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.PacketSenderUtils;
import com.milenex.inphochat.utils.ScreenOnOffChecker;
import com.milenex.inphochat.utils.ThreadDetection;

import java.util.Collection;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.jivesoftware.smack.Connection;
import org.jivesoftware.smack.ConnectionListener;
import org.jivesoftware.smack.PacketListener;
import org.jivesoftware.smack.RosterListener;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.IQ;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smackx.muc.InvitationListener;
import org.jivesoftware.smackx.muc.MultiUserChat;
import org.jivesoftware.smackx.ping.PingFailedListener;
import org.jivesoftware.smackx.ping.PingManager;

public class XMPPListener {
    /**
     * Eager singleton, so every call to setPacketFilters registers these same listener objects.
     */
    private static final XMPPListener instance = new XMPPListener();
    private static final Logger logger = LoggerFactory.getLogger(XMPPListener.class);

    private final PingFailedListener pingFailedListener = new PingFailedListener() {
        @Override
        public void pingFailed() {
            LoggerUtils.getInstance().writeLogInfo(logger, "ping failed Listener");
            // The name checked here must match the name set on the thread below. If
            // ThreadDetection already reports a thread with that name, no second recovery thread
            // is started.
            if (!ThreadDetection.getInstance().isThreadExist("pingFailedXMPPLIstener")) {
                Runnable runnable = new Runnable() {
                    @Override
                    public void run() {
                        // The connection is always closed first. A new login is attempted only
                        // when the network is reachable and the app is in the foreground;
                        // otherwise the client stays offline.
                        RHMAuthenticationService.getInstance().forcingCloseConnection();
                        if ((NetworkManager.getInstance().isConnectingToInternet() && (ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext())))) {
                            RHMAuthenticationService.getInstance().reLogin();
                        }
                    }
                };
                Thread thread = new Thread(runnable);
                thread.setName("pingFailedXMPPLIstener");
                thread.start();
            }

        }
    };

    private final ConnectionListener connectionListener = new ConnectionListener() {
        @Override
        public void connectionClosed() {
            RHMAuthenticationService.getInstance().forcingCloseConnection();
            // reLogin runs only when a user is active, the app is in the foreground and the screen
            // is on. Unlike the ping path, this check does not look at the network, and the work
            // runs on the thread that calls the callback.
            if ((PreferenceManager.getInstance().getActiveUser() != null) && ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext()) && ScreenOnOffChecker.getInstance().isScreenOn()) {
                RHMAuthenticationService.getInstance().reLogin();
            }
        }

        @Override
        public void connectionClosedOnError(Exception e) {
            RHMAuthenticationService.getInstance().forcingCloseConnection();
            LoggerUtils.getInstance().writeLogInfo(logger, "connectionClosedOnError");
            if ((PreferenceManager.getInstance().getActiveUser() != null) && ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext()) && ScreenOnOffChecker.getInstance().isScreenOn()) {
                RHMAuthenticationService.getInstance().reLogin();
            }
        }

        // The reconnect callbacks do nothing; recovery relies only on the forced close and reLogin
        // in the two close callbacks above.
        @Override
        public void reconnectingIn(int i) {

        }

        @Override
        public void reconnectionSuccessful() {

        }

        @Override
        public void reconnectionFailed(Exception e) {

        }
    };
    /**
     * Single-thread executors keep processing strictly sequential within each queue. A slow
     * presence does not delay messages, because presence and messages use separate executors.
     */
    private final ExecutorService executorServicePresence = Executors.newSingleThreadExecutor();
    private final ExecutorService executorServiceMessage = Executors.newSingleThreadExecutor();
    private final ExecutorService executorServiceIQ = Executors.newSingleThreadExecutor();
    private final PacketListener packetListenerPresence = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {
            // The cast holds because this listener is registered only with the Presence type
            // filter.
            executorServicePresence.execute(new Runnable() {
                @Override
                public void run() {
                    PresenceHandler.getInstance().handleReceivedPresence((Presence) packet);
                }
            });
        }
    };
    private final PacketListener packetListenerIQ = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {

        }
    };
    private final PacketListener packetListenerMessage = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {
            executorServiceMessage.execute(new Runnable() {
                @Override
                public void run() {
                    // Live messages pass false as the first flag, while the GCM and promotion
                    // paths pass true for the same message handler.
                    MessageHandler.getInstance().handleReceivedMessage((Message) packet, false, false, null);
                }
            });

        }
    };
    private final PacketListener packetListenerPing = new PacketListener() {
        @Override
        public void processPacket(final Packet packet) {

            // A pong is sent only while the app is in the foreground and the screen is on;
            // otherwise the ping is left unanswered.
            if ((ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext()) && ScreenOnOffChecker.getInstance().isScreenOn())) {
                // createResultIQ builds a result IQ with the request's packet id, addressed back
                // to the ping's sender.
                final IQ pongIQ = IQ.createResultIQ((PingIQ) packet);
                PacketSenderUtils.getInstance().sendPacketXMPP(pongIQ);
            }


        }
    };
    private final PingIQProvider pingIQProvider = new PingIQProvider();
    /**
     * This filter matches only once the ping provider is registered, so incoming ping elements are
     * parsed into PingIQ objects. Because PingIQ is an IQ, such packets also match the plain IQ
     * filter below.
     */
    private final PacketFilter packetFilterPing = new PacketTypeFilter(PingIQ.class);
    private final PacketFilter packetFilterMessage = new PacketTypeFilter(Message.class);
    private final PacketFilter packetFilterPresence = new PacketTypeFilter(Presence.class);
    private final PacketFilter packetFilterIQ = new PacketTypeFilter(IQ.class);
    private final InvitationListener invitationListener = new InvitationListener() {
        @Override
        public void invitationReceived(Connection connection, String room, String inviter, String reason, String password, Message message) {
            // The inviter is stored in the database first so that the lookup on the next line can
            // find the inviter's user record. Invitations from a blocked friend are dropped
            // without notice.
            CheckFriendUtils.getInstance().checkFriendAndAddedToDatabase(inviter, null);
            if (!(UserRepository.getInstance().getUserByJID(inviter).getType().equals(User.UserType.blocked_Friend))) {
                NewGroupChatManager.getInstance().onInvitationReceived(message, inviter, room);

            }

        }
    };
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();

    private XMPPListener() {
    }

    public static XMPPListener getInstance() {
        return instance;
    }

    /**
     * Only Message and Presence packets are queued. Any other packet type is silently ignored.
     */
    public void processGCMPacket(final Packet packet) {

        if (packet instanceof Message) {
            executorServiceMessage.execute(new Runnable() {
                @Override
                public void run() {
                    MessageHandler.getInstance().handleReceivedMessage((Message) packet, true, false, null);
                }
            });
        } else if (packet instanceof Presence) {
            System.out.println("Enter GCM Presence4");
            executorServicePresence.execute(new Runnable() {
                @Override
                public void run() {
                    System.out.println("Enter GCM Presence5");
                    PresenceHandler.getInstance().handleReceivedPresence((Presence) packet);
                }
            });
        }
    }

    /**
     * The packet must be a Message, or the cast fails inside the executor task. The type is
     * changed on the executor thread just before the message is handled.
     */
    public void processPromotionMessage(final Packet packet, final Message.Type type) {

        executorServiceMessage.execute(new Runnable() {
            @Override
            public void run() {
                ((Message) packet).setType(type);
                MessageHandler.getInstance().handleReceivedMessage((Message) packet, true, false, null);
            }
        });

    }

    protected void setPacketFilters() {
        LoggerUtils.getInstance().writeLogDebug(logger, "setPacketFilters");
        // If the connection is null, nothing is registered and the call returns without effect.
        if (clientConnection.getConnection() != null) {
            clientConnection.getConnection().addPacketListener(packetListenerPresence, packetFilterPresence);// will listen to incoming presence packets
            clientConnection.getConnection().addPacketListener(packetListenerMessage, packetFilterMessage);// will listen to incoming messages
            clientConnection.getConnection().addPacketListener(packetListenerIQ, packetFilterIQ);// will listen to incoming IQ packets
            clientConnection.getConnection().addConnectionListener(connectionListener);// will listen for the connection being closed

            MultiUserChat.addInvitationListener(clientConnection.getConnection(), invitationListener);
            // answer server pings and re-login when a ping fails
            ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", pingIQProvider);
            clientConnection.getConnection().addPacketListener(packetListenerPing, packetFilterPing);
            // PingManager calls pingFailedListener when a ping it sends gets no reply. This starts
            // the recovery thread defined at the top of the class.
            PingManager.getInstanceFor(clientConnection.getConnection()).registerPingFailedListener(pingFailedListener);

        }

    }

    /**
     * Unlike setPacketFilters, this method does not check for null, so the connection and its
     * roster must already exist. All the roster callbacks are empty.
     */
    protected void setRosterListener() {
        LoggerUtils.getInstance().writeLogDebug(logger, "setRosterListener");
        clientConnection.getConnection().getRoster().addRosterListener(new RosterListener() {
            @Override
            public void entriesAdded(Collection<String> strings) {

            }

            @Override
            public void entriesUpdated(Collection<String> strings) {

            }

            @Override
            public void entriesDeleted(Collection<String> strings) {

            }

            @Override
            public void presenceChanged(Presence presence) {
            }
        });
    }
}
