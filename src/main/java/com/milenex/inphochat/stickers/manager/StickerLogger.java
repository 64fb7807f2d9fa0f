/*
 * Writes sticker debug lines with a [Sticker] prefix unless the is_production string resource
 * equals Y in any case; the flag is read once, at class load.
 */
package com.milenex.inphochat.stickers.manager;

import com.google.code.microlog4android.Logger;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

public class StickerLogger {
	private static final boolean isProduction = ContextUtils.getString(R.string.is_production).equalsIgnoreCase("Y");

	public static void log(Logger logger, String line) {
		if (!isProduction && logger != null && line != null) {
			logger.debug("\n[Sticker] " + line + "\n");
		}
	}
}
