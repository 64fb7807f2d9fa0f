package com.milenex.inphochat.emoticon;

import com.milenex.inphochat.utils.ContextUtils;

/**
 * Emoji typed on a soft keyboard in the SoftBank private-use encoding (U+E001..U+E537). Each one
 * maps to the string resource unicode_eXXX, whose value is the app's emoticon key.
 */
public class EmoticonSoftKeyboard {

    /**
     * The SoftBank emoji blocks: E001-E05A, E101-E15A, E201-E253, E301-E34D, E401-E44C, E501-E537.
     */
    private static final int[][] RANGES = {
            {0xE001, 0xE05A},
            {0xE101, 0xE15A},
            {0xE201, 0xE253},
            {0xE301, 0xE34D},
            {0xE401, 0xE44C},
            {0xE501, 0xE537}
    };

    public static boolean isSoftBankEmoji(char c) {
        for (int[] range : RANGES) {
            if (c >= range[0] && c <= range[1]) {
                return true;
            }
        }
        return false;
    }

    /**
     * The string resource unicode_eXXX of the emoji, 0 when there is none.
     */
    public static int getSoftbankEmojiResource(char c) {
        if (!isSoftBankEmoji(c)) {
            return 0;
        }
        String name = "unicode_" + Integer.toHexString(c);
        return ContextUtils.getContext().getResources().getIdentifier(name, "string",
                ContextUtils.getContext().getPackageName());
    }
}
