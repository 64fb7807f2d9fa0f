/*
 * Writes a list of find-friend results to a fixed file in the app cache directory on its own
 * thread, then starts SyncService. A null list deletes the file instead. If saving fails, the
 * error is logged and the file deleted.
 */
package com.milenex.sync.contact.task;

import android.content.Context;
import android.content.Intent;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.services.SyncService;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.sync.contact.model.FindFriendResult;

import java.io.File;
import java.util.List;

/**
 * A Cache for Find Friend List
 * 
 */
public class ContactCacheWriteTask extends Thread {

	private final static Logger logger = LoggerFactory.getLogger(ContactCacheWriteTask.class);
	private final String TAG_CACHE_FIND_FRIEND = "data_find_friend.txt";
	private  List<FindFriendResult> findFriendResults;
	private  Context context;

	public ContactCacheWriteTask(Context context, List<FindFriendResult> findFriendResults) {
		this.context = context;
		this.findFriendResults = findFriendResults;
	}
	
	
	@Override
	public void run() {
		
		// The context must be non-null here, since getDirectory calls getCacheDir on it before the
		// later null check.
		File fileCacheContact = getContactCacheFile(context);
		if(findFriendResults == null) {
			FilesUtils.deleteFile(fileCacheContact);
		} else {
			
			try {

				FilesUtils.saveCacheObject(fileCacheContact, findFriendResults);

				// SyncService is started only after a successful save.
				if(context != null) {
					Intent intent = new Intent(context, SyncService.class);
					context.startService(intent);	
				}				

			} catch (Exception e) {
				logger.error("Exception in saving contact cache ", e);
				FilesUtils.deleteFile(fileCacheContact);	
			}
			
		}
	}

	private File getContactCacheFile(Context context) {
		return getDirectory(context, TAG_CACHE_FIND_FRIEND);
	}

	private File getDirectory(Context context, String filename) {
		File cDir = context.getCacheDir();
		// Every instance targets the same path, so a later write replaces an earlier cache.
		return new File(cDir.getPath() + "/" + filename);
	}
}
