/*
 * Tracks the open chat's JID and view type, and buffers messages that arrive for it. Events come
 * in through addNewPendingGroup, addJoinGroup and addNewPendingBeta, each of which returns at once
 * and does its work on a newly started thread. The worker compares the message's chat key with
 * currentChatJID ignoring case, converts a match with ChatUtils.getChattingData, and appends it.
 * setCurrentChatJID switches chats and drops the buffer when the JID changes; clearAllPending
 * forgets the chat and installs a new empty list.
 */
package com.milenex.rhmessenger.data;

import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.message.MessageGlobalModel;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.model.ChattingData;
import com.milenex.rhmessenger.util.ChatUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Holder for incoming messages of the current chat destination; messages that
 * arrive for the currently open chat are collected here as
 * {@link ChattingData} objects.
 */
public class PendingIncomingMessages {

    private static final Logger logger = LoggerFactory.getLogger(PendingIncomingMessages.class);

    private static PendingIncomingMessages instance = new PendingIncomingMessages();

    public static PendingIncomingMessages getInstance() {
        return instance;
    }

    /**
     * Null until setCurrentChatJID runs and again after clearAllPending; while null, no incoming
     * message matches.
     */
    private String currentChatJID;

    /**
     * Not reset by clearAllPending; isNotNull turns false there through the JID alone.
     */
    private ChatUtils.ChatViewType currentChatType;

    /**
     * The synchronized wrapper serializes single calls such as add and size from the worker
     * threads. Code iterating the list from getPendingMessage must hold the list's own lock, as
     * Collections.synchronizedList requires.
     */
    private List<ChattingData> pendingMessage = Collections.synchronizedList(new ArrayList<ChattingData>());

    public int getCount() {
        return pendingMessage.size();
    }

    public String getCurrentChatJID() {
        return currentChatJID;
    }

    /**
     * True only when both a chat JID and a view type are recorded, which is the precondition
     * addJoinGroup checks before matching.
     */
    public boolean isNotNull() {
        return currentChatJID != null && currentChatType != null;
    }

    /**
     * The first call just records both values. The same JID, ignoring case, changes nothing, not
     * even the view type. A different JID clears the buffer before switching, e.g. with 3 messages
     * buffered for "a@x", passing "A@X" keeps all 3, while passing "b@x" empties it.
     */
    public void setCurrentChatJID(String currentChatJID, ChatUtils.ChatViewType chatViewType) {

        if (this.currentChatJID == null) {
            this.currentChatJID = currentChatJID;
            currentChatType = chatViewType;
        } else if (!this.currentChatJID.equalsIgnoreCase(currentChatJID)) {

            pendingMessage.clear();

            this.currentChatJID = currentChatJID;
            currentChatType = chatViewType;
        }
    }

    /**
     * True only when JID is the open chat and at least one message is buffered.
     */
    public boolean checkPendingJID(String JID) {

        return getCurrentChatJID() != null && getCurrentChatJID().equalsIgnoreCase(JID) && (getPendingMessage() != null && getPendingMessage().size() > 0);

    }

    /**
     * @return the pendingMessage
     */
    public List<ChattingData> getPendingMessage() {
        return pendingMessage;
    }

    /**
     * @param pendingMessage the pendingMessage to set
     */
    public void setPendingMessage(List<ChattingData> pendingMessage) {
        this.pendingMessage = pendingMessage;
    }

    public void addIncomingMessage(ChattingData aChattingData) {
        this.pendingMessage.add(aChattingData);
    }

    /**
     * Adds nothing if no stored message has this packet ID or if the conversion returns null.
     */
    private void addMessage(String packetID, String incomingJID) {
        Message message = MessageRepository.getInstance().getMessageByPacketID(packetID);

        if (message != null) {
            ChattingData chattingData = ChatUtils.getChattingData(message, incomingJID, currentChatType);

            if (chattingData != null) {
                pendingMessage.add(chattingData);
            }
        }
    }

