/*
 * Writes a debug line prefixed with [Message] and wrapped in newlines, unless the is_production
 * resource equals Y in any case.
 */
package com.milenex.inphochat.client.message;

import com.google.code.microlog4android.Logger;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

public class MessageLog {
	private final static boolean isProduction = ContextUtils.getString(R.string.is_production).equalsIgnoreCase("Y");
	
	public static void log(Logger logger, String message) {
		if (!isProduction) {
			// A null logger or message is skipped silently.
			if (logger !=null && message!=null)
				logger.debug("\n[Message] " + message + "\n");
		}
	}

}
