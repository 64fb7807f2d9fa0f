/*
 * Downloads a file over HTTP into the app's chat download folder on a new background thread, and
 * reports progress through the single listener held by the singleton. DownloadFileFromServer
 * builds the target folder and checks that the file name resolves inside it. It skips the network
 * when the file already exists; otherwise it streams the response to disk, publishing a bundle
 * after each chunk and a final one when done. publishDownloadProcess forwards bundles only while
 * the app is in the foreground and a listener is set, and setDownloadListener replaces any earlier
 * listener.
 */
package com.milenex.inphochat.sharingfile;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.listener.DownloadListener;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.MessageFormat;

public class DownloadFile {
	
	private static final Logger logger = LoggerFactory
			.getLogger(DownloadFile.class);
	
	private final static DownloadFile instance = new DownloadFile();
	
	private DownloadListener downloadListener;
	
	public void setDownloadListener(DownloadListener downloadListener) {
		this.downloadListener = downloadListener;
	}

	private DownloadFile() {
	}

	public static DownloadFile getInstance() {
		return instance;
	}
	
	public void DownloadFileFromServer(final FilesUtils.FileType media, final String url,final String filename, final String from){
		final String path = FilesUtils.getInstance().makeDir(media, FilesUtils.MediaType.chat, FilesUtils.FolderType.download);
		final Runnable runnable = new Runnable() {
			@Override
			public void run() {
				OutputStream output = null;
				InputStream input = null;
		    	int count = 0;
		    	int total = 0;
		    	int downloaded = 0;
				File outputFile = new File(path, filename);
				Bundle bundle = new Bundle();
				// Rejects names that leave the folder, such as "../a.txt", before any network
				// call; nothing is published in that case.
				if (!isInsideFolder(new File(path, "."), outputFile)) {
					logger.info("File name does not resolve inside the download folder: " + filename);
					return;
				}
				// An existing file is not downloaded again; the listener gets a finished bundle
				// with isExist set.
				if(!outputFile.exists())
				{
					try {
						HttpURLConnection conn = GetServerResponse.getInstance().OpenHttpConnection(url);
						output = new FileOutputStream(outputFile);
						// Read/Write the File
						input = conn.getInputStream();
				        total = conn.getContentLength();
				        byte data[] = new byte[1024];
				        // read returns -1 at the end of the stream, which ends the loop.
				        while ((count = input.read(data)) > 0) {
				        	output.write(data, 0, count);
				        	downloaded += count;
							bundle.putString("filename", filename);
				        	bundle.putString("path", path);
				        	bundle.putString("from", from);
				        	bundle.putBoolean("isfinish", false);
				        	// The long cast keeps downloaded * 100 from overflowing int once about
				        	// 21 MB have arrived. For example, 512 of 2048 bytes gives 25.
				        	bundle.putInt("percentage", (int) ((long) downloaded * 100 / total));
				        	publishDownloadProcess(bundle);
				        }
					} catch (MalformedURLException e) {
						// A failed download deletes the partial file, so isError in the final
						// bundle comes out true.
						LoggerUtils.getInstance().writeLogError(logger, "MalformedURLException error", e);
						//Error File Detected ....
						outputFile.delete();
					} catch (IOException e) {
						LoggerUtils.getInstance().writeLogError(logger, "IO Exception Download file", e);
						//Error File Detected ....
						outputFile.delete();
					}finally {
						try {
							if(output != null){
								output.close();
								BitmapLoader.rotateBitmap(outputFile);
							}
							if(input != null)
								input.close();
						} catch (IOException e) {
							LoggerUtils.getInstance().writeLogError(logger, "IO Exception Downloafile ", e);
						}
						bundle.putString("filename", filename);
			        	bundle.putString("path", path);
			        	bundle.putString("from", from);
			        	bundle.putBoolean("isError", !outputFile.exists());
			        	bundle.putBoolean("isfinish", true);	
						// A media-mounted broadcast for external storage is sent after every
						// attempt, whether it succeeded or not.
						ContextUtils.getContext().sendBroadcast(
								new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri
										.parse(MessageFormat.format(
												"file://{0}",
												Environment
														.getExternalStorageDirectory()))));
			        	publishDownloadProcess(bundle);
					}
				}else{
					
					bundle.putString("filename", filename);
		        	bundle.putString("path", path);
		        	bundle.putString("from", from);
		        	bundle.putBoolean("isExist", true);
		        	bundle.putBoolean("isFinish", true);
		        	bundle.putBoolean("isfinish", true);
					publishDownloadProcess(bundle);
					
				}
			}
		};
		Thread runn = new Thread(runnable);
		runn.start();
	}
	
	/**
	 * Compares canonical paths, which resolve ".." segments. Appending the separator stops a
	 * sibling such as ".../download2" from matching ".../download", and any IOException counts as
	 * outside.
	 */
	private static boolean isInsideFolder(File folder, File file) {
		try {
			String base = folder.getCanonicalPath();
			String target = file.getCanonicalPath();
			String prefix = base.endsWith(File.separator) ? base : base + File.separator;
			return target.startsWith(prefix);
		} catch (IOException e) {
			return false;
		}
	}
	
	/**
	 * Updates are dropped, not queued, while the app is in the background or no listener is set.
	 */
	public void publishDownloadProcess(Bundle bundle) {
			if (ForegroundChecker.getInstance().isAppOnForeground(ContextUtils.getContext()) && downloadListener != null) {
				downloadListener.onDownloadProgress(bundle);
			}
	}
	
}
