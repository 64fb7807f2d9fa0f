/*
 * Starts the contact-change service on demand, but only when a scan of running services finds no
 * entry whose class name equals Config.SERVICE_CONTACT. A single eagerly created instance is
 * reached through getInstance. The service class is loaded by name through reflection, so a name
 * that does not resolve is logged rather than thrown.
 */
package com.milenex.sync.contact.changes;

import android.app.ActivityManager;
import android.app.ActivityManager.RunningServiceInfo;
import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.utils.ContextUtils;

public class ContactChangesHandler {

	private final static Logger logger = LoggerFactory
			.getLogger(ContactChangesHandler.class);
	
	private final static ContactChangesHandler instance = new ContactChangesHandler();

	private ContactChangesHandler() {
	}

	public static ContactChangesHandler getInstance() {
		return instance;
	}

	public void performSync(boolean isUserAction) {
		if(!isContactChangeServiceRunning()) {
			try {
				
				// Class.forName throws if the configured name is not a loadable class; the catch
				// below logs it and no service starts.
				Intent i = new Intent(ContextUtils.getContext(), Class.forName(Config.SERVICE_CONTACT));
				ContextUtils.getContext().startService(i);
			
			} catch (Exception e) {
				logger.error("Service Contact Change not found", e);
			}				
		}
	}
	
	private static boolean isContactChangeServiceRunning() {
		
		boolean isRunning = false;

		ActivityManager manager = (ActivityManager) ContextUtils.getContext()
				.getSystemService(Context.ACTIVITY_SERVICE);
		
		// Integer.MAX_VALUE asks for every running service entry, and the loop stops at the first
		// class-name match.
		for (RunningServiceInfo service : manager
				.getRunningServices(Integer.MAX_VALUE)) {
			
			if (Config.SERVICE_CONTACT.equals(service.service.getClassName())) {
				isRunning = true;
				break;
			}
		}

		return isRunning;

	}

}
