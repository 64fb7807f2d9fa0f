package com.milenex.rhmessenger.util;

import android.text.Editable;
import android.text.Spannable;

/**
 * Backspace of the emoticon keyboard: removes the selected text, else the span of the given kind
 * that ends at the cursor (one whole emoticon), else the one character before the cursor.
 */
public class StyleSpanRemover {

    public <T> void RemoveOne(Editable editable, Spannable spannable, int start, int end, Class<T> type) {
        if (start < 0 || end < 0) {
            return;
        }
        int from = Math.min(start, end);
        int to = Math.max(start, end);
        if (from == to) {
            if (from == 0) {
                return;
            }
            from = to - 1;
            for (T span : spannable.getSpans(to - 1, to, type)) {
                if (spannable.getSpanEnd(span) == to && spannable.getSpanStart(span) < from) {
                    from = spannable.getSpanStart(span);
                }
            }
            for (T span : spannable.getSpans(from, to, type)) {
                if (spannable.getSpanEnd(span) <= to && spannable.getSpanStart(span) >= from) {
                    spannable.removeSpan(span);
                }
            }
        }
        editable.delete(from, to);
    }
}
