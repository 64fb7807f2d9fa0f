/*
 * Extracts zip archives into local storage in several ways: by path concatenation, under the app's
 * files directory, or to target paths looked up per entry token. Each routine reads entries in
 * sequence from one ZipInputStream. Every routine except unzip5 first passes the entry name to
 * staysInsideTarget and skips names with a ".." segment. unzip5 reports progress and completion to
 * a download task and clears each token's pending record. unzip2 keeps its target in the _location
 * field, which _dirChecker reads, and the single shared instance means calls to it must not
 * overlap.
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.recovery.MessageAttachment;
import com.milenex.inphochat.services.FileDownloadService;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.SocketException;
import java.text.MessageFormat;
import java.util.List;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

public class Decompress {
	//region Singleton
	private static final Logger logger = LoggerFactory.getLogger(Decompress.class);
	private static final Decompress instance = new Decompress();
	
	public static Decompress getInstance() {
		return instance;
	}
	//endregion
	
	private String _location;
	
	/**
	 * Extracts to targetPath + entry name and never overwrites: entries whose file already exists
	 * are skipped.
	 */
	public void unzip3(InputStream is, String targetPath) {
        if (is == null) return;

        FileOutputStream fout = null;
        String path = targetPath;

        try {
            ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
            ZipEntry ze = null;

            while ((ze = zin.getNextEntry()) != null) {
            	String filenameoutput = ze.getName();
            	
        		// Entries whose name contains a ".." segment are skipped without any error.
        		if (!staysInsideTarget(filenameoutput))
        			continue;

        		// Names are appended directly, so targetPath must end with a separator.
        		File file = new File(path+filenameoutput);

        		if (file.exists())
        			continue;

        		if (ze.isDirectory()) {
        			file.mkdirs();
        		} else {
        			byte[] buffer = new byte[4096];
        			// A failure while writing one entry is swallowed, so extraction goes on with
        			// the next entry and may leave a partial file.
        			try
                    {
        				fout = new FileOutputStream(file);
        				BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout, 4096);

                        int size = 0;
                        while ((size = zin.read(buffer, 0, buffer.length)) != -1)
                        {
                        	bufferedOutputStream.write(buffer, 0, size);
                        }

                    	bufferedOutputStream.flush();
                    	bufferedOutputStream.close();
                    }
                    catch(Exception ex)
                    {
                    }
                    finally
                    {
                        // fout is shared across entries; this closes the stream of the current
                        // entry even when the write failed.
                        if(fout != null)
                        {
                            try
                            {
                            	fout.close();
                            }
                            catch(Exception ex)
                            {
                                System.out.println("Error while closing stream: "+ex);
                            }
                        }
                    }
        		}
        	}
        	zin.close();
        } catch(FileNotFoundException ex) {
	      ex.printStackTrace();
	    } catch(IOException ex) {
	      ex.printStackTrace();
	    }
	}
	
	/**
	 * Extracts under filesDir/rootDirectory/foldername, creating that directory first. Unlike
	 * unzip3, existing files are deleted and rewritten.
	 */
	public void unzip4(Context context, InputStream is, String foldername, String rootDirectory) throws IOException {
        if (is == null) return;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));
        ZipEntry ze = null;
        
        File rootDirectoryFile = new File(context.getFilesDir(), rootDirectory + File.separator + foldername);
    	if(!rootDirectoryFile.exists()) rootDirectoryFile.mkdirs();
        
        while ((ze = zin.getNextEntry()) != null) {
        	String filenameoutput = ze.getName();
        	if (!staysInsideTarget(filenameoutput)) continue;
        	File file = null;
        	byte[] buffer = new byte[4096];
			FileOutputStream fout = null;
			// Each path segment but the last is created as a directory under the root. The last
			// segment becomes the output file only for a non-directory entry that has at least one
			// parent segment. For "a/b/c.png" this makes root/a and root/a/b and then writes
			// c.png.
			if (filenameoutput.contains(File.separator)) {
				String[] arr = filenameoutput.split(File.separator);
				File temporaryParentDirectoryFile = null;
				
				for(int i=0;i<arr.length;i++){
					if(i >= arr.length-1 && temporaryParentDirectoryFile != null && !ze.isDirectory()){
						file = new File(temporaryParentDirectoryFile,arr[i]);
						if(file.exists()) file.delete();
						
						fout = new FileOutputStream(file);
					}else{
						// Each segment is resolved against the previous one, or against the root
						// for the first segment.
						temporaryParentDirectoryFile = new File(temporaryParentDirectoryFile != null ? temporaryParentDirectoryFile : rootDirectoryFile, arr[i]);
						if(!temporaryParentDirectoryFile.exists()) temporaryParentDirectoryFile.mkdirs();
					}
				}
			}else{
				file = new File(rootDirectoryFile, filenameoutput);
				fout = new FileOutputStream(file);
			}
			
			BufferedOutputStream bufferedOutputStream = fout == null ? null : new BufferedOutputStream(fout, 4096);

            int size = 0;
            while ((size = zin.read(buffer, 0, buffer.length)) != -1)
            {
            	bufferedOutputStream.write(buffer, 0, size);
            }
				
			if(bufferedOutputStream != null){
				bufferedOutputStream.flush();
				bufferedOutputStream.close();
			}
        }
        zin.close();
	}
	
	/**
	 * Each entry's file name is a token that MessageAttachment maps to one or more destination
	 * paths. The first path is written from the archive, and the others receive copies. Every
	 * processed entry calls downloadTask.add(), on success or failure, so the task can count
	 * finished items.
	 */
	public void unzip5(Context context, InputStream is, FileDownloadService.AsyncDownloadTask downloadTask) throws IOException {
        if (is == null) return;
        ZipInputStream zin = new ZipInputStream(new BufferedInputStream(is));

        ZipEntry ze = null;
        while ((ze = zin.getNextEntry()) != null) {
        	String token = null;
        	try{
	        	String filenameoutput = ze.getName();
	        	logger.info("[FileDownload] Processing : " + filenameoutput);
	        	
	        	File file = null;
	        	List<String> filenameList = null;
	        	byte[] buffer = new byte[4096];
				FileOutputStream fout = null;
				boolean isExtract = false;
				// Only entries with a directory part are extracted; the last segment is the token.
				if (filenameoutput.contains(File.separator)) {
					String[] arr = filenameoutput.split(File.separator);
					for(int i=0;i<arr.length;i++){
						if(i >= arr.length-1){
							token = arr[i];
							filenameList = MessageAttachment.getInstance().getImageFilePaths(token);
							// A token with no destination paths is skipped; its data is never
							// read, and getNextEntry moves past it.
							if(filenameList == null || filenameList.isEmpty()) continue;
							
							file = new File(filenameList.get(0));
							if(file.exists()) file.delete();

							File directory = file.getParentFile();
							if(!directory.exists()){
								directory.mkdirs();
							}
							
							fout = new FileOutputStream(file);
							isExtract = true;
						}
					}
				}
				
				if(isExtract && fout!=null){
			        BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout, 4096);

		            int size = 0;
		            long last_notif_timer = System.currentTimeMillis();
		            // downloadTask.reupdate() is called at most once every 2000 ms during a single
		            // entry's copy, not once per buffer.
		            while ((size = zin.read(buffer, 0, buffer.length)) != -1)
		            {
		            	long current_notif_timer = System.currentTimeMillis();
		        		if(current_notif_timer - last_notif_timer >= 2000L){
		        			logger.info("[Buffering] Buffering...");
		        			last_notif_timer = current_notif_timer;
		    				
		        			if(downloadTask != null) downloadTask.reupdate();
		        		}
		            	bufferedOutputStream.write(buffer, 0, size);
		            }
	
					if(bufferedOutputStream != null){
						bufferedOutputStream.flush();
						bufferedOutputStream.close();
					}
				}
				
				if(file != null && file.exists()){
					ImageFileFilter imageFilter = new ImageFileFilter();
					
					// For image files, only the side effects of rotateBitmap are kept; the
					// returned bitmap is recycled at once to free memory.
					if(imageFilter.accept(file)){
			        	Bitmap bitmap = BitmapLoader.rotateBitmap(file);
			        	if(bitmap != null) bitmap.recycle();
					}
				}
				
				// Copies the extracted file to every extra destination path, creating their parent
				// directories first.
				if(file != null && filenameList != null && filenameList.size() > 1){
					for(int i=1;i<filenameList.size();i++){
						File newFile = new File(filenameList.get(i));
						
						File directory = newFile.getParentFile();
						if(!directory.exists()){
							directory.mkdirs();
						}
						
						FilesUtils.getInstance().copyFile(file, newFile);
					}
				}
				
				if(token != null){
					logger.info("[FileDownload] Finished Processing for token : " + token);
					// Clears the token's pending download record once its files are written.
					MessageAttachment.getInstance().deleteDownloadFromToken(token);
				}
				if(downloadTask != null) downloadTask.add();
        	} catch(SocketException ex) { 
            	throw ex;
			} catch (Exception e) {
				logger.error("Exception in downloading : " + token, e);
				if(token != null) MessageAttachment.getInstance().deleteDownloadFromToken(token);
            	if(downloadTask != null) downloadTask.add();
			} 
        }
        zin.close();
	}
	
	/*
	zipFile: the entire path of the location of the zipped file;
	location: the place to un-zip to;
	*/
        public void unzip(String zipFile, String location) {
            try {
            	File file;

                // Extracts into location + entry name, so location must end with a separator.
                // Existing files are kept as they are.
                FileInputStream fin = new FileInputStream(zipFile);
                ZipInputStream zin = new ZipInputStream(new BufferedInputStream(fin));

                ZipEntry ze = null;
                while ((ze = zin.getNextEntry()) != null) {
                	String filenameoutput = ze.getName();

                	if (!staysInsideTarget(filenameoutput)) continue;

                	file = new File(location+filenameoutput);

                	if (file.exists()) continue;

                	if (ze.isDirectory()) {
                		file.mkdirs();
                	} else {
                		byte[] buffer = new byte[4096];
            			FileOutputStream fout  = new FileOutputStream(file);
            			BufferedOutputStream bufferedOutputStream = new BufferedOutputStream(fout, 4096);

                        int size_temp = 0;
                        while ((size_temp = zin.read(buffer, 0, buffer.length)) != -1)
                        {
                        	bufferedOutputStream.write(buffer, 0, size_temp);
                        }

                    	bufferedOutputStream.flush();
                    	bufferedOutputStream.close();
                	}
                }
                zin.close();
                
                // The archive file itself is deleted only after every entry has been processed
                // without an exception.
                file = new File(zipFile);
            	if(file.exists())
            		file.delete();
            } catch(FileNotFoundException ex) {
                ex.printStackTrace();
            } catch(IOException ex) {
                ex.printStackTrace();
            }
	}
	
	/*
	zipFile: the entire path of the location of the zipped file;
	location: the place to un-zip to;
	*/
		public void unzip2(String zipFile, String location) {
			try {
			     // Stored in the shared _location field so that _dirChecker can build paths from
			     // it.
			     _location = location;
			     // An empty name makes _dirChecker create the target directory itself.
			     _dirChecker("");
			     FileInputStream fin = new FileInputStream(zipFile);
			     ZipInputStream zin = new ZipInputStream(fin);
			     ZipEntry ze = null;
			     while ((ze = zin.getNextEntry()) != null) {
			      if(!staysInsideTarget(ze.getName())) {
			       continue;
			      }
			      if(ze.isDirectory()) {
			       _dirChecker(ze.getName());
			      } else {
			       // Parent directories are created only when the archive has directory entries
			       // for them; otherwise opening the file fails and the outer catch ends the whole
			       // extraction.
			       FileOutputStream fout = new FileOutputStream(MessageFormat.format("{0}{1}", _location,ze.getName()));
			       // Copies one byte per read call until the current entry ends.
			       for (int c = zin.read(); c != -1; c = zin.read()) {
			        fout.write(c);
			       }

			       zin.closeEntry();
			       fout.close();
			      }
			     }
			     zin.close();
			    } catch(Exception e) {
			    	LoggerUtils.getInstance().writeLogError(logger, "unzip file error", e);
			    }
	}
	/**
	 * Creates the directory _location + dir, with any missing parents, when it is not already a
	 * directory.
	 */
	private void _dirChecker(String dir) {
		File f = new File(MessageFormat.format("{0}{1}", _location, dir));
	 if(!f.isDirectory()) {
		  f.mkdirs();
	 }
	}

	/**
	 * Rejects null names and names with a ".." segment, splitting on both "/" and "\". For
	 * example, "a/../b" is rejected, while "a..b/c" is accepted.
	 */
	private static boolean staysInsideTarget(String entryName) {
		if (entryName == null) return false;
		for (String part : entryName.split("[/\\\\]")) {
			if (part.equals("..")) return false;
		}
		return true;
	}
        
}
