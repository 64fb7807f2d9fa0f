/*
 * A static holder for the active account and for a list of spannable messages that contain emoji.
 * The account is loaded lazily from AccountRepository using the active user ID from preferences,
 * and every read also passes its JID to AccountGeneral. setActiveAccount clears it so that the
 * next read reloads it. Spannables are kept only when they contain image spans, and they are
 * looked up by a linear, case-insensitive search on the message ID.
 */
package com.milenex.inphochat.cache;

import android.text.Spannable;
import android.text.style.ImageSpan;

import com.milenex.inphochat.data.AccountRepository;
import com.milenex.inphochat.emoticon.Emoticon;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.SpannableCacheMessage;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.sync.contact.model.AccountGeneral;

import java.util.ArrayList;
import java.util.List;

/**
 * keep active user
 */
public class Cache {
    /**
     * Entries are only added here: this class has no removal and no size limit. With duplicate
     * IDs, the first match wins on lookup.
     */
    private static final List<SpannableCacheMessage> cacheMessageList = new ArrayList<>();

    private static Account activeAccount;

    /**
     * Clears the cached account so that the next getActiveAccount call reloads it from the
     * repository.
     */
    public static void setActiveAccount() {
        Cache.activeAccount = null;
    }

    /**
     * Cache for spannable.
     */
    public static void setCacheMessageList(Spannable spannable, String messageId, int fontSize, int emojSize) {

        if (spannable != null) {
            ImageSpan[] emoticonSpans = Emoticon.getImageSpans(spannable, ImageSpan.class);
            //Check Emoji.
            if (emoticonSpans.length > 0) {

                Cache.cacheMessageList.add(new SpannableCacheMessage(messageId, spannable, fontSize, emojSize));
            }

        }

    }

    /**
     * Get SpannableMessage.
     */
    public static SpannableCacheMessage getSpannableMessage(String messageId) {
        for (SpannableCacheMessage spannableCacheMessage : cacheMessageList) {
            if (spannableCacheMessage.getKey().equalsIgnoreCase(messageId)) {
                return spannableCacheMessage;
            }
        }
        return null;
    }

    /**
     * @return the activeUser
     */
    public static Account getActiveAccount() {
        if (Cache.activeAccount == null) {
            AccountRepository accountRepository = AccountRepository.getInstance();
            // If no account matches, the field stays null and the next call queries again.
            Cache.activeAccount = accountRepository.getAccountByAccountID(PreferenceManager.getInstance().getActiveUser());

        }
        if (Cache.activeAccount != null) {
            AccountGeneral.setAccountName(Cache.activeAccount.getJid());
        }

        return Cache.activeAccount;
    }

}
