/*
 * Loads emoticon definitions into the app database and into in-memory category lists, on a
 * background thread that the constructor starts. The thread first calls checkEmoticonDB. If the
 * database already holds enough groups and items, it initialises from the database. Otherwise
 * parse walks the XML, turns each item into an EmoticonParent through populateEmoticonData, queues
 * the items not yet stored for one batch insert, and files each emoticon under its category. One
 * shared instance is created by init or lazily by getInstance, and callers read or replace the
 * category lists through the type-string switch methods.
 */
package com.milenex.inphochat.emoticon;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.EmoticonGroupRepository;
import com.milenex.inphochat.data.EmoticonItemRepository;
import com.milenex.inphochat.data.RecentEmoticonRepository;
import com.milenex.inphochat.listener.EmoticonProcessListener;
import com.milenex.inphochat.modeldata.EmoticonGroup;
import com.milenex.inphochat.modeldata.EmoticonItem;
import com.milenex.inphochat.modeldata.RecentEmoticon;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.ThreadDetection;

import java.io.IOException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class EmoticonXMLParser {
    /**
     * The category constants are compared case-insensitively, both against the XML group category
     * attribute and against the type arguments of setEmoticonByType and getEmoticonFromType.
     */
    public static final String TYPE_DELETE = "delete";
    public static final String TYPE_KEYBOARD = "keyboard";
    public static final String TYPE_RECENT = "Recent";
    public static final String TYPE_PEOPLE = "People";
    public static final String TYPE_NATURE = "Nature";
    public static final String TYPE_OBJECTS = "Objects";
    public static final String TYPE_PLACES = "Places";
    public static final String TYPE_SYMBOLS = "Symbols";
    private static final Logger logger = LoggerFactory.getLogger(EmoticonXMLParser.class);
    // Singleton pattern
    private static EmoticonXMLParser instance;
    private final List<Bundle> itemList = new ArrayList<Bundle>();
    /**
     * Holds one entry per group tag in document order; duplicates are kept if a category appears
     * twice.
     */
    private List<String> groupList = new ArrayList<String>();
    /**
     * Each category list is appended to by parse and never cleared there, so a second parse on the
     * same instance adds every emoticon again.
     */
    private List<EmoticonParent> emoDatasPeopleCategory = new ArrayList<EmoticonParent>();
    private List<EmoticonParent> emoDatasNatureCategory = new ArrayList<EmoticonParent>();
    private List<EmoticonParent> emoDatasSymbolsCategory = new ArrayList<EmoticonParent>();
    private List<EmoticonParent> emoDatasObjectsCategory = new ArrayList<EmoticonParent>();
    private List<EmoticonParent> emoDatasPlacesCategory = new ArrayList<EmoticonParent>();
    /**
     * Rebuilt from RecentEmoticonRepository on every getEmoDatasRecent call rather than filled by
     * parse.
     */
    private List<EmoticonParent> emoDatasRecent = new ArrayList<EmoticonParent>();

    /**
     * Holds the category of the most recent group tag; every following item tag is filed under it
     * until the next group tag.
     */
    private String group = null;
    /**
     * Set to true when parse starts and back to false after the batch insert and pattern rebuild
     * finish.
     */
    private boolean isRunning;
    private EmoticonProcessListener emoticonProcessListener;

    /**
     * A thread is started only when ThreadDetection finds none under this class's simple name. The
     * new thread is given that name, so a second construction while loading is still running
     * starts no second load.
     */
    public EmoticonXMLParser(final XmlResourceParser xmlResourceParser) {

        // get singleton thread detection
        if (!ThreadDetection.getInstance().isThreadExist(EmoticonXMLParser.class.getSimpleName())) {
            // Separate thread for emoticon parsing to avoid blocking the UI
            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                        // The listener field is read inside the thread, not in the constructor, so
                        // only a listener set before the thread reaches this point gets the
                        // progress call.
                        if (emoticonProcessListener != null){
                            emoticonProcessListener.onEmoticonProcessProgress();
                        }
                    // The finally block closes the XML parser on both paths: when the database
                    // check skips parsing and when parse ends with an unchecked exception.
                    try {
                        if (!checkEmoticonDB()) {
                            parse(xmlResourceParser);
                        }
                    } finally {
                        xmlResourceParser.close();
                    }

                    // This call comes after the close and after either the database initialisation
                    // or the batch insert and pattern rebuild, so a listener sees the finished
                    // state.
                    if (emoticonProcessListener != null){
                        emoticonProcessListener.onEmoticonProcessFinish();
                    }
                }
            };
            Thread t = new Thread(runnable);
            t.setName(EmoticonXMLParser.class.getSimpleName());
            t.start();
        }
    }

    /**
     * Return singleton class instance
     */
    public static EmoticonXMLParser getInstance() {
        // Constructing the instance starts the loading thread, so the returned object's category
        // lists may still be filling when this returns.
        if (instance == null) {
            init(ContextUtils.getContext());
        }
        return instance;
    }

    public static void init(Context context) {
        // Each call replaces the shared instance with a new parser over R.xml.list_emoticon and
        // may start another load.
        instance = new EmoticonXMLParser(context.getResources().getXml(R.xml.list_emoticon));
    }

    public List<EmoticonParent> getEmoDatasPeopleCategory() {
        return emoDatasPeopleCategory;
    }

    public void setEmoDatasPeopleCategory(List<EmoticonParent> emoDatasPeopleCategory) {
        this.emoDatasPeopleCategory = emoDatasPeopleCategory;
    }

    public List<EmoticonParent> getEmoDatasNatureCategory() {
        return emoDatasNatureCategory;
    }

    public void setEmoDatasNatureCategory(List<EmoticonParent> emoDatasNatureCategory) {
        this.emoDatasNatureCategory = emoDatasNatureCategory;
    }

    public List<EmoticonParent> getEmoDatasSymbolsCategory() {
        return emoDatasSymbolsCategory;
    }

    public void setEmoDatasSymbolsCategory(List<EmoticonParent> emoDatasSymbolsCategory) {
        this.emoDatasSymbolsCategory = emoDatasSymbolsCategory;
    }

    public List<EmoticonParent> getEmoDatasObjectsCategory() {
        return emoDatasObjectsCategory;
    }

    public void setEmoDatasObjectsCategory(List<EmoticonParent> emoDatasObjectsCategory) {
        this.emoDatasObjectsCategory = emoDatasObjectsCategory;
    }

    public List<EmoticonParent> getEmoDatasPlacesCategory() {
        return emoDatasPlacesCategory;
    }

    public void setEmoDatasPlacesCategory(List<EmoticonParent> emoDatasPlacesCategory) {
        this.emoDatasPlacesCategory = emoDatasPlacesCategory;
    }

    public void setEmoticonProcessListener(EmoticonProcessListener emoticonProcessListener) {
        this.emoticonProcessListener = emoticonProcessListener;
    }

    /**
     * The database counts as loaded only with at least 800 items and at least 5 groups. For
     * example, 799 items with 5 groups returns false and the caller re-parses the XML. When the
     * check passes, it initialises from the database and rebuilds the pattern here.
     */
    public boolean checkEmoticonDB() {
        boolean checkIsDbFinish = false;
        long emoticonGroupCount = EmoticonGroupRepository.getInstance().getAllCount();
        long emoticonItemCount = EmoticonItemRepository.getInstance().getAllCount();
        if (emoticonItemCount >= 800 && emoticonGroupCount >= 5) {
            EmoticonUtils.initEmoticonDatabase();
            Emoticon.getInstance().rebuildPattern();
            checkIsDbFinish = true;
        }

        return checkIsDbFinish;
    }

    public List<String> getGroupList() {
        return groupList;
    }

    public void setGroupList(List<String> listGroup) {
        this.groupList = listGroup;
    }

    public void addGroupList(String item) {
        groupList.add(item);
    }

    /**
     * Finds a group by name or creates it with type "EMOTICON" and the current date. parse calls
     * this once per item that is missing from the database.
     */
    public EmoticonGroup getCurrentEmoticonGroup(String item) {
        EmoticonGroup emoGroup = EmoticonGroupRepository.getInstance().getEmoticonGroupByName(item);
        if (emoGroup == null) {
            emoGroup = new EmoticonGroup(item, "EMOTICON", new Date());
            EmoticonGroupRepository.getInstance().create(emoGroup);
        }
        return emoGroup;
    }

    public List<Bundle> getItemList() {
        return itemList;
    }

    public void parse(XmlResourceParser xpp) {

        try {
            isRunning = true;
            LoggerUtils.getInstance().writeLogInfo(logger,
                    MessageFormat.format("PARSE EMOTICON !!!!{0}", isRunning));
            // Advances past the start of the document before the first event type is read.
            xpp.next();
            int eventType = xpp.getEventType();

            List<EmoticonItem> emoticonItemList = new ArrayList<>();

            while (eventType != XmlPullParser.END_DOCUMENT) {
                if (eventType == XmlPullParser.START_TAG) {
                    // A group tag sets the current category for the items that follow and records
                    // its name.
                    if (xpp.getName().equalsIgnoreCase("group")) {
                        group = xpp.getAttributeValue(null, "category");
                        addGroupList(xpp.getAttributeValue(null, "category"));
                    } else if (xpp.getName().equalsIgnoreCase("item")) {

                        String key = xpp.getAttributeValue(null, "key");
                        String unicodeIndex = xpp.getAttributeValue(null, "unicode");
                        String id32bit = xpp.getAttributeValue(null, "id");
                        String javaEscape = xpp.getAttributeValue(null, "javaescape");
                        EmoticonParent emo = populateEmoticonData(key, id32bit,
                                unicodeIndex, javaEscape);


                        // Only keys not already in the database are queued, so parsing over a
                        // partly filled database inserts just the gaps. Every emoticon, stored or
                        // not, still goes into a category list below.
                        EmoticonItem emoItem = EmoticonItemRepository.getInstance().getEmoticonItemByKey(key);

                        if (emoItem == null) {
                            EmoticonGroup emoGroup = getCurrentEmoticonGroup(group);
                            emoItem = new EmoticonItem(emo.getEmoKey(), emo.getEmoJavaSpace(), emo
                                    .getEmoUnicodeIndex(), emo.getEmo32bit(), emo
                                    .getEmoImageResources(), emo.getEmoImagePath(), "", true,
                                    new Date(), emoGroup);
                            emoticonItemList.add(emoItem);
                        }
                        // add the emoticon to the list of its category
                        if (group.equalsIgnoreCase(TYPE_PEOPLE))
                            emoDatasPeopleCategory.add(emo);
                        else if (group.equalsIgnoreCase(TYPE_NATURE))
                            emoDatasNatureCategory.add(emo);
                        else if (group.equalsIgnoreCase(TYPE_OBJECTS))
                            emoDatasObjectsCategory.add(emo);
                        else if (group.equalsIgnoreCase(TYPE_PLACES))
                            emoDatasPlacesCategory.add(emo);
                        else
                            emoDatasSymbolsCategory.add(emo);
                    }
                }
                // End tags, text and unrecognised tags are skipped by simply advancing.
                eventType = xpp.next();
            } // end while
            // All new items are inserted in one batch after the whole document is read. If an
            // exception ends the loop early, nothing queued is inserted and the pattern is not
            // rebuilt.
            EmoticonItemRepository.getInstance().insertListContact(emoticonItemList);

            // Runs after every item has gone through populateEmoticonData, so the rebuilt pattern
            // covers every key registered with Emoticon.
            Emoticon.getInstance().rebuildPattern();

            isRunning = false;
            LoggerUtils.getInstance().writeLogInfo(logger,
                    MessageFormat.format("FINISHED PARSE EMOTICON !!!!{0}", isRunning));
        } catch (XmlPullParserException e) {
            // Parse errors are only logged, not rethrown, so the loading thread still goes on to
            // close the parser and notify the listener.
            LoggerUtils.getInstance().writeLogDebug(logger,
                    MessageFormat.format("XmlPullParserException : {0}", e));

        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogDebug(logger,
                    MessageFormat.format("IOException : {0}", e));

        }
    }

    /**
     * Derives the drawable name from the key by removing colons; for example ":smile:" becomes
     * "smile". getIdentifier returns 0 when no drawable of that name exists.
     */
    public EmoticonParent populateEmoticonData(String emokey, String id32bit,
                                               String unicodeIndex, String javaEscape) {

        int id = 0;
        String emoId = emokey;
        emoId = emoId.replace(":", "");

        // Android resource names must be valid Java identifiers, which "8ball" and the keyword
        // "new" are not, so these two keys are mapped to other drawable names.
        if (emoId.equalsIgnoreCase("8ball"))
            emoId = "ball";
        else if (emoId.equalsIgnoreCase("new"))
            emoId = "new1";

        id = ContextUtils.getContext().getResources()
                .getIdentifier(emoId, "drawable", ContextUtils.getContext().getPackageName());

        EmoticonParent emo = new EmoticonParent(emokey, unicodeIndex, javaEscape, id32bit, id, 0);

        // Every call registers the key with Emoticon, including calls from getEmoDatasRecent, so
        // reading recents re-registers their keys.
        Emoticon.getInstance().addPattern(emokey, emo);
        Emoticon.getInstance().getSmiledText(emokey, true);

        return emo;
    }

    public boolean isRunning() {
        return isRunning;
    }

    public void setRunning(boolean isRunning) {
        this.isRunning = isRunning;
    }


    /**
     * A type that matches no constant is ignored, and the stored list is left unchanged.
     */
    public void setEmoticonByType(String type, List<EmoticonParent> list) {
        if (type.equalsIgnoreCase(TYPE_PEOPLE)) {
            setEmoDatasPeopleCategory(list);
        } else if (type.equalsIgnoreCase(TYPE_OBJECTS)) {
            setEmoDatasObjectsCategory(list);
        } else if (type.equalsIgnoreCase(TYPE_PLACES)) {
            setEmoDatasPlacesCategory(list);
        } else if (type.equalsIgnoreCase(TYPE_NATURE)) {
            setEmoDatasNatureCategory(list);
        } else if (type.equalsIgnoreCase(TYPE_SYMBOLS)) {
            setEmoDatasSymbolsCategory(list);
        } else if (type.equalsIgnoreCase(TYPE_RECENT)) {
            setEmoDatasRecent(list);
        }
    }

    /**
     * Any type that matches no constant falls through to the recent list, which queries the
     * repository and rebuilds that list.
     */
    public List<EmoticonParent> getEmoticonFromType(String type) {
        if (type.equalsIgnoreCase(TYPE_PEOPLE)) {
            return getEmoDatasPeopleCategory();
        } else if (type.equalsIgnoreCase(TYPE_OBJECTS)) {
            return getEmoDatasObjectsCategory();
        } else if (type.equalsIgnoreCase(TYPE_PLACES)) {
            return getEmoDatasPlacesCategory();
        } else if (type.equalsIgnoreCase(TYPE_NATURE)) {
            return getEmoDatasNatureCategory();
        } else if (type.equalsIgnoreCase(TYPE_SYMBOLS)) {
            return getEmoDatasSymbolsCategory();
        } else if (type.equalsIgnoreCase(TYPE_RECENT)) {
            return getEmoDatasRecent();
        }
        return getEmoDatasRecent();
    }

    public List<EmoticonParent> getEmoDatasRecent() {

        // The same list object is cleared and refilled on each call, so a reference returned
        // earlier changes too. After setEmoticonByType with TYPE_RECENT, the list passed in there
        // is the one cleared.
        List<RecentEmoticon> listEmoticon = RecentEmoticonRepository.getInstance().getListEmoticon
                ();
        emoDatasRecent.clear();
        for (RecentEmoticon aRecent : listEmoticon) {
            EmoticonParent emo = populateEmoticonData(aRecent.getKey(), aRecent.getId32bit(), aRecent
                    .getUnicode(), aRecent.getJavaEscape());
            emoDatasRecent.add(emo);
        }

        return emoDatasRecent;
    }

    public void setEmoDatasRecent(List<EmoticonParent> emoDatasRecent) {
        this.emoDatasRecent = emoDatasRecent;
    }

}
