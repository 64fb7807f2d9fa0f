/*
 * Writes recovery debug messages only in non-production builds, prefixed with "[Recovery]".
 */
package com.milenex.inphochat.recovery;

import com.google.code.microlog4android.Logger;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

public class MessageRecoveryLogger {
    private static final boolean isProduction;

    static {
        // The flag is read once at class load; "Y" in any case turns logging off, and a null
        // logger or message is skipped.
        isProduction = ContextUtils.getString(R.string.is_production).equalsIgnoreCase("Y") ? true : false;
    }

    public static void log( Logger logger, String msg ) {
        if( !isProduction ) {
            if( logger!= null) {
                if ( msg != null ) {
                    logger.debug("\n[Recovery] " + msg + "\n" );
                }
            }
        }
    }
}
