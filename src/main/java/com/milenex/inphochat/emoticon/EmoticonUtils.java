package com.milenex.inphochat.emoticon;

import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.widget.EditText;
import android.widget.TextView;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.EmoticonGroupRepository;
import com.milenex.inphochat.data.EmoticonItemRepository;
import com.milenex.inphochat.model.NormalMessage;
import com.milenex.inphochat.modeldata.EmoticonGroup;
import com.milenex.inphochat.modeldata.EmoticonItem;
import com.milenex.inphochat.utils.ContextUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;

public class EmoticonUtils {

    private static final Logger logger = LoggerFactory.getLogger(EmoticonUtils.class);
    /**
     * Keys are wrapped in this character on both sides, as in ":smile:". The repository is queried
     * with the colons, and drawable names drop them.
     */
    private static final String TAG_STRING = ":";

    // =========================

    // Emoticon Parser Action

    // =========================

    /**
     * Builds a spannable from the text
     * if it found emoticon tag,  it will replace the emoticon with the image
     *
     * @param text
     * @return
     */
    public static Spannable addEmoji(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        // parseEmoticon adds the image spans to this builder in place; the counts it returns are
        // dropped here.
        parseEmoticon(spannable, 0, 0);
        return spannable;
    }

    /**
     * this function is to convert spannable text and get the count of emoticon to calculate
     *
     * @param text
     * @return
     */
    public static EmoticonUIData convertEmoticon(String text) {
        SpannableStringBuilder spannable = new SpannableStringBuilder(text);
        return parseEmoticon(spannable, 0, 0);
    }

    /**
     * Parse the message send by local user and replace the emoticon keyword with
     * image in EditText
     *
     * @param view : EditText that having the message
     * @param text : message
     */
    public static void setText(EditText view, String text) {
        view.setText(addEmoji(text), TextView.BufferType.SPANNABLE);
        // put cursor at the end of the text view
        view.setSelection(view.getText().length());
    }

    /**
     * Parse the message send by remote user and replace the emoticon keyword with
     * image in TextView
     *
     * @param view : TextView that having the message
     * @param text : the message
     */
    public static void setText(TextView view, String text) {
        view.setText(addEmoji(text), TextView.BufferType.SPANNABLE);
    }

    /**
     * this function is to copy count emoticon from each message and set to message object
     *
     * @param normalMessage
     * @param body
     * @return
     */
    public static NormalMessage populateEmoticon(NormalMessage normalMessage, String packetID, String body) {
        // copy the count of the emoticon
        // set count of the emoticon and count the text without emoticon
        if (normalMessage == null) {
            normalMessage = new NormalMessage();
        }
        // A null body leaves the message as it is; a new one is made only when normalMessage was
        // null. Any body containing a colon becomes type 1, even if no key matches, and fills only
        // the emoticon fields. Other bodies become type 0 with the plain text.
        if (body != null) {

            // a message containing the tag may hold emoticons
            if (body.contains(TAG_STRING)) {
                EmoticonUIData emo = convertEmoticon(body);
                if (emo != null) {
                    normalMessage.setEmoticonMessage(emo.getEmoticon());
                    normalMessage.setCountEmoticon(emo.getCount());
                    normalMessage.setEmoTextLength(emo.getEmoLength());
                }
                normalMessage.setMessageType(NormalMessage.MESSAGE_EMOTICON);
            } else {
                normalMessage.setNormalMessage(body);
                normalMessage.setMessageType(NormalMessage.MESSAGE_NORMAL);
            }
        }
        return normalMessage;
    }

    /**
     * this function sums the string length of the image spans in the text
     *
     * @param text
     * @return
     */
    public static int getSpanLength(Spannable text, int length) {
        ImageSpan[] oldSpans = text.getSpans(0, length, ImageSpan.class);
        int countText = 0;
        for (ImageSpan oldSpan : oldSpans) {
            countText += text.getSpanEnd(oldSpan) - text.getSpanStart(oldSpan);
        }
        return countText;
    }


    // =========================

    // Emoticon Private Action

