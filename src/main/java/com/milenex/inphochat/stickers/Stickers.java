/*
 * Keeps an in-memory sticker catalogue: checkStickersFromDB loads groups and items from the
 * repositories into a map from group name to EmoticonParent entries, but only after the sticker
 * image directory's entries match the stored group names. Recent stickers are rebuilt from the
 * repository on each request rather than cached. deleteStickers wipes the image directory on a
 * background thread, and isStickers recognises messages wrapped in the sticker tag.
 */
package com.milenex.inphochat.stickers;

import android.annotation.SuppressLint;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.data.StickerGroupRepository;
import com.milenex.inphochat.data.StickerItemRepository;
import com.milenex.inphochat.data.StickerRecentUserRepository;
import com.milenex.inphochat.emoticon.EmoticonParent;
import com.milenex.inphochat.modeldata.StickerGroup;
import com.milenex.inphochat.modeldata.StickerItem;
import com.milenex.inphochat.modeldata.StickerRecentUse;
import com.milenex.inphochat.utils.FilesUtils;

import java.io.File;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

@SuppressLint("DefaultLocale")
public class Stickers {

	private static Stickers instance;
	private static final Logger logger = LoggerFactory.getLogger(Stickers.class);
	private static final String STICKERS_TAG = "Stickers";
	private static final int StickersSize = 100;
	public static final String TAG_STIKERS_PARSER = "||^|RHM-STCKR|^||";
	/**
	 * The same tag text with each regex metacharacter escaped, for String methods that take a
	 * regular expression.
	 */
	public static final String TAG_STIKERS_PARSER_KEY = "\\|\\|\\^\\|RHM-STCKR\\|\\^\\|\\|";

	/**
	 * Cleared and refilled by every getStickersRecent call, so a list returned earlier changes
	 * when the method runs again.
	 */
	private final List<EmoticonParent> recentSticker = new ArrayList<EmoticonParent>();
	private List<StickerGroup> stickersGroup = new ArrayList<StickerGroup>();
	/**
	 * Keyed by the group name exactly as stored, not the normalised form used when checking the
	 * directory.
	 */
	private HashMap<String, List<EmoticonParent>> stickerList = new HashMap<String, List<EmoticonParent>>();

	//Constructor
	public Stickers() {
	}

	//Instance for stickers.
	public static Stickers getInstance() {
		if (instance == null)
			instance = new Stickers();
		return instance;
	}

	public boolean checkStickerExist() {
		String directory = FilesUtils.getPathStickersImage();
		File mDirectory = new File(directory);
		// Returns false until checkStickersFromDB has filled both caches, even if the directory
		// exists.
		return mDirectory.exists() && stickersGroup.size() > 0 && stickerList.size() > 0;
	}

	//get stickers from type
	public List<EmoticonParent> getEmoticonFromType(String type) {
		// "Recent" matches in any letter case and rebuilds that list; an unknown group name yields
		// a new empty list rather than null.
		return type.equalsIgnoreCase(TYPE_RECENT) ? getStickersRecent()
				: stickerList.containsKey(type) ? stickerList.get(type) : new ArrayList<EmoticonParent>();
	}

	public static final String TYPE_RECENT = "Recent";

	public List<EmoticonParent> getStickersRecent() {
		List<StickerRecentUse> list = StickerRecentUserRepository.getInstance().getListStickers();
		recentSticker.clear();
		if (list == null) {
			return new ArrayList<EmoticonParent>();
		} else {
			for (StickerRecentUse aRecent : list) {
				StickerItem item = StickerItemRepository.getInstance().getStickerByStickerID(
						aRecent.getStickerItem().getStickerItemID());
				// Recent entries whose item or group is no longer in the repositories are skipped.
				if (item != null) {
					EmoticonParent emoData = new EmoticonParent(item.getStickerItemKey(), "",
							"", "", 0, EmoticonParent.TYPE_STICKER);
					StickerGroup group = StickerGroupRepository.getInstance().getStickerGroupByID(
							item.getStickerGroup().getStickerGroupID());
					if (group != null) {
						// The path is the group path, then the item name, then .png: group path
						// "/s/cats/" and item "wave" give "/s/cats/wave.png", so the group path
						// must carry its own trailing separator.
						emoData.setEmoImagePath(MessageFormat.format("{0}{1}.png",
								group.getStickerGroupPath(), item.getStickerItemName()));
						recentSticker.add(emoData);
					}
				}
			}
			return recentSticker;
		}
	}

