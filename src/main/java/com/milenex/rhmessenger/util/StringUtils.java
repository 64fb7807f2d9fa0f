/*
 * String helpers: a numeric-format check, and lookup of a string resource by a name built at run
 * time.
 */
package com.milenex.rhmessenger.util;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.LoggerUtils;

import java.util.Locale;

public class StringUtils {
	
	private static final Logger logger = LoggerFactory
			.getLogger(StringUtils.class);

	public static boolean isNumeric( String str ) {
		// str must be non-null. "-12.5" and "7" match, while "+7", ".5" and "7." do not.
		return str.matches("-?\\d+(\\.\\d+)?");  //match a number with optional '-' and decimal.
	}
	
	public static String getStringByResourceIDString(Context context, String code, String name) {
		String defaultName = "";

		try {
			String idName = name.replaceAll(" ", "");

			// code is a format pattern taking the cleaned name: "cat_%s" with "Funny Cats" gives
			// "cat_funnycats". An unknown name gives id 0, getString throws, and the empty default
			// is returned after logging.
			String fullName = String.format(code, idName.toLowerCase(Locale.getDefault()));
			int resID = context.getResources().getIdentifier(
					fullName,
					"string",
					context.getPackageName());

			defaultName = context.getString(resID);
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(
					logger,
					"Exception in getting resource from string",
					e);
		}
		return defaultName;
	}
}