    /**
     * A null JID or status means no thread is started; status is otherwise unused. The open-chat
     * check runs on the worker, so a chat switch before it runs decides the outcome.
     */
    public void addJoinGroup(final String incomingJID, String status, final String packetID) {
        if (incomingJID != null && status != null) {
            Runnable run = new Runnable() {

                @Override
                public void run() {
                    try {

                        if (isNotNull()) {

                            if (incomingJID.equalsIgnoreCase(getCurrentChatJID())) {

                                addMessage(packetID, incomingJID);

                            }

                        }

                    } catch (Exception e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Exception in getting parameter", e);
                    }
                }
            };

            new Thread(run).start();
        }
    }

    /**
     * Reads the Bundle on a worker thread and then calls addJoinGroup, which starts a second
     * thread. A missing "room" or "status" key gives null, so nothing is added.
     */
    public void addNewPendingGroup(final Bundle params) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {

                    String incomingJID = params.getString("room");

                    String packetID = null;
                    if (params.containsKey("packetID"))
                        packetID = params.getString("packetID");

                    String status = params.getString("status");

                    addJoinGroup(incomingJID, status, packetID);

                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Exception in getting parameter", e);
                }
            }
        };

        new Thread(run).start();

    }

    /**
     * Returns immediately; the worker dispatches on the message type, and any exception is logged
     * rather than thrown.
     */
    public void addNewPendingBeta(final MessageGlobalModel model) {
        Runnable run = new Runnable() {

            @Override
            public void run() {
                try {
                    if (model.getTypeMessage() != null) {

                        if (model.getMessage() != null) {

                            // The null check above is needed because a switch on a null enum
                            // throws. Broadcast is buffered like single, keyed on the user JID;
                            // group and channel also require their own object.
                            switch (model.getTypeMessage()) {
                                case single:
                                    if (model.getMessage() != null && model.getUser() != null) {
                                        addMessagePendingSingleBeta(model);
                                    }
                                    break;
                                case group:
                                    if (model.getMessage() != null && model.getGroup() != null && model.getUser() != null) {
                                        addMessagePendingGroupBeta(model);
                                    }
                                    break;
                                case broadcast:
                                    if (model.getMessage() != null && model.getUser() != null) {
                                        addMessagePendingSingleBeta(model);
                                    }
                                    break;
                                case channel:
                                    if (model.getMessage() != null && model.getChannel() != null && model.getUser() != null) {
                                        addMessagePendingChannelBeta(model);
                                    }
                                    break;
                            }

                        }

                    }
                } catch (Exception e) {
                    LoggerUtils.getInstance().writeLogError(logger, "Null Pointer on received message", e);
                }
            }
        };

        new Thread(run).start();

    }

    /**
     * Buffers only when the channel key is the open chat, and uses that key as the conversion's
     * chat JID.
     */
    private void addMessagePendingChannelBeta(MessageGlobalModel model) {
        if (isCurrent(model.getChannel().getChannelKey())) {
            ChattingData chattingData = ChatUtils.getChattingData(model.getMessage(), model.getChannel().getChannelKey(), currentChatType);

            if (chattingData != null) {
                pendingMessage.add(chattingData);
            }
        }
    }

    private void addMessagePendingGroupBeta(MessageGlobalModel model) {
        if (isCurrent(model.getGroup().getGroupJID())) {
            ChattingData chattingData = ChatUtils.getChattingData(model.getMessage(), model.getGroup().getGroupJID(), currentChatType);

            if (chattingData != null) {
                pendingMessage.add(chattingData);
            }
        }
    }

    private void addMessagePendingSingleBeta(MessageGlobalModel model) {
        if (isCurrent(model.getUser().getUserJID())) {
            ChattingData chattingData = ChatUtils.getChattingData(model.getMessage(), model.getUser().getUserJID(), currentChatType);

            if (chattingData != null) {
                pendingMessage.add(chattingData);
            }
        }
    }

    /**
     * jid must be non-null; when no chat is open, equalsIgnoreCase(null) gives false.
     */
    private boolean isCurrent(String jid) {

        return jid.equalsIgnoreCase(getCurrentChatJID());
    }

    /**
     * Swaps in a new list rather than clearing, so a list obtained earlier keeps its items; the
     * view type is left as it was.
     */
    public void clearAllPending() {

        currentChatJID = null;
        pendingMessage = Collections.synchronizedList(new ArrayList<ChattingData>());

    }

}
