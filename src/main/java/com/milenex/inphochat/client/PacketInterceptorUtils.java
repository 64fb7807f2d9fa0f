/*
 * Sends a packet and waits for the reply that carries the same packet ID. It resends until a reply
 * arrives or the attempt limit from the interval_max_resent string resource is reached, and at
 * attempt count 10 it first forces a reconnect and a new login.
 */
package com.milenex.inphochat.client;

import android.util.Log;

import com.milenex.inphochat.R;
import com.milenex.inphochat.client.messagetask.PendingTask;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.PacketSenderUtils;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.SmackConfiguration;
import org.jivesoftware.smack.filter.PacketFilter;
import org.jivesoftware.smack.filter.PacketIDFilter;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Packet;

//class util for catch message from server

public class PacketInterceptorUtils {
	
	private final XMPPClientConnection clientConnection;

	private static final PacketInterceptorUtils instance = new PacketInterceptorUtils();
	
	private PacketInterceptorUtils(){
		clientConnection = XMPPClientConnection.getInstance();
	}
	
	public static PacketInterceptorUtils getInstance() {
		return instance;
	}


	/**
	 * The collector is registered before the first send, so a fast reply is still caught. Returns
	 * null when attempts run out or any exception occurs, including a reply that is not a Message;
	 * the collector is cancelled in every case.
	 */
	public Message getAnswer(Packet packet) {
		
		Integer countResent = 0;
		
		PacketFilter responseFilter = getPacketIDFilter(packet.getPacketID());
		PacketCollector response = clientConnection.getConnection().createPacketCollector(responseFilter);
		Message answer = null;
		
			try{	
				while(answer == null && countResent < Integer.valueOf(ContextUtils.getString(R.string.interval_max_resent))){
					
					resetConnection(countResent);
					PacketSenderUtils.getInstance().sendPacketXMPP(packet);
					answer = (Message) response.nextResult(SmackConfiguration.getPacketReplyTimeout());
					countResent++;
				}		
			
			}catch (Exception e) {
				Log.d("Error getting answer from server", String.valueOf(e.getMessage()), e);
			}finally {
				response.cancel();
		}
		return answer;
	}
	
	// after 10 resends without answer, force a reconnect
	private void resetConnection(Integer countResent){
		// Fires only when the count is exactly 10, before the eleventh send, so it happens at most
		// once per wait and only if the limit is above 10.
		if(countResent==10){
			RHMAuthenticationService.getInstance().forcingCloseConnection();
			RHMAuthenticationService.getInstance().reLogin();
		}
	}

	/**
	 * Same loop, but the task does the sending and owns the attempt counter, so the loop ends only
	 * on a reply or when processTask raises getCountResent to the limit. Exceptions propagate to
	 * the caller here instead of being logged.
	 */
	public Message getAnswer(PendingTask pendingTask) {
		
		PacketFilter responseFilter = new PacketIDFilter(pendingTask.getPacketID());
		PacketCollector response = clientConnection.getConnection().createPacketCollector(responseFilter);
		Message answer = null;
		try{
		while(answer == null && pendingTask.getCountResent() < Integer.valueOf(ContextUtils.getString(R.string.interval_max_resent))){
			
			resetConnection(pendingTask.getCountResent());
			pendingTask.processTask();
			answer = (Message) response.nextResult(SmackConfiguration.getPacketReplyTimeout());
		}		
		}finally {
			response.cancel();
		}
		return answer;
	}

	
	private PacketIDFilter getPacketIDFilter(String packetID) {
		return new PacketIDFilter(packetID);
	}
	
	

}
