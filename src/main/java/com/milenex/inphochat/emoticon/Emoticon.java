/*
 * Turns chat text into Spannables with emoticon images, using a map from smiley keys to
 * EmoticonParent entries and one regular expression that alternates all keys. addPattern fills the
 * map and pattern text, rebuildPattern compiles it, and addSmiles scans text with the compiled
 * pattern, placing an ImageSpan over each match; getSmiledText chooses between that scan and
 * Register, which treats the whole text as one key. Bitmaps come from BitmapCache or are loaded
 * from a drawable resource or an image path. Loading of the key set runs on an EmoticonWorker
 * thread, and getNewSpannable waits for that parser before rendering.
 */
package com.milenex.inphochat.emoticon;

import android.annotation.TargetApi;
import android.graphics.Bitmap;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
public class Emoticon {
    private static final String EMOTICON_TAG = "load_emoticon";
    private static final String STICKERS_TAG = "load_stickers";
    private static final Logger logger = LoggerFactory.getLogger(Emoticon.class);
    private static final Emoticon instance = new Emoticon();
    private final Spannable.Factory spannableFactory = Spannable.Factory.getInstance();
    /**
     * Smiley key to its entry; the same keys are joined in patternString.
     */
    private final Map<String, EmoticonParent> emoticonMap = new HashMap<String, EmoticonParent>();
    /**
     * Keys are appended unescaped and separated by '|', so each key is read as regular-expression
     * syntax when compiled.
     */
    private final StringBuilder patternString = new StringBuilder();
    /**
     * Emoticon edge in pixels, from R.dimen.emofont_size truncated to int; resource bitmaps are
     * scaled to resize by resize.
     */
    private Integer resize;
    /**
     * Compiled lazily by addSmiles and recompiled through rebuildPattern; changes to patternString
     * have no effect until then.
     */
    private Pattern pattern;

    private Emoticon() {
        setResize();
    }

    public static Emoticon getInstance() {
        return instance;
    }

    /**
     * Copies the text into a builder and returns every span of the given type across its full
     * length.
     */
    public static ImageSpan[] getImageSpans(Spanned original, Class<ImageSpan> sourceType) {
        SpannableStringBuilder result = new SpannableStringBuilder(original);
        return result.getSpans(0, result.length(), sourceType);
    }

    /**
     * Splits text into runs so each ':' becomes its own piece and the text between stays whole;
     * "a:b" gives ["a", ":", "b"]. Returns null, not an empty list, when the text has no colon.
     */
    private static ArrayList<String> buildString(String entryString) {
        ArrayList<String> pieces = null;
        if (entryString.contains(":")) {
            pieces = new ArrayList<>();
            String str = entryString;
            while (str.contains(":")) {
                String input = str.substring(0, str.indexOf(":") + 1);
                if (input.startsWith(":")) {
                    if (input.length() > 1) {
                        String rest = str.substring(1, str.length());
                        if (rest.contains(":")) {
                            input = rest.substring(0, rest.indexOf(":") + 1);
                            pieces.add(MessageFormat.format(":{0}", input));
                            str = rest.substring(rest.indexOf(":") + 1, rest.length());
                        } else {
                            pieces.add(rest);
                            str = "";
                        }
                    } else {
                        pieces.add(":");
                        str = str.substring(1, str.length());
                    }
                } else {
                    input = input.substring(0, input.length() - 1);
                    pieces.add(input);
                    str = str.substring(str.indexOf(":"), str.length());
                }
            }
            // Text after the last colon would otherwise be lost when the loop ends.
            if (str.length() > 0) {
                pieces.add(str);
            }

        }
        return pieces;
    }

    public void setResize() {
        resize = (int) ContextUtils.getContext().getResources().getDimension(R.dimen.emofont_size);
    }

    public int getResize() {
        return resize;
    }

    /**
     * Appends the key to the alternation and records its entry; a duplicate key replaces the map
     * entry but adds a second copy to the pattern text.
     */
    public void addPattern(String smile, EmoticonParent emoData) {
        if (patternString.length() > 0)
            patternString.append("|");
        patternString.append(smile);
        emoticonMap.put(smile, emoData);
    }

    public EmoticonParent getStickers(String s) {
        return emoticonMap.get(s);
    }

