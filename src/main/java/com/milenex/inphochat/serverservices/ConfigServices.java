/*
 * Fetches client configuration from the server on a background thread and stores each returned
 * key/value pair locally. getConfigRequest builds a request holding the app ID, the active
 * account's user ID and a list of wanted config keys, and posts it to the client-config URL. Every
 * entry of the reply is written through ConfigServerRepository, and the terms-and-conditions entry
 * is also saved as the PROMOTION_TERM property. Failures are only logged.
 */
package com.milenex.inphochat.serverservices;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.ConfigServerRepository;
import com.milenex.inphochat.data.PropertyRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.model.ConfigModel;
import com.milenex.inphochat.modeldata.ConfigServer;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.GetServerResponse;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class ConfigServices {
	private static final Logger logger = LoggerFactory.getLogger(ConfigServices.class);
	/**
	 * Eagerly created singleton; its constructor takes the shared XMPP connection, which is used
	 * only to turn the active account's JID into a user ID.
	 */
	private static final ConfigServices instance = new ConfigServices();
	private final XMPPClientConnection clientConnection;
	
	private ConfigServices() {
		clientConnection = XMPPClientConnection.getInstance();
	}
	
	public static ConfigServices getInstance() {
		return instance;
	}
	
	/**
	 * Returns at once; each call starts a new unnamed thread that does the request, the parsing
	 * and the storing.
	 */
	public void getConfigRequest() {
		Thread thread = new Thread(new Runnable() {			
			@Override
			public void run() {
				try {
					ConfigModel model = new ConfigModel();
					model.setAppId(OSInfo.getInstance().generateAppID());
					// Needs an active account in Cache; if getActiveAccount() returns null,
					// getJid() throws and the catch below only logs it, so nothing is sent.
					model.setUserId(clientConnection.getUserIDfromJID(Cache.getActiveAccount().getJid()));
					
					List<String> info = new ArrayList<String>();
					info.add(ContextUtils.getString(R.string.url_download_config));
					info.add(ContextUtils.getString(R.string.url_latest_config));
					
					Property term = PropertyRepository.getInstance().getPropertyByType("PROMOTION_TERM");
					
					// Only ask for the terms URL when it has not been stored yet
					if(term == null) info.add(ContextUtils.getString(R.string.url_term_conditions));
					
					model.setInfo(info);			
					
					Context context = ContextUtils.getContext();
					String url = MessageFormat.format("{0}{1}", Config.ACTION_URL,
									context.getResources().getString(R.string.client_config));
					
					ConfigModel confModel = (ConfigModel) GetServerResponse.getInstance().getResponsePayloadObject(model, url);
					
					// A null reply, or one with no config map, writes nothing.
					if(confModel != null && confModel.getConfig() != null) {
						Iterator<Map.Entry<String, String>> iterator = confModel.getConfig().entrySet().iterator();
						while(iterator.hasNext()) {
							Map.Entry<String, String> config = iterator.next();
							
							// The key is matched case-insensitively against the same resource
							// string that was put in info. Once the property is stored, the next
							// request leaves that key out.
							if(config.getKey().equalsIgnoreCase(ContextUtils.getString(R.string.url_term_conditions))) {
								PropertyRepository.getInstance().create(new Property("PROMOTION_TERM", config.getValue(), ""));
							}
							
							// Every entry is stored here, including the terms entry already saved
							// as a property.
							ConfigServerRepository.getInstance().createOrUpdate(new ConfigServer(config.getKey(), config.getValue()));
						}
					}
				} catch(Exception e) {
			    	logger.error("Exception ", e);
			    }
				
			}
		});
		thread.start();
	}

}
