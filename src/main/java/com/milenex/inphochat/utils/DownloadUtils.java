/*
 * Downloads an image URL to a local file over an HttpURLConnection opened by GetServerResponse,
 * then loads the file back through BitmapLoader.rotateBitmap. If the download fails, the partial
 * file is deleted, and a bitmap is returned only when the output file was opened and then closed
 * without error.
 */
package com.milenex.inphochat.utils;

import android.graphics.Bitmap;
import android.util.Log;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;

public class DownloadUtils {

	private static final Logger logger = LoggerFactory.getLogger(DownloadUtils.class);

	public static Bitmap download(String path,String imageURL)
	{
	    Bitmap bitmap=null;

	    InputStream in=null;
	    FileOutputStream outputStream=null;
	    File file = new File(path);
	    // mkdirs creates path and its parents as directories, and the delete then removes the
	    // empty leaf directory or any old file. This leaves the parents in place so the file can
	    // be written.
	    if (!file.exists()) {
	        file.mkdirs();
	    }
	    if(file.exists()){
	        file.delete();
	    }
	    try
	    {
	    	Log.d("Bitmap Download", "Bitmap Download URL : " + imageURL);
	    	// Undoes XML escaping of the URL: "a?x=1&amp;y=2" becomes "a?x=1&y=2".
	    	String url = imageURL.replace("&amp;", "&");
	    	HttpURLConnection connection = GetServerResponse.getInstance().OpenHttpConnection(url);
	    	outputStream = new FileOutputStream(file);
	    	in = connection.getInputStream();
	    	byte[] buffer = new byte[1024];
	    	int len = 0;   
	    	// Copies the response in 1 KB chunks until read returns zero or less.
	    	while ((len = in.read(buffer)) > 0) {
	    		outputStream.write(buffer, 0, len);
	    	}
	    } catch (MalformedURLException mal){
	    	LoggerUtils.getInstance().writeLogError(logger, "MalformedURLException error", mal);
	    	file.delete();
	    } catch (Exception d){
	    	LoggerUtils.getInstance().writeLogError(logger, "IO Exception Download file", d);
	        file.delete();
	    } finally {
	        try
	        {
	            if(in != null)
	            {
	                in.close();
	            }
	        }
	        catch(IOException ie)
	        {
	        	LoggerUtils.getInstance().writeLogError(logger, "IO Exception Downloafile ", ie);
	        }
	        try
	        {
	            if(outputStream != null)
	            {
	                outputStream.close();
	                // Returning from inside finally makes this the method's result, and it also
	                // discards any exception that has not been caught.
	                bitmap = BitmapLoader.rotateBitmap(file);
	                return bitmap;
	            }
	        }
	        catch(IOException ie)
	        {
	        	LoggerUtils.getInstance().writeLogError(logger, "IO Exception Downloafile ", ie);
	        }
	    }

	    return null;
	}

}
