/*
 * Builds opening and closing tag strings and cuts out the text between the first opening and first
 * closing tag of a given name.
 */
package com.milenex.inphochat.utils;

import java.text.MessageFormat;

public class Tag {

    public static String getHeadTag(String tag) {
        return MessageFormat.format("<{0}>", tag);
    }

    public static String getEndTag(String tag) {
        return MessageFormat.format("</{0}>", tag);
    }

    public static String getValueTag(String document, String tag) {
        String value = null;

        if (null != document && null != tag) {

            String headTag = getHeadTag(tag);
            String endTag = getEndTag(tag);

            if (document.contains(headTag) && document.contains(endTag)) {
                // For "<a>x</a>" and tag "a", the start is index 0 plus 3 and the end is 4, giving
                // "x".
                value = document.substring(document.indexOf(headTag)
                        + headTag.length(), document.indexOf(endTag));
            }
        }
        return value;
    }
}
