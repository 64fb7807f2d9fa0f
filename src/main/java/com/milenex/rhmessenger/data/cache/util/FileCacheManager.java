/*
 * Saves the chat-thread list to a file in the app cache directory with Java serialization and
 * reads it back. A save copies the list, converts each ChatThreadData to a ChatThreadCache on a
 * new thread, then writes it through FilesUtils. A read posts to the UI thread, which starts an
 * AsyncTask that deserializes the file, rebuilds ChatThreadData objects and passes them to
 * RHMDataChat. Exceptions in either direction are logged and swallowed, so a missing or unreadable
 * file simply leaves the list unset.
 */
package com.milenex.rhmessenger.data.cache.util;

import android.app.Activity;
import android.content.Context;
import android.os.AsyncTask;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.rhmessenger.data.cache.ChatThreadCache;
import com.milenex.rhmessenger.data.cache.ContactCache;
import com.milenex.rhmessenger.data.management.RHMDataChat;
import com.milenex.rhmessenger.model.ChatThreadData;
import com.milenex.rhmessenger.model.ContactData;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.StreamCorruptedException;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class FileCacheManager {
	
	private static final Logger logger = LoggerFactory.getLogger(FileCacheManager.class);
	
	private static File getCacheFile (Context context, String tag) {
		File cDir = context.getCacheDir();
		// The tag is used directly as the file name inside the cache directory.
		return new File(cDir.getPath() + "/" + tag);
    }
	
	private static long getFileSize (File file){
		if(!file.exists()){
			return 0l;
		}
		// Integer division gives whole KiB, so a 2047-byte file reports 1; a missing file reports
		// 0.
		return file.length() / 1024;
	}
    
	private static File getChatThreadCacheFile(Context context){
		return getCacheFile(context, FileCacheUtils.getChatThreadFile());
	}
	
    /**
     * Read all mandatory cache file.
     */
    public static void readAllMandatoryCache(final Activity activity) {
    	// Reads only the chat-thread cache.
    	readCacheChatThread(activity);
    }
	
	/**
     * Save cache object for chat thread
     */
    public static void saveCacheChatThread(final Context context, final List<ChatThreadData> list){
    	if(list!=null){
			// The constructor copies list membership before the thread starts, so later adds or
			// removes do not affect the save, while item fields are read when the thread runs;
			// each call starts its own thread.
			SaveCacheThread saveThread = new SaveCacheThread(getChatThreadCacheFile(context), list);
			saveThread.start();
    	}
    }
    
    public static void saveCacheContact(final Context context, final List<ContactData> list){
    	
    }
    
    
    /**
     * Read chat thread cache file.
     */
    public static void readCacheChatThread(final Activity activity){
    	if(activity!=null){
    		// The AsyncTask is created and executed on the main thread, as that class expects.
    		activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// The base context is held weakly by the task.
					ReadCacheChatThread readChatThread = new ReadCacheChatThread(activity.getBaseContext(), getChatThreadCacheFile(activity.getBaseContext()));
					AsynctaskUtils.executeAsyncTaskParallel(readChatThread);
				}
			});
    	}
    }
	
    /**
     * Read cache object from file.
     * 
     * @param file
     * @param currentContext
     * @return
     * @throws StreamCorruptedException
     * @throws IOException
     * @throws ClassNotFoundException
     */
    @SuppressWarnings("resource")
	private static Object readCacheObject(File file, Context currentContext) throws StreamCorruptedException, IOException, ClassNotFoundException{
		// Every exception is caught here, so the caller gets null for a null file, a missing file
		// or a failed read, and the declared checked exceptions never escape.
		try {
    		Object object = null;
        	if(file!=null && file.exists()){
        		FileInputStream fin = new FileInputStream(file);
        		try {
            		ObjectInputStream ois = new ObjectInputStream(fin);
        			object = ois.readObject();
        			ois.close();
        		} finally {
        			// Closes the file stream even when building the ObjectInputStream or reading
        			// the object fails.
        			fin.close();
        		}
        	}
            return object;
		} catch (Exception e) {
			logger.error("Exception in reading cache", e);
		}
		return null;
	}
	
	private static abstract class SaveCache extends Thread{
		
		private File file;
		private Object object;
		
		public SaveCache (File file, Object object){
			this.file = file;
			this.object = object;
		}
		
		public void setObject (Object object){
			this.object = object;
		}
		@Override
		public void run() {
			super.run();
			
			// Subclasses pass null to the constructor and call setObject inside run before calling
			// this, so nothing is written unless that conversion finished.
			if(file!=null && object!=null){
				try {
					FilesUtils.saveCacheObject(file, object);
				} catch (Exception e) {
					logger.error("Exception in saving cache file : "+file.getAbsolutePath(), e);
				}
			}
		}
	}
	
	private static class SaveCacheContact extends SaveCache{

		private final List<ContactData> tempList;
		
		public SaveCacheContact(File file, List<ContactData> tempList) {
			super(file, null);
			this.tempList = new ArrayList<ContactData>(tempList);
		}	
		
		@Override
		public void run() {
			try {
				if(tempList!=null){
					List<ContactCache> tempCache = new ArrayList<ContactCache>();
					Iterator<ContactData> iters = tempList.iterator();
					while (iters.hasNext()) {
						ContactData content = iters.next();
						ContactCache object = new ContactCache();
						object.setId(content.getId());
						object.setCompany(content.getCompany());
						object.setImage(content.getImage());
						object.setId(content.getId());
						object.setId(content.getId());
						tempCache.add(object);
					}
					// The converted list is set and then written by the base run on this same
					// thread.
					setObject(tempCache);
					super.run();
				}
			} catch (Exception e) {
				logger.error("Exception in populating chat thread cache object", e);
			}
		}		
	}
	
	private static class SaveCacheThread extends SaveCache{

		private final List<ChatThreadData> tempList;
		
		public SaveCacheThread(File file, List<ChatThreadData> tempList) {
			super(file, null);
			this.tempList = new ArrayList<ChatThreadData>(tempList);
		}	
		
		@Override
		public void run() {
			try {
				if(tempList!=null){
					// Each entry is copied into a ChatThreadCache, which is the form written to
					// disk and expected back on read.
					List<ChatThreadCache> tempCache = new ArrayList<ChatThreadCache>();
					Iterator<ChatThreadData> iters = tempList.iterator();
					while (iters.hasNext()) {
						ChatThreadData content = iters.next();
						ChatThreadCache object = new ChatThreadCache();
						object.setPacketID(content.getPacketID());
						object.setUsername(content.getUsername());
						object.setJid(content.getJid());
						object.setType(content.getType());
						object.setMessage(content.getMessage());
						object.setTimestamp(content.getTimestamp());
						object.setNotification(content.getNotification());
						object.setGroupSender(content.getGroupSender());
						object.setThumbnail(content.getThumbnail());
						object.setState(content.getState());
						object.setState(content.isState());
						object.setError(content.isError());
						object.setSent(content.isSent());
						object.setDeleted(content.isDeleted());
						object.setExtras(content.getExtras());
						tempCache.add(object);
					}
					setObject(tempCache);
					super.run();
				}
			} catch (Exception e) {
				logger.error("Exception in populating chat thread cache object", e);
			}
		}		
	}
	
	
	private static abstract class ReadCache extends AsyncTask<Void, Void, Object>{
		
		/**
		 * Held weakly so a pending read does not keep the context alive; once it is collected,
		 * doInBackground returns null without reading.
		 */
		private final WeakReference<Context> context;
		private final File file;
		
		public ReadCache (Context context, File file){
			this.context = new WeakReference<Context>(context);
			this.file = file;
		}
		
		@Override
		protected Object doInBackground(Void... params) {
			Object object = null;
			if(file!=null && context!=null && context.get()!=null){
				try {
					object = FileCacheManager.readCacheObject(file, context.get());
				} catch (Exception e) {
					logger.error("Exception in reading file cache for : "+file.getAbsolutePath(), e);
				}
			}
			return object;
		}
	}
	
	
	
	private static class ReadCacheChatThread extends ReadCache{
		
		public ReadCacheChatThread (Context context, File file){
			super(context, file);
		}

		@Override
		protected Object doInBackground(Void... params) {
			try {
				// Conversion runs here on the background thread; the raw deserialized object, not
				// the converted list, is what this method returns.
				Object object = super.doInBackground(params);
				if(object==null){
					object = null;
				}else if(object instanceof ArrayList){
					ArrayList<?> list = (ArrayList<?>) object;
					ArrayList<ChatThreadData> tempObject = new ArrayList<ChatThreadData>();
					for (Object temp : list) {
						// Elements of other types are skipped, so a stored list [cacheA, "x",
						// cacheB] yields two ChatThreadData entries.
						if(temp instanceof ChatThreadCache){
							ChatThreadCache cache = (ChatThreadCache) temp;
							if(cache!=null){
								ChatThreadData content = new ChatThreadData(cache.getPacketID(), cache.getUsername(), cache.getJid(), cache.getType(), 
										cache.getMessage(), cache.getTimestamp(), cache.getGroupSender(), cache.getNotification(), cache.getThumbnail(), 
										cache.isError(), cache.isSent(), cache.getExtras());
								tempObject.add(content);
							}
						}	
					}
					// The rebuilt list is handed over from the background thread.
					RHMDataChat.getInstance().setList(tempObject);
				}
				return object;
			} catch (Exception e) {
				logger.error("Exception in populating chat thread", e);
			}	
			
			return null;
		} 
	}
}
