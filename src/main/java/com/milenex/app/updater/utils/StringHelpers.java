package com.milenex.app.updater.utils;

/**
 * A utility class for String-related logic
 */
public class StringHelpers {
	/**
	 * Helper method for Strings that accounts for empty or null strings
	 * 
	 * @param value the string to check
	 * @return True, if String is empty, blank or null value
	 */
	public static boolean isNull(String value) {
		boolean isNull = true;
		if (value != null) {
			// Whitespace-only counts as empty: "  " returns true.
			if (value.trim().length() > 0) {
				isNull = false;
			}
		}
		return isNull;
	}

}