    /**
     * Handles only image-file entries: the key must map to an entry with resource 0 and a non-null
     * path. The image then spans the whole spannable, and passing isFirst as true keeps the bitmap
     * out of the memory cache.
     */
    public void Register(final String key, final Spannable spannable) {
        try {
            EmoticonParent resource = emoticonMap.get(key);
            if (resource != null) {
                if (resource.getResource() == 0 && resource.getEmoImagePath() != null) {
                    ImageSpan image = new ImageSpan(ContextUtils.getContext().getApplicationContext(),
                            getBitmapEmoticon(resource.getEmoKey(),
                                    resource.getResource(),
                                    resource.getEmoImagePath(),
                                    true
                            )
                    );
                    spannable.setSpan(image,
                            0,
                            spannable.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception in register emoticon", e);
        }
    }

    public void rebuildPattern() {
        pattern = Pattern.compile(patternString.toString());
    }


    public void addSmiles(Spannable spannable) {
        if (pattern == null) rebuildPattern();
        Matcher matcher = pattern.matcher(spannable);
        while (matcher.find()) {
            boolean set = true;
            // Image spans lying inside the match are removed and replaced; one reaching past
            // either end leaves the match as it is, so a longer emoticon already placed is not
            // split.
            for (ImageSpan span : spannable.getSpans(matcher.start(), matcher.end(), ImageSpan.class))
                if (spannable.getSpanStart(span) < matcher.start() || spannable.getSpanEnd(span) > matcher.end()) {
                    set = false;
                    break;
                } else
                    spannable.removeSpan(span);
            if (set) {
                // Known keys take resource, cache key and path from their entry; getBitmapEmoticon
                // loads the drawable when resource is positive and the path otherwise.
                if (emoticonMap.containsKey(matcher.group())) {
                    int resource = emoticonMap.get(matcher.group()).getResource();
                    String imageKey = emoticonMap.get(matcher.group()).getEmoKey();
                    String path = emoticonMap.get(matcher.group()).getEmoImagePath();
                    try {
                        ImageSpan image = new ImageSpan(ContextUtils.getContext(),
                                getBitmapEmoticon(imageKey,
                                        resource,
                                        path,
                                        false
                                )
                        );
                        spannable.setSpan(image,
                                matcher.start(),
                                matcher.end(),
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    } catch (NullPointerException e) {
                        LoggerUtils.getInstance().writeLogError(logger, "Error add Smiles", e);
                    }
                } else {
                    // Here the whole spannable text is the candidate: text wrapped in colons has
                    // every colon removed and is looked up as a drawable name, so ":wink:" becomes
                    // "wink".
                    String tempEmo = spannable.toString();
                    String key = tempEmo;
                    if (tempEmo.startsWith(":") && tempEmo.endsWith(":")) {
                        tempEmo = tempEmo.replaceAll(":", "");
                        int resource = getResource(tempEmo);
                        if (resource > 0) {
                            try {
                                ImageSpan image = new ImageSpan(ContextUtils.getContext(),
                                        getBitmapEmoticon(key,
                                                resource,
                                                null,
                                                false
                                        )
                                );
                                spannable.setSpan(image,
                                        matcher.start(),
                                        matcher.end(),
                                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // A found drawable is registered under the colon-wrapped key and
                                // the pattern recompiled, so later scans match it directly; the
                                // running matcher keeps the pattern it started with.
                                addPattern(key, new EmoticonParent(key, "", "", "", resource, 0));
                                rebuildPattern();
                            } catch (NullPointerException e) {
                                LoggerUtils.getInstance().writeLogError(logger, "Error add Smiles", e);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Resource id of a drawable named imageName in the app package; 0 when no such drawable
     * exists.
     */
    public int getResource(String imageName) {
        return ContextUtils.getContext().getResources().
                getIdentifier(imageName,
                        "drawable",
                        ContextUtils.getContext().getPackageName()
                );
    }

    /**
     * Checks the memory cache by imageKey first. On a miss, a positive resource is decoded and
     * scaled to a resize square, otherwise the file at path is loaded at BitmapHelper.MEDIUM_SIZE;
     * the result is cached only when isFirst is false.
     */
    public Bitmap getBitmapEmoticon(String imageKey,
                                    int resource,
                                    String path,
                                    boolean isFirst) {

        Bitmap item = BitmapCache.getInstance().getBitmapFromMemCache(imageKey);
        if (item == null) {
            if (resource > 0)
                item = BitmapLoader.getResizedBitmap(ContextUtils.getContext(),
                        resource,
                        resize,
                        resize);
            else
                item = BitmapLoader.loadBitmapEfficient(path,
                        BitmapHelper.MEDIUM_SIZE,
                        BitmapHelper.MEDIUM_SIZE);
            if (!isFirst)
                BitmapCache.getInstance().addBitmapToMemoryCache(imageKey, item);
        }
        return item;
    }

    /**
     * Replaces known smileys with getEmoJavaSpace followed by a space. Text containing no ':'
     * is returned as it is. A null argument throws.
     */
    public String parseEmoticonNotification(String notificationString) {
        // Pieces are rejoined in order; a piece that is exactly a key emits its getEmoJavaSpace
        // text plus a space, or the key itself when that text is null.
        String output_string = "";
        ArrayList<String> pieces = buildString(notificationString);
        if (pieces != null) {
            int arrLength = pieces.size();
            for (int i = 0; i < arrLength; i++) {
                if (pieces.get(i).startsWith(":") && pieces.get(i).endsWith(":")) {
                    if (emoticonMap.get(pieces.get(i)) == null) {
                        // An unknown colon-ended piece gives its trailing colon to the next piece
                        // so a key can start there; for "a:b" the ":" piece becomes empty and "b"
                        // becomes ":b", and the output is still "a:b".
                        if (i + 1 < arrLength)
                            if (pieces.get(i).endsWith(":") && !pieces.get(i + 1).startsWith(":")) {
                                pieces.set(i, pieces.get(i).substring(0, pieces.get(i).length() - 1));
                                pieces.set(i + 1, MessageFormat.format(":{0}", pieces.get(i + 1)));
                            }
                        output_string += pieces.get(i);
                    } else {
                        String temp = emoticonMap.get(pieces.get(i)).getEmoJavaSpace();
                        if (temp != null)
                            output_string += MessageFormat.format("{0} ", temp);
                        else
                            output_string += pieces.get(i);
                    }
                } else if (pieces.get(i).startsWith(":") && !pieces.get(i).endsWith(":")) {
                    // A piece that only opens with a colon is tried with one appended; on a hit
                    // the next piece's leading colon is dropped, since it was used up by this key.
                    if (i + 1 < arrLength && pieces.get(i + 1).startsWith(":")) {
                        if (emoticonMap.get(MessageFormat.format("{0}:", pieces.get(i))) != null) {
                            String temp = emoticonMap.get(MessageFormat.format("{0}:", pieces.get(i))).getEmoJavaSpace();
                            if (temp != null)
                                output_string += MessageFormat.format("{0} ", temp);
                            else
                                output_string += MessageFormat.format("{0}:", pieces.get(i));
                            pieces.set(i + 1, pieces.get(i + 1).substring(1, pieces.get(i + 1).length()));
                        } else
                            output_string += pieces.get(i);
                    } else {
                        output_string += pieces.get(i);
                    }
                } else {
                    output_string += pieces.get(i);
                }
            }
        } else {
            // No colon means nothing to replace, so the input is returned as given.
            output_string = notificationString;
        }
        return output_string;
    }

    /**
     * True when the text, with all colons removed, names a drawable in the app package.
     */
    public boolean checkEmoticon(String s) {
        boolean checkRes = false;
        String emoImage = s.replace(":", "");
        int resID = ContextUtils.getContext().getResources().
                getIdentifier(emoImage, "drawable",
                        ContextUtils.getContext().getPackageName()
                );
        if (resID > 0) {
            checkRes = true;
        }
        return checkRes;
    }

    /**
     * Blocks the caller, polling every 500 ms, while EmoticonXMLParser is running, so keys still
     * loading are not missed; an interrupt is logged and the wait goes on.
     */
    public Spannable getNewSpannable(String messageTxt) {
        while (EmoticonXMLParser.getInstance().isRunning()) {
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) {
                LoggerUtils.getInstance().writeLogError(logger, "Exception Interrupted thread ", e);
            }
        }
        return getSmiledText(messageTxt, false);
    }

    /**
     * isFirst treats the whole text as one key through Register; otherwise the text is scanned for
     * every key through addSmiles.
     */
    public Spannable getSmiledText(CharSequence text, boolean isFirst) {
        Spannable spannable = spannableFactory.newSpannable(text);
        if (isFirst)
            Register(text.toString(), spannable);
        else
            addSmiles(spannable);
        return spannable;
    }

    /**
     * True once the pattern text is longer than one character.
     */
    public boolean isEmoticonExist() {
        return patternString.length() > 1;
    }

    /**
     * Always returns true. A worker is started only when no thread tagged EMOTICON_TAG exists and
     * no keys are loaded, so repeated calls start no second load while one runs or after it has
     * filled the keys.
     */
    public boolean loadEmoticon() {
        if (ThreadDetection.getInstance().isThreadExist(EMOTICON_TAG) || isEmoticonExist()) {
            return true;
        } else {
            EmoticonWorker emoWorker = new EmoticonWorker();
            emoWorker.start();
        }
        return true;
    }

    /**
     * Named EMOTICON_TAG, the name loadEmoticon checks through ThreadDetection; run hands the app
     * context to EmoticonXMLParser.init.
     */
    private static final class EmoticonWorker extends Thread {
        public EmoticonWorker() {
            setName(EMOTICON_TAG);
        }

        @Override
        public void run() {
            super.run();
            EmoticonXMLParser.init(ContextUtils.getContext());
        }
    }
}
