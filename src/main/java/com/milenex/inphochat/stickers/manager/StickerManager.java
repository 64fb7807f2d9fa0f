/*
 * Keeps the app's stickers in memory and on local storage, and fetches them from a server over
 * HTTP. Each group lives in its own folder under the app's files directory as a meta.json file
 * plus an images folder, and a recent.json file beside the groups holds recently used stickers.
 * initiateStickerFromCache and readStickerGroup parse these files and pass each group to
 * addGroupSticker, which files it as running or inactive by its validity dates. Every in-memory
 * sticker map is keyed by the form buildSticker returns, so lookups must use that same form.
 * Server calls join action and key=value strings onto Config.ACTION_URL with "&", and one shared
 * instance from getInstance holds all of this state.
 */
package com.milenex.inphochat.stickers.manager;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.GroupStickerRepository;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.GroupStickers;
import com.milenex.inphochat.stickers.model.JSONStickerGroup;
import com.milenex.inphochat.stickers.model.JSONStickerItem;
import com.milenex.inphochat.stickers.model.JSONStickerOrder;
import com.milenex.inphochat.stickers.model.JSONStickerParser;
import com.milenex.inphochat.stickers.model.StickerResponse;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.CustomMessageConverter;
import com.milenex.inphochat.utils.DownloadUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.ObjectMapperUtils;
import com.milenex.inphochat.utils.ServerResponseHandler;
import com.milenex.inphochat.utils.StringHelper;

import java.io.File;
import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.apache.http.client.ClientProtocolException;

/**
 * Sticker Manager class
 */
public class StickerManager {
    /**
     * Tag sticker parser
     */
    public static final String TAG_STIKERS_PARSER = "||^|RHM-STCKR|^||";

    /**
     * Prefix that getStickerBitmapCacheKey adds to a key to name a bitmap cache entry.
     */
    public static final String TAG_STICKER_CACHE = "CACHE_STICKER_";
    /**
     * Name of the sticker folder under the app's files directory; it is also passed to the zip
     * download as the target folder.
     */
    public static final String DIR_STICKER = "Stickers";
    /**
     * Subfolder of a group folder that holds the group's image files.
     */
    public static final String IMAGE_FOLDER = "images";
    /**
     * Per-group metadata file; a group counts as stored only when this file exists
     * (isStickerGroupExist, readStickerGroup).
     */
    public static final String META_TAG = "meta.json";
    /**
     * File of recently used stickers, kept directly in the sticker folder rather than in a group
     * folder.
     */
    public static final String RECENT_TAG = "recent.json";
    /**
     * The constant PRE_BUILT_STICKER.
     */
    public static final Set<String> PRE_BUILT_STICKER;

    /**
     * The constant instance of class.
     */
    private static final StickerManager instance = new StickerManager();

    /**
     * Orders stickers by ascending order number, counting a null item or a null order number as 0;
     * it sorts group lists and the recent list.
     */
    private static Comparator<JSONStickerOrder> orderSort;

    private static final Logger logger = LoggerFactory.getLogger(StickerManager.class);
    /**
     * The constant ACTION_GET_STICKER_GROUP_INFO.
     */
    private static final String ACTION_GET_STICKER_GROUP_INFO = ContextUtils.getString(R.string.action_get_sticker_group_info);
    /**
     * Action and parameter names come from string resources when the class is first loaded, so a
     * context must already be reachable through ContextUtils at that point.
     */
    private static final String ACTION_GET_STICKER_DOWNLOAD_GROUP = ContextUtils.getString(R.string.action_get_sticker_download_group);
    private static final String ACTION_GET_STICKER_ITEM = ContextUtils.getString(R.string.action_get_sticker_item);
    private static final String ACTION_GET_STICKER_ALL_GROUP = ContextUtils.getString(R.string.action_get_sticker_all_group);
    private static final String PARAMS_GROUP_KEY = ContextUtils.getString(R.string.params_group_key);
    private static final String PARAMS_STICKER_KEY = ContextUtils.getString(R.string.params_sticker_key);
    /**
     * Sticker data version bundled with the build; isStickerLowerVersion compares the stored
     * version against it. A resource that is not an integer makes class loading fail with
     * NumberFormatException.
     */
    public static final int BUILD_VERSION = Integer.parseInt(ContextUtils.getString(R.string.stickers_version));

