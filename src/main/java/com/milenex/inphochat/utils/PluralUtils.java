/*
 * Picks the singular or plural string resource for a count, optionally padded with spaces.
 */
package com.milenex.inphochat.utils;

public class PluralUtils {

    public static String getPlurals(int count,int singular,int plurals,boolean needSpace){

        String str = "";

        // Only exactly 1 takes the singular; 0, negatives and 2 or more all take the plural
        // resource.
        if(count == 1){

            str = ContextUtils.getString(singular);
        }else{

            str = ContextUtils.getString(plurals);
        }

        if(needSpace){

            // Pads both sides, e.g. a resource reading "days" becomes " days ".
            str = " "+str+" ";
        }

        return str;
    }
}