	@SuppressLint("DefaultLocale")
	private boolean compareStickersWithAsset(List<StickerGroup> listGroup) {
		if (listGroup == null) {
			return false;
		}
		HashSet<String> groupNames = new HashSet<String>();
		for (StickerGroup aGroup : listGroup) {
			// Names lose their spaces and are lowercased, so group "Cute Cats" matches a directory
			// entry named "cutecats".
			String name = aGroup.getStickerGroupName().replace(" ", "").toLowerCase();
			groupNames.add(name);
		}
		String directory = FilesUtils.getPathStickersImage();
		File myDir = new File(directory);
		if (myDir.exists() && myDir.isDirectory()) {
			File[] files = myDir.listFiles();
			if (files != null) {
				for (File aFile : files) {
					if (aFile != null) {
						String aFileName = aFile.getName();
						// Zip entries are ignored; any other entry without a matching group fails
						// the check, while a missing directory passes it.
						if (!aFileName.contains(".zip")) {
							if (!groupNames.contains(aFileName)) {
								return false;
							}
						}
					}
				}
			}
		}
		return true;
	}

	/**
	 * Check stickers
	 */
	public boolean checkStickersFromDB(boolean isForced) {
		List<StickerGroup> listGroup = StickerGroupRepository.getInstance().getAll();
		boolean isCompared = compareStickersWithAsset(listGroup);
		// A forced call never loads the caches and returns false; otherwise both lists must be
		// non-empty before the old caches are replaced.
		if (!isForced && isCompared) {
			List<StickerItem> listItem = StickerItemRepository.getInstance().getAll();
			if (listGroup != null && listItem != null && listGroup.size() != 0
					&& listItem.size() != 0) {
				stickersGroup = listGroup;
				stickerList.clear();
				for (StickerGroup aStickerGroup : listGroup) {
					if (aStickerGroup != null) {
						List<StickerItem> listItemGroup = StickerItemRepository.getInstance()
								.getStickerListByGroupID(aStickerGroup.getStickerGroupID());
						if (listItemGroup != null) {
							List<EmoticonParent> tempList = new ArrayList<EmoticonParent>();
							for (StickerItem item : listItemGroup) {
								EmoticonParent emoData = new EmoticonParent(
										item.getStickerItemKey(), "", "", "", 0,
										EmoticonParent.TYPE_STICKER);
								emoData.setEmoImagePath(MessageFormat.format("{0}{1}.png",
										aStickerGroup.getStickerGroupPath(),
										item.getStickerItemName()));
								tempList.add(emoData);
							}
							// A group whose item lookup returns null gets no map entry.
							stickerList.put(aStickerGroup.getStickerGroupName(), tempList);
						}
					}
				}
				return true;
			}
		}
		return false;
	}

	public void deleteStickers() {
		// Deletion runs on its own thread, so the method returns before the files are gone, and
		// the in-memory caches are left as they are.
		new Thread(new Runnable() {
			@Override
			public void run() {
				String filepath = FilesUtils.getPathStickersImage();
				File file = new File(filepath);
				if (file.exists()) {
					deleteRecursive(file);
				}
			}
		}).start();
	}

	private static void deleteRecursive(File file) {
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				// Children go first because File.delete cannot remove a directory that still has
				// entries; listFiles returns null for a plain file, which ends the recursion.
				deleteRecursive(child);
			}
		}
		file.delete();
	}

	public HashMap<String, List<EmoticonParent>> getStickerList() {
		return stickerList;
	}

	public void setStickerList(HashMap<String, List<EmoticonParent>> stickerList) {
		this.stickerList = stickerList;
	}

	public List<StickerGroup> getStickerGroup() {
		return stickersGroup;
	}

	public void setStickerGroup(List<StickerGroup> stickerGroup) {
		stickersGroup = stickerGroup;
	}

	/*
	 * Is Stickers
	 */
	public boolean isStickers(String message) {
		// The tag must open and close the message, and the length test requires at least one
		// character between the two copies, so a message made of just two tags is rejected.
		return message != null && message.startsWith(TAG_STIKERS_PARSER)
				&& message.endsWith(TAG_STIKERS_PARSER)
				&& message.length() > TAG_STIKERS_PARSER.length() * 2;
	}
}
