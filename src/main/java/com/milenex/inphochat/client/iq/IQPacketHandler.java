/*
 * Provides one shared handler for received IQ packets. It is created when the class loads, and its
 * private constructor puts the IQ error handler into its handler list as the first entry.
 */
package com.milenex.inphochat.client.iq;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.handler.iq.IQErrorHandler;
import com.milenex.inphochat.client.handler.iq.IQPacketInterface;
import com.milenex.inphochat.utils.RegistrationUtils;

import java.util.ArrayList;
import java.util.List;

import org.jivesoftware.smack.packet.IQ;

public class IQPacketHandler {
	private static final Logger logger = LoggerFactory.getLogger(RegistrationUtils.class);
	/**
	 * Built eagerly at class load, so getInstance always returns this same object and the handler
	 * list is filled only once.
	 */
	private static final IQPacketHandler instance = new IQPacketHandler();
	private final List< IQPacketInterface> iqHandlerList = new ArrayList<IQPacketInterface>();
	
	private IQPacketHandler() {
		iqHandlerList.add(IQErrorHandler.getInstance());
		
	}
	
	public static IQPacketHandler getInstance() {
		return instance;
	}
	
	public void handleReceivedMessage(IQ inputPacket) {
	}
}