    // =========================

    /**
     * this function remove span object in message text
     *
     * @param text
     * @param length
     * @return
     */
    private static void removeSpan(Spannable text, int length) {
        // Only ImageSpans are removed; other span types stay.
        ImageSpan[] oldSpans = text.getSpans(0, length, ImageSpan.class);
        for (ImageSpan oldSpan : oldSpans) {
            text.removeSpan(oldSpan);
        }
    }

    /**
     * this function is to get image span of the emoticon parent object
     *
     * @param keyName
     * @param icon
     */
    private static ImageSpan getImageSpan(String keyName, int icon) {
        return new ImageSpan(ContextUtils.getContext(), Emoticon.getInstance().getBitmapEmoticon(keyName, icon, null, false));
    }

    /**
     * this function is to check the current index on message string
     *
     * @param text
     * @return
     */
    private static int checkCurrentIndex(String text, String TAG) {
        // Index of the first tag, or -1 if there is none.
        return (text.contains(TAG)) ? text.indexOf(TAG) : -1;
    }

    /**
     * initEmoticonDatabase()
     * loads every emoticon group and its items, building them from the database
     * when the xml parser has no record yet.
     */
    public static void initEmoticonDatabase() {
        logger.debug("Initiate emoticon from database");
        // The loop walks a copy, not the list getCurrentGroup returned.
        List<String> currentGroup = new ArrayList<String>(getCurrentGroup());
        for (String aGroup : currentGroup) {
            getCurrentItem(aGroup);
        }
    }

    /**
     * this method to make a query of emoticon list group by type
     * while the xml parser keep empty moticon record, it will build the record from database
     *
     * @param type
     * @return
     */
    public static List<EmoticonParent> getCurrentItem(String type) {
        List<EmoticonParent> currentGroup;
        try {
            // The parser's list is used first; the repositories are read only when it is empty.
            currentGroup = EmoticonXMLParser.getInstance().getEmoticonFromType(type);
            if (currentGroup.size() == 0) {
                EmoticonGroup group = EmoticonGroupRepository.getInstance().getEmoticonGroupByName(type);
                if (group != null) {
                    currentGroup.clear();
                    List<EmoticonItem> listAll = EmoticonItemRepository.getInstance().getEmoticonItemListByGroup(group.getEmoGroupID());
                    for (EmoticonItem anItem : listAll) {
                        // add each item to the list record
                        int icon = getEmoticonResource(anItem.getEmoItemKey());
                        // Items whose key has no drawable are left out of both the group and the
                        // pattern set.
                        if (icon > 0) {
                            EmoticonParent emo = new EmoticonParent(anItem.getEmoItemKey(), anItem.getEmoItemUnicode(), anItem.getEmoItemJavaEscape(), anItem.getEmoItemBit(), icon, EmoticonParent.TYPE_EMO);
                            currentGroup.add(emo);
                            Emoticon.getInstance().addPattern(anItem.getEmoItemKey(), emo);
                        }
                    }
                    // rebuildPattern runs once, after all addPattern calls. An empty result is not
                    // stored, so the next call reads the repository again.
                    if (currentGroup.size() > 0) {
                        EmoticonXMLParser.getInstance().setEmoticonByType(type, currentGroup);
                        Emoticon.getInstance().rebuildPattern();
                    }
                }
            }
        } catch (Exception e) {
            // Any failure returns a new empty list, which is not stored.
            logger.error("Exception in initiate emoticon", e);
            currentGroup = new ArrayList<EmoticonParent>();
        }
        return currentGroup;
    }

    /**
     * this method to make a query of emoticon category while the xml parser keep empty record. it will build the record from database
     *
     * @return
     */

