/*
 * Keeps one text entry per chat JID in a cache file whose name comes from the TAG_CACHE pattern.
 * writeCache wraps the file and text in a WriteCache and hands it to BackgroundUtils, while
 * readCache loads the file on the calling thread. It returns the stored object only when it is a
 * String. Both paths log exceptions and swallow them.
 */
package com.milenex.inphochat.cache.chat;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.BackgroundUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;

import java.io.File;
import java.io.IOException;

public class CurrentChatCache {
	private static final Logger logger = LoggerFactory.getLogger(CurrentChatCache.class);
	private static final CurrentChatCache instance = new CurrentChatCache();

	public final String TAG_CACHE = "data_last_chat_%s.txt";

	private CurrentChatCache() {
	}

	public static CurrentChatCache getInstance() {
		return instance;
	}

	public void writeCache(String jid, String text) {
		try {
			WriteCache writeCache = new WriteCache(getFileCache(jid), text);
			// Errors while resolving the file or submitting the task are only logged, so the
			// caller gets no sign that the save did not happen.
			BackgroundUtils.getInstance().execute(writeCache);
		} catch (Exception e) {
			logger.error("Exception in write", e);
		}
	}

	public String readCache(String jid) {
		try {
			Object result = FilesUtils.readCacheObject(getFileCache(jid), ContextUtils.getContext());
			// A stored object of any other type falls through to the null return, as does any read
			// error.
			if (result instanceof String)
				return (String) result;
		} catch (Exception e) {
			logger.error("Exception in read", e);
		}
		return null;
	}

	private File getFileCache(String jid) {
		String filename = String.format(TAG_CACHE, jid);
		return FilesUtils.getCacheFile(ContextUtils.getContext(), filename);
	}

	/**
	 * Carries the target file and text to the executor; its run method does the save, and an
	 * IOException is logged, not rethrown.
	 */
	private static final class WriteCache extends Thread {
		private final File file;
		private final String text;

		public WriteCache(File file, String text) {
			this.file = file;
			this.text = text;
		}

		@Override
		public void run() {
			try {
				FilesUtils.saveCacheObject(file, text);
			} catch (IOException e) {
			    logger.error("Exception ",e);
			}
		}
	}
}