    /**
     * The Base url.
     */
    private static final String BASE_URL = Config.ACTION_URL;
    /**
     * Cached sticker root folder, set on the first getFileStorageDirectory call and reused after
     * that.
     */
    private File directorySticker;
    /**
     * Running groups mapped to their items sorted by order number; at most one entry per group
     * key, which removeGroup enforces.
     */
    private Map<JSONStickerGroup, List<JSONStickerItem>> list = new HashMap<>();
    /**
     * Stickers of running groups, keyed by buildSticker of the sticker key; addStickers and
     * addInactiveStickers keep a key in only one of the two maps.
     */
    private Map<String, JSONStickerItem> activeStickers = new HashMap<>();
    /**
     * Stickers of groups outside their validity window, under the same key form as activeStickers.
     */
    private Map<String, JSONStickerItem> inactiveStickers = new HashMap<>();
    /**
     * Recently used stickers under the buildSticker key form; their order numbers start at 1 and
     * give the display order.
     */
    private Map<String, JSONStickerItem> recentStickers = new HashMap<>();

    static {
        // Fills the pre-built sticker set from an array resource; duplicate entries collapse into
        // one in the set.
        PRE_BUILT_STICKER = new HashSet<>();
        String tempList[] = ContextUtils.getContext().getResources().getStringArray(R.array.active_stickers);
        for (String temp : tempList) {
            PRE_BUILT_STICKER.add(temp);
        }

        orderSort = new Comparator<JSONStickerOrder>() {
            @Override
            public int compare(JSONStickerOrder lhs, JSONStickerOrder rhs) {
                // A null side compares as order 0, so for example an item with orderNo null sorts
                // before one with orderNo 1 and ties with one with orderNo 0.
                Integer leftOrder = (lhs != null && lhs.getOrderNo() != null) ? lhs.getOrderNo() : 0;

                Integer rightOrder = (rhs != null && rhs.getOrderNo() != null) ? rhs.getOrderNo() : 0;
                return leftOrder.compareTo(rightOrder);
            }
        };
    }

    /**
     * Gets stickerAPI instance.
     *
     * @return the instance
     */
    public static StickerManager getInstance() {
        return instance;
    }

    /**
     * Gets list of group sticker.
     *
     * @return the list
     */
    public Map<JSONStickerGroup, List<JSONStickerItem>> getList() {
        return list;
    }

    /**
     * Checks if it is empty.
     *
     * @return the boolean
     */
    public boolean isEmptyCache() {
        // True only when the group map exists and holds no running group; it does not look at the
        // recent or inactive maps.
        return this.list != null && list.isEmpty();
    }

    /**
     * Gets url.
     *
     * @param params the params
     * @return the url
     * @throws NullPointerException  the null pointer exception
     * @throws MalformedURLException the malformed url exception
     */
    private String getURL(String... params) throws NullPointerException, MalformedURLException {
        // A call with no arguments fails at once; arguments that are all null pass this check and
        // fail below instead.
        if (params == null || params.length <= 0) {
            throw new NullPointerException("No Parameter specified");
        }
        StringBuilder builder = new StringBuilder(BASE_URL);
        int index = 0;
        // Null parameters are skipped without adding a separator, so ("a", null, "b") gives
        // BASE_URL + "a&b". The first non-null value is appended straight onto BASE_URL with no
        // separator in front.
        for (String param : params) {
            if (param != null) {
                if (index > 0) {
                    builder.append("&");
                }
                builder.append(param);
                index++;
            }
        }

        String temp = builder.toString();
        // If nothing was appended, the result equals BASE_URL, which is rejected as a URL with no
        // action.
        if (temp.equalsIgnoreCase(BASE_URL)) {
            throw new MalformedURLException("No action specified");
        }
        return builder.toString();
    }

    /**
     * Gets key value parameter.
     *
     * @param key   the key
     * @param value the value
     * @return the param
     * @throws NullPointerException the null pointer
     */
    private String getParam(String key, String value) throws NullPointerException {
        // Both parts must be non-empty according to StringHelper.isNull; for example ("group",
        // "x") gives "group=x".
        if (StringHelper.isNull(key)) {
            throw new NullPointerException("No Param specified");
        }

        if (StringHelper.isNull(value)) {
            throw new NullPointerException("No Value specified for param : " + key);
        }

        return key + "=" + value;
    }

    /**
     * Gets group key parameter.
     *
     * @param groupKey the group key
     * @return the group key param
     */
    private String getGroupKeyParam(String groupKey) {
        return this.getParam(PARAMS_GROUP_KEY, groupKey);
    }

    /**
     * Gets key parameter.
     *
     * @param key the key
     * @return the key param
     */
    private String getStickerKeyParam(String key) {
        return this.getParam(PARAMS_STICKER_KEY, key);
    }