    public static List<String> getCurrentGroup() {
        List<String> currentGroup = EmoticonXMLParser.getInstance().getGroupList();
        // Groups follow the same rule: the repository is read only when the parser has none, and
        // an empty result is not stored.
        if (currentGroup.size() == 0) {
            long count = EmoticonGroupRepository.getInstance().getAllCount();
            if (count > 0 && count > currentGroup.size()) {
                currentGroup.clear();
                List<EmoticonGroup> listAll = EmoticonGroupRepository.getInstance().getAll();
                HashSet<String> set = new HashSet<String>();
                // The first occurrence of each name is kept, in repository order; later duplicates
                // are removed from listAll and not added.
                for (Iterator<EmoticonGroup> it = listAll.iterator(); it.hasNext(); ) {
                    EmoticonGroup aEmoGroup = it.next();
                    if (!set.contains(aEmoGroup.getEmoGroupName())) {
                        set.add(aEmoGroup.getEmoGroupName());
                        currentGroup.add(aEmoGroup.getEmoGroupName());
                    } else {
                        it.remove();
                    }
                }
                if (currentGroup.size() > 0) {
                    EmoticonXMLParser.getInstance().setGroupList(currentGroup);
                }
            }
        }
        return currentGroup;
    }


    /**
     * getting the emoticon resource using R.drawable
     *
     * @param name
     * @return
     */
    public static int getEmoticonResource(String name) {
        // Returns 0 when no drawable has this name. The colon stripping and the "8ball"/"new"
        // renames must match EmoticonParent.setEmoImageResources.
        String itemImage = name.replace(":", "");
        if (itemImage.equalsIgnoreCase("8ball")) {
            itemImage = "ball";
        } else if (itemImage.equalsIgnoreCase("new")) {
            itemImage = "new1";
        }
        return (ContextUtils.getContext().getResources().getIdentifier(itemImage, "drawable", ContextUtils.getContext().getPackageName()));

    }

    /**
     * replaces soft keyboard emoji characters in the Editable with their emoticon keys
     */
    public static Editable parseEditable(Editable text){
        // The Editable is changed in place and the same object returned. A matched character
        // becomes the key string, so the text grows and scanning continues inside the inserted
        // key; length() is read again each pass. On an exception the partly changed text is
        // returned.
        Editable spanText = text;
        try {
            for (int i=0;i<spanText.length();i++){
                char c = spanText.charAt(i);
                if (EmoticonSoftKeyboard.isSoftBankEmoji(c)) {
                    int resID = EmoticonSoftKeyboard.getSoftbankEmojiResource(c);
                    if (resID > 0) {
                        String result = ContextUtils.getString(resID);
                        spanText.replace(i, i + 1, result);
                    }

                }
            }
        }catch (Exception e){
            logger.error("Exception in parsing", e);
        }
        return spanText;
    }



    /**
     * parse unicode to index
     * @param text
     * @return
     */
    public static String parseSoftKeyBoard(String text){
        // A new string is built; emoji without a resource are copied unchanged. A null text
        // throws.
        String result = "";
        for (int i=0;i<text.length();i++){
            char c = text.charAt(i);
            if (EmoticonSoftKeyboard.isSoftBankEmoji(c)) {
                int resID = EmoticonSoftKeyboard.getSoftbankEmojiResource(c);
                if (resID > 0) {
                    String temp = ContextUtils.getString(resID);
                    result += temp;
                } else {
                    result += c;
                }

            }else {
                result += c;
            }
        }
        return result;
    }

