/*
 * A contract for IQ handlers, in which isMatch decides whether an implementation accepts a packet
 * and processMessage acts on it.
 */
package com.milenex.inphochat.client.handler.iq;

import org.jivesoftware.smack.packet.IQ;

public interface IQPacketInterface {

    public boolean isMatch (IQ packet);

    public void processMessage (IQ packet);
}