    /**
     * Gets json response.
     *
     * @param urlString the url string
     * @return the json response
     * @throws ClientProtocolException the client protocol exception
     * @throws IOException             the io exception
     * @throws NullPointerException    the null pointer exception
     */
    private JSONStickerParser getJSONResponse(String urlString) throws ClientProtocolException, IOException, NullPointerException {
        // Fetches the body synchronously, so callers must not run this on the main thread. The raw
        // body is logged before it is checked.
        String response = GetServerResponse.getInstance().getJSONResponse(urlString);
        StickerLogger.log(logger, "Response : " + response);
        // A null or empty body becomes NullPointerException; any other body goes to Jackson, which
        // throws on malformed JSON.
        if (StringHelper.isNull(response)) {
            throw new NullPointerException("No Response from Server");
        }

        return ObjectMapperUtils.getInstance().getObjectMapper().readValue(response, JSONStickerParser.class);
    }

    /**
     * Gets sticker response.
     *
     * @param response the response
     * @return the sticker response
     */
    private StickerResponse getStickerResponse(JSONStickerParser response) {
        // ServerResponseHandler processes a new StickerResponse against the parsed reply, and then
        // the image list, the single group and the group list are copied over from the reply.
        StickerResponse stickerResponse = (StickerResponse) ServerResponseHandler.getInstance().processBaseServerResponse(new StickerResponse(), response);
        stickerResponse.setImageList(response.getImageList());
        stickerResponse.setStickerGroup(response.getStickerGroup());
        stickerResponse.setStickerGroups(response.getStickerGroups());
        return stickerResponse;

    }

