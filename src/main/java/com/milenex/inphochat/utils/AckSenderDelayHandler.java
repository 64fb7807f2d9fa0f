/*
 * Batches message acknowledgements by sender and sends them to the server in one request after a
 * three-second delay. addAckMessage appends to the shared list, and proccessAck keeps at most one
 * pending timer, guarded by isRunning. Acks added before the timer fires go out in the same
 * request. The list is cleared only when the server returns the success code, so after a failure
 * the entries stay for the next send.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.channel.jsonobject.GlobalObjectParser;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.json.model.AckMessage;
import com.milenex.inphochat.json.model.JSONAckMessages;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class AckSenderDelayHandler {

    public static final AckSenderDelayHandler instance = new AckSenderDelayHandler();
    private final List<JSONAckMessages> jsonAckMessages = new ArrayList<JSONAckMessages>();
    /**
     * True while a send is scheduled or in progress; it is read and written only while holding
     * this handler's monitor.
     */
    private boolean isRunning;

    public static AckSenderDelayHandler getInstance() {
        return instance;
    }

    /**
     * Ids are grouped per sender: adding (m1, A), (m2, B), (m3, A) leaves two entries, with A
     * holding m1 and m3 and B holding m2.
     */
    public void addAckMessage(String id, String from, Integer type) {

        synchronized (jsonAckMessages) {
            boolean found = false;

            for (JSONAckMessages ackMessages : jsonAckMessages) {
                if (ackMessages.getFrom().equals(from)) {
                    ackMessages.addMessagesIDs(new AckMessage(id, type));
                    found = true;
                    break;
                }
            }

            if (!found) {
                jsonAckMessages.add(new JSONAckMessages(from, new AckMessage(id, type)));
            }
        }

    }

    public synchronized void proccessAck() {
        if (!isRunning) {
            isRunning = true;

            final Timer t = new Timer();
            TimerTask tt = new TimerTask() {
                @Override
                public void run() {
                    synchronized (jsonAckMessages) {
                        try {
                            GlobalObjectParser requestPayload = new GlobalObjectParser();
                            requestPayload.setAckedMessages(jsonAckMessages);
                            final GlobalObjectParser serverResponseMapper = (GlobalObjectParser) GetServerResponse.getInstance().getResponsePayloadObject(requestPayload,
                                    MessageFormat.format("{0}{1}", Config.ACTION_URL, ContextUtils.getContext().getString(R.string.ack_messages)));
                            if (serverResponseMapper.getStatusCode().equals(ResponseMessageUtils.CODE_SUCCESS)) {
                                jsonAckMessages.clear();
                            }
                        } catch (Exception ex) {

                        }
                        // isRunning is reset after the send whether or not it succeeded, so the
                        // next proccessAck call can schedule a new timer.
                        synchronized (AckSenderDelayHandler.this) {
                            isRunning = false;
                        }
                    }
                    // Each Timer owns a thread, so the timer is cancelled once its single task has
                    // run.
                    t.cancel();
                }
            };
            t.schedule(tt, 3 * 1000);
        }
    }

}