    /**
     * this function will check the characters of spannable text between start and end
     * if a character is unicode/Soft Key Board,
     * it will find the emoticon image respect
     *
     * @param text
     * @return
     */
    public static void parseEmoticonKeyboardAdded(Spannable text, int start, int end) {
        // Each emoji keeps its character, and the image covers only that position, [i, i+1). end
        // is exclusive.
        for (int i = start; i < end; i++) {
            char preChar = text.charAt(i);
            if (EmoticonSoftKeyboard.isSoftBankEmoji(preChar)) {
                //find the emoticon index
                int resID = EmoticonSoftKeyboard.getSoftbankEmojiResource(preChar);
                // get resource id
                // get icon in map
                int icon = 0;
                String key = null;
                if (resID > 0) {
                    key = ContextUtils.getString(resID);
                    icon = getEmoticonResource(key);
                }
                // A span is added only when the key resolves to a drawable.
                if (icon > 0) {
                    text.setSpan(getImageSpan(key, icon), i, i + 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
        }
    }

    /**
     * this function is to set span object by using Spannable
     * it looks for emoticon keys enclosed by the tag string
     *
     * @return
     */
    public static EmoticonUIData parseEmoticon(Spannable text, int spanLength, int emoLength) {
        // The counts passed in are returned only when there is nothing to parse. Otherwise this
        // pass's totals replace them rather than adding to them.
        EmoticonUIData emo = new EmoticonUIData();
        emo.setEmoticon(text);
        emo.setCount(spanLength);
        emo.setEmoLength(emoLength);

        // get the size of the text
        int length = text.length();
        int currentIndex = checkCurrentIndex(text.toString(), TAG_STRING);
        // Returning here skips removeSpan, so colon-free text keeps any image spans it already
        // has. Otherwise old image spans are cleared first, so parsing again does not stack them.
        if (length == 0 || currentIndex == -1) {
            return emo;
        }
        // remove span
        removeSpan(text, length);

        // temp is the candidate key so far; start and end bound its span, and end is exclusive.
        String temp = "";
        int start = 0;
        int end = 0;
        int emoCount = 0;
        int emoTextLength = 0;
        int icon = 0;
        String key = null;

        // get current string
        String currentString = text.toString();

        // iterate through the text to look for string
        while (currentIndex < length) {
            char preChar = text.charAt(currentIndex);
            if (temp.startsWith(TAG_STRING)) {
                // set the start point
                if (temp.length() <= 1) {
                    // start is fixed only while temp is the lone opening tag, which sits one
                    // before currentIndex.
                    start = currentIndex - 1;
                }
                String check = currentString.substring(start + 1);
                if (!check.contains(TAG_STRING)) {
                    // no closing tag left
                    break;
                }
                String cut = check.substring(0, check.indexOf(TAG_STRING) + 1);
                // For "::" the second colon becomes the opening tag, so "::smile:" still matches
                // ":smile:".
                if (cut.length() == 1 && cut.equalsIgnoreCase(TAG_STRING)) {
                    //this temp should be reset too
                    temp = Character.toString(preChar);
                } else {
                    // got word ?
                    temp += cut;
                    // The length check needs at least one character between the tags. For "hi
                    // :smile: x": start 3, currentIndex 4, cut "smile:", so end is 4 + 6 = 10 and
                    // ":smile:" covers [3, 10).
                    if (temp.endsWith(TAG_STRING) && temp.length() > 2) {
                        // ok great, we have possiblity of the emotionCount, so get the end point
                        end = currentIndex + cut.length();

                        // The lookup key includes both colons.
                        EmoticonItem item = EmoticonItemRepository.getInstance().getEmoticonItemByKey(temp);
                        if (item != null) {
                            key = item.getEmoItemKey();
                            icon = getEmoticonResource(key);
                        } else {
                            // reset temp if needed
                            temp = "";
                            // After a miss the scan resumes at start + 2, so the closing colon of
                            // an unmatched key can still open the next key, as in ":b:smile:".
                            start = 0;
                            end = 0;
                        }
                    } else {
                        // reset temp if needed
                        temp = "";
                        start = 0;
                        end = 0;
                    }
                }
            } else {

                // store the current character in temp
                temp = Character.toString(preChar);
            }

            // After a match the scan jumps to end, past the closing tag, so that tag never opens
            // another key.
            if (icon > 0) {
                // set the span object and store the position
                text.setSpan(getImageSpan(key, icon), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                emoCount++;
                // Each match adds its full length including both colons, e.g. 7 for ":smile:".
                emoTextLength += end - start;
                currentIndex = end;
                // reset temp if needed
                temp = "";
                start = 0;
                end = 0;
                icon = 0;
                key = null;
            } else {
                // move the index
                currentIndex++;
            }
        }

        emo.setEmoticon(text);
        emo.setCount(emoCount);
        emo.setEmoLength(emoTextLength);

        return emo;
    }
}