    /**
     * Gets group info.
     *
     * @param groupKey the group key
     * @return the group info
     * @throws NullPointerException    the null pointer exception
     * @throws ClientProtocolException the client protocol exception
     * @throws IOException             the io exception
     */
    public StickerResponse getGroupInfo(String groupKey) throws NullPointerException, ClientProtocolException, IOException {
        // Builds ACTION_URL + action + "&" + groupParam, fetches it and wraps the parsed reply. A
        // null parse result is reported as NullPointerException.
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }
        String param = this.getGroupKeyParam(groupKey);
        String url = this.getURL(ACTION_GET_STICKER_GROUP_INFO, param);
        JSONStickerParser response = this.getJSONResponse(url);
        if (response == null) {
            throw new NullPointerException("No response from server");
        }
        return this.getStickerResponse(response);
    }

    /**
     * Update sticker.
     *
     * @param groupKey the group key
     * @return the json sticker parser
     * @throws NullPointerException    the null pointer exception
     */
    public JSONStickerParser update(String groupKey) {
        // Only null is rejected here; an empty key gets through and fails later inside
        // readStickerGroup.
        if (groupKey == null) {
            throw new NullPointerException("No Group key specified");
        }
        // Download and network errors are logged and swallowed, so the group is still read from
        // whatever is already on disk.
        try {
            getInstance().downloadGroupIfFileNotExist(groupKey);
        } catch (Exception e) {
            logger.error("Exception in downloading file", e);
        }

        // Returns null when the group has no meta.json or the file cannot be read; on success the
        // group is also registered in memory.
        return getInstance().readStickerGroup(groupKey);
    }

    public void downloadGroupIfFileNotExist(String groupKey) throws NullPointerException, IOException {
        // A group folder holding any file counts as present, so nothing is downloaded in that
        // case, even when meta.json is missing.
        boolean isFileExist = isGroupDirectoryExist(groupKey);
        if (!isFileExist) {
            // Without a connection this returns without doing anything and without an error.
            if (NetworkManager.getInstance().isConnectingToInternet()) {
                // Order matters: the zip must be unpacked before readStickerGroup can find
                // meta.json, and the group info must reach the database through updateGroupDB
                // before readStickerGroup merges the database data into that file.
                getInstance().downloadGroup(groupKey);
                StickerResponse response = getInstance().getGroupInfo(groupKey);
                if (response != null && response.getStickerGroup() != null) {
                    StickerUtils.updateGroupDB(response.getStickerGroup());
                    getInstance().readStickerGroup(groupKey);
                }
            }
        }
    }

    /**
     * downloaded group of sticker.
     *
     * @param groupKey the group key
     * @throws NullPointerException    the null pointer exception
     * @throws ClientProtocolException the client protocol exception
     * @throws IOException             the io exception
     */
    public void downloadGroup(String groupKey) throws NullPointerException, IOException {
        // Builds the download URL from the group key and hands it to GetServerResponse, which
        // saves the zip under the group key inside the sticker folder.
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }
        String param = this.getGroupKeyParam(groupKey);
        String url = this.getURL(ACTION_GET_STICKER_DOWNLOAD_GROUP, param);
        GetServerResponse.getInstance().downloadZipFileFromServer(url, groupKey, DIR_STICKER);
    }

    /**
     * Gets sticker image path.
     *
     * @param groupKey   the group key
     * @param stickerKey the key
     * @return the sticker path
     * @throws NullPointerException  the null pointer exception
     * @throws MalformedURLException the malformed url exception
     */
    public File getStickerImagePath(String groupKey, String stickerKey) throws NullPointerException, MalformedURLException {
        if (StringHelper.isNull(stickerKey)) {
            throw new NullPointerException("No Sticker key specified");
        }

        File reference = null;

        Context context = ContextUtils.getContext();
        // Stored maps use the built key, so the raw sticker key is converted before the lookup.
        // Active stickers are checked first and inactive ones after.
        String key = this.buildSticker(stickerKey);
        JSONStickerItem item = activeStickers.get(key);

        if (item == null) {
            item = inactiveStickers.get(key);
        }

        if (item != null && item.getImage() != null) {
            // Without a group key, the group is taken from the item itself.
            if (groupKey == null) {
                groupKey = item.getGroupKey();
            }
            // Path is <files>/Stickers/<groupKey>/images/<image>.
            File groupDirectory = getFileStickerGroupDirectory(context, groupKey);
            File directory = new File(groupDirectory, IMAGE_FOLDER);
            reference = new File(directory, item.getImage());

            // A missing file is downloaded to that same path; the result is null when offline or
            // when the download gives no bitmap.
            if (!reference.exists()) {
                reference = this.downloadSingleSticker(groupKey, stickerKey, reference.getAbsolutePath());
            }
        }
        // Null when no stored item matches the key or the item has no image name.
        return reference;
    }

    public String getFirstStickerGroup() {
        String tempGroupKey = null;
        // HashMap iteration order is not defined, so "first" is whichever running group the map
        // yields first, not the lowest order number.
        if (!list.isEmpty()) {
            for (java.util.Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : list.entrySet()) {
                JSONStickerGroup group = entry.getKey();
                if (group != null) {
                    tempGroupKey = group.getGroupKey();
                    break;
                }
            }
        }
        return tempGroupKey;
    }

    public List<JSONStickerItem> getCurrentStickersByGroup(String groupKey) {
        List<JSONStickerItem> tempList;
        // The literal "Recent" selects the recent list, which is null rather than empty when
        // nothing has been used yet.
        if ("Recent".equals(groupKey)) {
            tempList = getRecentSticker();
        } else if (groupKey != null && !list.isEmpty()) {
            tempList = null;
            for (java.util.Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : list.entrySet()) {
                JSONStickerGroup group = entry.getKey();
                // Group keys match without regard to case. The list returned is the one held in
                // the map, so changing it changes the cached group.
                if (group != null && group.getGroupKey().equalsIgnoreCase(groupKey)) {
                    tempList = entry.getValue();
                    break;
                }
            }
            // An unknown key, a null key or an empty cache all give a new empty list.
            tempList = (tempList == null) ? new ArrayList<JSONStickerItem>() : tempList;
        } else {
            tempList = new ArrayList<>();
        }
        return tempList;
    }

    public String getStickerBitmapCacheKey(String key) {
        String temp = null;
        if (key != null) {
            // Adds the prefix only once, so "abc" and "CACHE_STICKER_abc" both give
            // "CACHE_STICKER_abc"; a null key gives null.
            temp = (key.startsWith(StickerManager.TAG_STICKER_CACHE)) ? key : StickerManager.TAG_STICKER_CACHE + key;
        }
        return temp;
    }

    /**
     * Download single sticker file
     *
     * @param groupKey   the group key
     * @param stickerKey the key
     * @return the sticker path
     * @throws NullPointerException  the null pointer exception
     * @throws MalformedURLException the malformed url exception
     */
    private File downloadSingleSticker(String groupKey, String stickerKey, String path) throws NullPointerException, MalformedURLException {
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }

        if (StringHelper.isNull(stickerKey)) {
            throw new NullPointerException("No Sticker key specified");
        }

        String groupParam = this.getParam(PARAMS_GROUP_KEY, groupKey);
        String stickerParam = this.getParam(PARAMS_STICKER_KEY, stickerKey);
        // Builds ACTION_URL + item action + "&group=..." + "&sticker=...", with the parameter
        // names taken from resources.
        String url = this.getURL(ACTION_GET_STICKER_ITEM, groupParam, stickerParam);

        if (NetworkManager.getInstance().isConnectingToInternet()) {
            // DownloadUtils.download receives the target path and the URL and returns the decoded
            // image. Only the file is needed here, so the bitmap is recycled at once to free its
            // memory.
            Bitmap bitmap = DownloadUtils.download(path, url);
            if (bitmap != null) {
                bitmap.recycle();
                return new File(path);
            }
        }


        // Null means either no connection or no bitmap came back.
        return null;
    }

    /**
     * Gets Stickers image.
     *
     * @param groupKey   the group key
     * @param stickerKey the key
     * @throws NullPointerException  the null pointer exception
     * @throws MalformedURLException the malformed url exception
     */
    public void getStickerItem(String groupKey, String stickerKey) throws NullPointerException, MalformedURLException {
        // Both keys must be non-empty; the URL and group folder are built but nothing is fetched
        // or returned.
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }

        if (StringHelper.isNull(stickerKey)) {
            throw new NullPointerException("No Sticker key specified");
        }

        String groupParam = this.getParam(PARAMS_GROUP_KEY, groupKey);
        String stickerParam = this.getParam(PARAMS_STICKER_KEY, stickerKey);
        String url = this.getURL(ACTION_GET_STICKER_ITEM, groupParam, stickerParam);

        Context context = ContextUtils.getContext();
        File groupDirectory = this.getFileStickerGroupDirectory(context, groupKey);

    }

    /**
     * Gets all group.
     *
     * @return the all group
     * @throws NullPointerException    the null pointer exception
     * @throws ClientProtocolException the client protocol exception
     * @throws IOException             the io exception
     */
    public StickerResponse getAllGroup() throws NullPointerException, ClientProtocolException, IOException {
        // The only request without parameters, so the URL is BASE_URL followed directly by the
        // action string.
        String url = this.getURL(ACTION_GET_STICKER_ALL_GROUP);
        JSONStickerParser response = this.getJSONResponse(url);
        if (response == null) {
            throw new NullPointerException("No response from server");
        }
        return this.getStickerResponse(response);
    }

    /**
     * Read sticker group.
     *
     * @param groupKey the group key
     * @throws NullPointerException the null pointer exception
     */
    public JSONStickerParser readStickerGroup(String groupKey) throws NullPointerException {
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }

        JSONStickerParser response = null;

        Context context = ContextUtils.getContext();
        // Reads <files>/Stickers/<groupKey>/meta.json; when the file is absent this returns null
        // without touching memory.
        File groupDirectory = this.getFileStickerGroupDirectory(context, groupKey);
        File tag = new File(groupDirectory, META_TAG);
        if (tag.exists()) {
            try {
                response = ObjectMapperUtils.getInstance().getObjectMapper().readValue(tag, JSONStickerParser.class);

                // merge group info from database into the meta file
                GroupStickers dbGroup = GroupStickerRepository.getInstance().getGroupByGroupKey(groupKey);
                // The database copy of the group is merged into the parsed group through
                // StickerUtils.updateGroupFromDB, and the merged result is written back to
                // meta.json so that later cache loads see it.
                if (dbGroup != null) {
                    JSONStickerGroup tempGroup = response.getStickerGroup();
                    if (tempGroup != null) {
                        tempGroup = StickerUtils.updateGroupFromDB(tempGroup, dbGroup);
                        response.setStickerGroup(tempGroup);
                        ObjectMapperUtils.getInstance().getObjectMapper().writeValue(tag, response);

                    }
                }
                // Registering puts the group in the running map or the inactive map, depending on
                // its validity dates at this moment.
                if (response != null) {
                    addGroupSticker(response.getStickerGroup(), response.getImageList());
                }
            } catch (Exception ex) {
                logger.error("Exception ", ex);
                response = null;
            }
        }

        return response;
    }

    private List<JSONStickerItem> getRecentSticker() {
        // Collects the recent map values into a new list sorted by order number; the result is
        // null, not empty, when there are no recent stickers.
        List<JSONStickerItem> list = null;
        if (!recentStickers.isEmpty()) {
            for (Map.Entry<String, JSONStickerItem> entry : recentStickers.entrySet()) {
                if (list == null) {
                    list = new ArrayList<>();
                }
                list.add(entry.getValue());
            }
            java.util.Collections.sort(list, orderSort);
        }
        return list;
    }

    public void addRecentUsed(JSONStickerItem item) {
        if (item != null && item.getStickerKey() != null) {
            String key = this.buildSticker(item.getStickerKey());
            // Removing the item's old entry first lets a sticker used again move to the front
            // instead of appearing twice.
            if (!recentStickers.isEmpty()) {
                recentStickers.remove(key);
            }
            List<JSONStickerItem> tempList = this.getRecentSticker();
            int count = 0;
            tempList = (tempList == null) ? new ArrayList<JSONStickerItem>() : tempList;
            // The new item goes to index 0 ahead of the older ones, which were sorted by order.
            // For example with A(1), B(2), using B gives [B, A], renumbered below as B=1, A=2.
            tempList.add(0, item);
            // Stickers of inactive groups are not recorded; apart from the removal above, nothing
            // changes for them.
            if (inactiveStickers.get(key) == null) {
                List<JSONStickerItem> slist = new ArrayList<>();
                for (JSONStickerItem temp : tempList) {
                    // Keeps at most EmoticonHelper.getMaxSticker entries, numbering them 1, 2, …
                    // as kept, so the oldest entries beyond the limit are dropped.
                    if (temp != null && count < EmoticonHelper.getMaxSticker()) {
                        count++;
                        temp.setOrderNo(count);
                        slist.add(temp);
                    }
                }
                JSONStickerParser response = new JSONStickerParser();
                response.setImageList(slist);
                File file = getRecentFile();
                if (file != null) {
                    try {
                        // The trimmed list is written to recent.json before the in-memory map is
                        // rebuilt; if the write throws, the rebuild is skipped and the map keeps
                        // the older item's removal only.
                        ObjectMapperUtils.getInstance().getObjectMapper().writeValue(file, response);
                        this.repopulateRecentSticker(slist);
                    } catch (Exception e) {
                        logger.error("Exception", e);
                    }
                }
            }


        }
    }

    private File getRecentFile() {
        Context context = ContextUtils.getContext();
        File directory = getFileStorageDirectory(context);
        // Returns the recent.json file inside the sticker root folder.
        return (!directory.exists() && directory.isDirectory()) ? null : new File(directory, RECENT_TAG);
    }

    private void repopulateRecentSticker(List<JSONStickerItem> stickers) {
        // Rebuilds the recent map from scratch, renumbering the items 1..n in list order and
        // leaving out any sticker currently in inactiveStickers.
        this.recentStickers.clear();
        if (stickers != null) {
            int count = 1;
            recentStickers.clear();
            for (JSONStickerItem item : stickers) {
                item.setOrderNo(count++);
                String key = this.buildSticker(item.getStickerKey());
                if (inactiveStickers.get(key) == null) {
                    this.recentStickers.put(key, item);
                }
            }
        }
    }

    private void readRecentUsed(File directory) {
        try {
            File file = new File(directory, RECENT_TAG);
            // A missing file leaves the recent map untouched; read or parse errors are logged and
            // ignored.
            if (file != null && file.exists()) {
                JSONStickerParser response = ObjectMapperUtils.getInstance().getObjectMapper().readValue(file, JSONStickerParser.class);
                if (response != null) {
                    this.repopulateRecentSticker(response.getImageList());
                }
            }
        } catch (Exception ex) {
            logger.error("Exception ", ex);
        }
    }

    /**
     * Initiate stickers in memory from cache in device
     */
    public void initiateStickerFromCache() {
        Context context = ContextUtils.getContext();
        File directory = getFileStorageDirectory(context);
        // With no sticker folder yet, the in-memory maps are left as they are.
        if (!directory.exists() || !directory.isDirectory()) {
            return;
        }
        // Recent stickers are filtered against inactiveStickers as it stands before the groups
        // below are reloaded.
        readRecentUsed(directory);
        File[] stickerDirectory = directory.listFiles();
        Map<JSONStickerGroup, List<JSONStickerItem>> tempList = null;
        // Each subfolder with a readable meta.json that has a group contributes one entry; a
        // failure in one folder is logged and only that folder is skipped. Plain files such as
        // recent.json are passed over by the directory check.
        for (File groupDirectory : stickerDirectory) {
            try {
                if (groupDirectory != null && groupDirectory.exists() && groupDirectory.isDirectory()) {
                    File tag = new File(groupDirectory, META_TAG);
                    if (tag.exists()) {
                        JSONStickerParser response = ObjectMapperUtils.getInstance().getObjectMapper().readValue(tag, JSONStickerParser.class);
                        if (response != null && response.getStickerGroup() != null) {
                            tempList = (tempList == null) ? new HashMap<JSONStickerGroup, List<JSONStickerItem>>() : tempList;
                            tempList.put(response.getStickerGroup(), response.getImageList());
                        }
                    }
                }

            } catch (Exception ex) {
                logger.error("Exception ", ex);
            }
        }
        // The maps are cleared only after every file has been read, then refilled through
        // addGroupSticker, so running and inactive groups are sorted again by their current dates.
        list.clear();
        activeStickers.clear();
        inactiveStickers.clear();
        if (tempList != null && !tempList.isEmpty()) {
            for (java.util.Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry : tempList.entrySet()) {
                addGroupSticker(entry.getKey(), entry.getValue());
            }

        }

    }

    /**
     * Check if sticker group exist.
     *
     * @param groupKey the group key
     * @return the boolean
     * @throws NullPointerException the null pointer exception
     */
    public boolean isStickerGroupExist(String groupKey) {
        // Unlike isGroupDirectoryExist, this requires meta.json itself rather than any file in the
        // group folder.
        if (StringHelper.isNull(groupKey)) {
            throw new NullPointerException("No Group key specified");
        }


        Context context = ContextUtils.getContext();
        File groupDirectory = this.getFileStickerGroupDirectory(context, groupKey);
        File tag = new File(groupDirectory, META_TAG);
        return tag.exists();
    }

    /**
     * Gets file storage directory.
     *
     * @param context the context
     * @return the file storage directory
     */
    private File getFileStorageDirectory(Context context) {
        // The context passed on the first call decides the path; later contexts are ignored.
        if (directorySticker == null) {
            directorySticker = new File(context.getFilesDir(), DIR_STICKER);
        }
        return directorySticker;
    }

    /**
     * Gets file group storage directory.
     *
     * @param context  the context
     * @param groupKey the group key
     * @return the file group storage directory
     */
    private File getFileStickerGroupDirectory(Context context, String groupKey) {
        File dir = getFileStorageDirectory(context);
        // Returns the group's folder path without creating it.
        return new File(dir, groupKey);
    }

    /**
     * Checks if group directory exist.
     *
     * @param groupKey the group key
     * @return true if group directory exist
     */
    public boolean isGroupDirectoryExist(String groupKey) {
        Context context = ContextUtils.getContext();
        File directory = this.getFileStickerGroupDirectory(context, groupKey);
        // True only when the folder exists, is a directory and holds at least one entry.
        if (directory != null && directory.exists() && directory.isDirectory()) {
            File[] files = directory.listFiles();
            if (files.length > 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Checks if server is more update.
     *
     * @param group       the group
     * @param serverGroup the server group
     * @return true if server is more update
     * @throws NullPointerException the null pointer exception
     */
    public boolean isServerMoreUpdate(JSONStickerGroup group, JSONStickerGroup serverGroup) throws NullPointerException {
        // Both groups are required; a null argument throws instead of returning false.
        if (group == null) {
            throw new NullPointerException("No Cache Group specified");
        }

        if (serverGroup == null) {
            throw new NullPointerException("No Server Group specified");
        }

        // False when the server date is missing. True when only the cached date is missing, or
        // when the cached date is strictly before the server date; equal dates give false.
        if (serverGroup == null || serverGroup.getUpdatedAt() == null) {
            return false;
        } else {
            if (group.getUpdatedAt() == null) {
                return true;
            } else {
                if (group.getUpdatedAt().before(serverGroup.getUpdatedAt())) {
                    return true;
                } else {
                    return false;
                }
            }
        }

    }

    /**
     * Check if specified group is active.
     *
     * @param group the group
     * @return true if group is active
     */
    public boolean isRunning(JSONStickerGroup group) {
        if (group == null) {
            throw new NullPointerException("No Group specified");
        }
        boolean present = true;

        // Uses the current UTC time, with strict bounds on both ends: a group whose validFrom
        // equals the current instant is not running yet.
        Date currentDate = CalendarUtils.GetUTCdatetimeAsDate();
        // A null bound is open, so a group with neither date is always running; a group with only
        // validUntil in the past is not.
        present = (group.getValidUntil() != null && currentDate.before(group.getValidUntil())) || group.getValidUntil() == null;
        present = present && ((group.getValidFrom() != null && currentDate.after(group.getValidFrom())) || group.getValidFrom() == null);

        return present;
    }

    /**
     * Add sticker group.
     *
     * @param group      the group
     * @param stickerKey Item List
     */
    public void addGroupSticker(JSONStickerGroup group, List<JSONStickerItem> stickerKey) {
        // A group with a null item list is ignored entirely, so it is not removed or reclassified.
        if (group == null || stickerKey == null) {
            return;
        }
        // An older entry with the same group key is dropped first, so reloading a group replaces
        // it instead of adding a second entry.
        this.removeGroup(group);
        if (isRunning(group)) {
            // Sorts the caller's list in place by order number, and that same list object is
            // stored in the map.
            java.util.Collections.sort(stickerKey, StickerManager.orderSort);
            list.put(group, stickerKey);
            this.addStickers(stickerKey);
        } else {
            // A group outside its validity window is left out of the group map, and its stickers
            // move from active to inactive.
            this.addInactiveStickers(stickerKey);
        }

    }


    /**
     * Remove specified group.
     *
     * @param group
     */
    private void removeGroup(JSONStickerGroup group) {
        if (group == null) {
            return;
        }
        // Nothing to remove when the map is empty or the group has no key.
        if (list.isEmpty() || group.getGroupKey() == null) {
            return;
        }
        Iterator<Map.Entry<JSONStickerGroup, List<JSONStickerItem>>> iterator = list.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<JSONStickerGroup, List<JSONStickerItem>> entry = iterator.next();
            // Entries whose group or group key is null can never match, so they are skipped.
            if (entry == null || entry.getKey() == null || entry.getKey().getGroupKey() == null) {
                continue;
            }
            // Keys compare without regard to case; only the first match is removed, which is
            // enough because addGroupSticker keeps one entry per key.
            if (entry.getKey().getGroupKey().equalsIgnoreCase(group.getGroupKey())) {
                iterator.remove();
                break;
            }
        }
    }

    /**
     * CHeck is message is sticker.
     *
     * @param message the message
     * @return true if sticker
     */
    public boolean isStickers(String message) {
        // A sticker message has the parser tag at both ends and something between them; a message
        // made of the tag alone, or of two tags back to back, is not a sticker.
        return (message != null &&
                message.startsWith(TAG_STIKERS_PARSER) &&
                message.endsWith(TAG_STIKERS_PARSER) &&
                message.length() > (2 * TAG_STIKERS_PARSER.length()));
    }

    /**
     * Build string to identify as Sticker
     *
     * @param message
     * @return String sticker
     */
    public String buildSticker(String message) {
        if (message == null) {
            return null;
        }
        // Text that is already a tagged sticker message is returned unchanged, which makes calling
        // this twice harmless.
        if (this.isStickers(message)) {
            return message;
        }
        // Wraps a bare key in colons, for example "smile" becomes ":smile:", before
        // CustomMessageConverter builds the sticker message from it.
        if (!message.startsWith(":")) {
            message = ":" + message;
        }
        if (!message.endsWith(":")) {
            message = message + ":";
        }
        return CustomMessageConverter.getInstance().buildStickers(message);
    }

    /**
     * Get current specified active sticker
     *
     * @param key
     * @return {@link JSONStickerItem}
     */
    public JSONStickerItem getCurrentActiveSticker(String key) {
        // The key must be in buildSticker form; null is returned both for an unknown key and for
        // an empty map.
        return (activeStickers != null && !activeStickers.isEmpty()) ? activeStickers.get(key) : null;
    }

    /**
     * Add sticker
     *
     * @param list
     */
    private void addStickers(List<JSONStickerItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (JSONStickerItem item : list) {
            // Items without a sticker key are skipped. Adding a sticker as active drops it from
            // the inactive map.
            if (item != null && item.getStickerKey() != null) {
                String key = this.buildSticker(item.getStickerKey());
                activeStickers.put(key, item);
                inactiveStickers.remove(key);
            }
        }
    }

    private void addInactiveStickers(List<JSONStickerItem> list) {
        if (list == null || list.isEmpty()) {
            return;
        }
        for (JSONStickerItem item : list) {
            // The mirror of addStickers: marking a sticker as inactive drops it from the active
            // map.
            if (item != null && item.getStickerKey() != null) {
                String key = this.buildSticker(item.getStickerKey());
                inactiveStickers.put(key, item);
                activeStickers.remove(key);
            }
        }
    }

    /**
     * Remove sticker
     *
     * @param list
     */
    private void removeStickers(List<JSONStickerItem> list) {
        // Removes only from activeStickers and leaves inactiveStickers unchanged.
        if (list == null || activeStickers.isEmpty() || list.isEmpty()) {
            return;
        }
        for (JSONStickerItem item : list) {
            if (item != null && item.getStickerKey() != null) {
                activeStickers.remove(this.buildSticker(item.getStickerKey()));
            }
        }
    }

    /**
     * Retrieve pending stickers from database in background
     */
    public void reinitiatePendingStickerFromDatabase() {
        // Hands the task to BackgroundUtils so that the database work runs off the calling thread.
        StickerTask.RetrievePendingStickerAction task = new StickerTask.RetrievePendingStickerAction();
        BackgroundUtils.getInstance().execute(task);
    }

    /**
     * Check if sticker is in inactive state in memory.
     *
     * @param key
     * @return true if sticker is inactive
     */
    public boolean isInActiveSticker(String key) {
        // True only for a non-null key in buildSticker form that has an entry in the inactive map.
        return key != null && inactiveStickers != null && !inactiveStickers.isEmpty() && inactiveStickers.get(key) != null;
    }

    public void init() {
        // Schedules StickerPreBuiltIn in the background only when the stored version is behind the
        // build; for example stored 2 and bundled 3 runs it, while equal versions do nothing.
        if (this.isStickerLowerVersion()) {
            StickerPreBuiltIn task = new StickerPreBuiltIn();
            BackgroundUtils.getInstance().execute(task);
        }
    }

    private boolean isStickerLowerVersion() {
        // Compares the version saved in preferences against BUILD_VERSION from resources.
        int version = PreferenceManager.getInstance().getStickersVersion();
        return (version < BUILD_VERSION);
    }

}
