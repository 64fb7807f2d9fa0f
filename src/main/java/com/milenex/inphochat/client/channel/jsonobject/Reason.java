/*
 * Pairs a ReasonCode with free description text. Each ReasonCode constant holds a fixed number and
 * a label read from Android string resources. Jackson builds a code from JSON through getEnum by
 * matching that label, while toString gives the number.
 */
package com.milenex.inphochat.client.channel.jsonobject;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.milenex.inphochat.R;
import com.milenex.inphochat.utils.ContextUtils;

import java.text.MessageFormat;

public class Reason {

    public Reason() {
    }

    public Reason(ReasonCode code, String desc) {
        this.code = code;
        this.desc = desc;
    }

    private ReasonCode code;
    private String desc;

    public ReasonCode getCode() {
        return code;
    }

    public void setCode(ReasonCode code) {
        this.code = code;
    }

    public String getDesc() {
        return desc;
    }

    public void setDesc(String desc) {
        this.desc = desc;
    }

    public enum ReasonCode {
        /**
         * Labels are read once, when the enum class is first loaded, so ContextUtils.getContext()
         * must already return a context by then. They keep the language active at that moment.
         */
        SPAM(0, ContextUtils.getContext().getString(R.string.its_spam)), ANNOYING(1, ContextUtils.getContext().getString(R.string.its_annoying)),
        VULGAR(2, ContextUtils.getContext().getString(R.string.its_rude)),
        HARASSMENT(3, ContextUtils.getContext().getString(R.string.its_harassment)),
        HACKED(4, ContextUtils.getContext().getString(R.string.this_account_is_hacked));
        private final Integer ordn;
        private final String desc;

        ReasonCode(Integer ordn, String desc) {
            this.ordn = ordn;
            this.desc = desc;
        }

        /**
         * The match is exact and case-sensitive against the localized label, e.g. the its_spam
         * text gives SPAM. Any other text throws IllegalArgumentException, and a null value throws
         * NullPointerException from compareTo.
         */
        @JsonCreator
        public static ReasonCode getEnum(String value) {
            for (ReasonCode v : values())
                if (v.desc.compareTo(value) == 0)
                    return v;
            throw new IllegalArgumentException(MessageFormat.format("Invalid Role value: {0}", value));
        }

        /**
         * HARASSMENT gives "3". getEnum does not accept this output, because it matches labels and
         * not numbers.
         */
        @Override
        public String toString() {
            return String.valueOf(getOrdn());
        }

        public Integer getOrdn() {
            return ordn;
        }


        public String getDesc() {
            return desc;
        }
    }
}
