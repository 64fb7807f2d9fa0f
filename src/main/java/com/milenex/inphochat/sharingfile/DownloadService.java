/*
 * Downloads the queued file transfers in the background and broadcasts their progress locally.
 * onHandleIntent submits every DownloadTask listed by FileTransferManager to a pool of five
 * threads through a completion service. It waits for that many results and repeats while the
 * manager still lists tasks. Each task streams its URL into a file under the chat media folder,
 * updates its own progress, and calls the static publish methods. Those methods copy all listed
 * tasks into parallel arrays and send them in one PROGRESS_UPDATE_ACTION intent. Finished tasks
 * remove themselves from the manager, so the loop ends once the list is empty.
 */
package com.milenex.inphochat.sharingfile;

import android.app.IntentService;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.sharingfile.contact.FileTransferManager;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.ImageViewerUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.inphochat.utils.StringHelper;
import com.milenex.inphochat.utils.URLParserUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CompletionService;
import java.util.concurrent.ExecutorCompletionService;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class DownloadService extends IntentService
{
	public static final String	TAG_NAME				= "name";
	public static final String	TAG_ID					= "id";
	public static final String	TAG_PROGRESS			= "progress";
	public static final String	TAG_STATUS				= "status";
	public static final String	TAG_ONESHOT				= "oneshot";
	public static final String	TAG_FROM				= "from";
	public static final String	TAG_JID					= "groupJID";

	/**
	 * Action of every progress intent, built as the class name followed by ".progress_update".
	 */
	public final static String	PROGRESS_UPDATE_ACTION	= MessageFormat.format( "{0}.progress_update", DownloadService.class.getName( ) );
	/**
	 * Static so the static publish methods can use it; it is set in the constructor, and
	 * publishProgress sends nothing while it is null.
	 */
	private static LocalBroadcastManager localBroadcastManager;
	
	/**
	 * Set by the first handled intent; later intents are skipped in onHandleIntent and only
	 * trigger a forced progress broadcast.
	 */
	private boolean isAlreadyRunning;

	private final ExecutorService				executorService		= Executors.newFixedThreadPool( 5 );
	/**
	 * Returns futures in the order they complete, so doDownload can wait for exactly as many
	 * results as tasks were submitted.
	 */
	private final CompletionService<DownloadTask.NoResultType>	completionService	= new ExecutorCompletionService<DownloadTask.NoResultType>( executorService );
	/**
	 * Time of the last broadcast in milliseconds, shared by all tasks; throttled publishing is
	 * measured against it.
	 */
	private static long lastUpdate = 0;
	final static private long INTERVAL_BROADCAST = 300; // Broadcast every 300 ms
	
	private static final Logger logger = LoggerFactory.getLogger(DownloadService.class);

	public DownloadService( )
	{
		super( "DownloadingService" );
		localBroadcastManager = LocalBroadcastManager.getInstance(ContextUtils.getContext());
	}

	public static void publishCurrentProgressOneShot(boolean force) throws Exception{
		// Throttle broadcasts unless forced
		if((force) || ((System.currentTimeMillis()-lastUpdate)>INTERVAL_BROADCAST)){
			// Recorded before the arrays are built; with lastUpdate at 1000, a call at 1250
			// returns without sending and a call at 1301 sends, because the gap must exceed 300
			// ms.
			lastUpdate = System.currentTimeMillis();
			// Copies the manager's list so the loop below sees a fixed size while tasks add or
			// remove themselves on other threads.
			List<DownloadTask> tasks = new ArrayList<DownloadService.DownloadTask>(FileTransferManager.getInstance( ).getDownloadTasks());
			// No task left: stop the service
			if((tasks==null) || (tasks.size()<=0)){
				Intent intentUpload = new Intent(ContextUtils.getContext(), DownloadService.class);
				ContextUtils.getContext().stopService(intentUpload);
				// The exception ends the call before any broadcast; the forced wrapper below
				// discards it.
				throw new Exception("No Task Left");
			}
			// Parallel arrays in list order: index i in each array describes the same task, so
			// receivers must read them by matching index.
			String[] fileName = new String[tasks.size()];
			String[] localFilename = new String[tasks.size()];
			int[] progresses = new int[tasks.size()];
			boolean[] status = new boolean[tasks.size()];
			String[] from = new String[tasks.size()];
			String[]groupJID = new String[tasks.size()];

			int i = 0;
			for ( DownloadTask t : tasks )
			{
				fileName[i] = t.getFilename();
				localFilename[i] = t.getLocalFileName();
				progresses[i] = t.getProgress( );
				status[i] = t.isFinish( );
				from[i] = t.getFrom();
				groupJID[i]= t.getGroupJID();
				i++;
			}

			
			publishProgress( localFilename, fileName, progresses, status , from,groupJID );
		}
	}
	
	/**
	 * Throttled form, called after each buffer read inside DownloadTask.call.
	 */
	private static void publishCurrentProgressOneShot() throws Exception{
		publishCurrentProgressOneShot(false);
	}

	/**
	 * Do also oneshot
	 */
	private synchronized static void publishProgress( final String[] id, final String[] name, final int[] progresses, final boolean[] statuses, String[] from, String[] groupJID )
	{
		// Always flagged as oneshot; the id extra carries the local file names and the name extra
		// carries the original names.
		final Intent i = new Intent( );
		i.setAction( PROGRESS_UPDATE_ACTION );
		i.putExtra( TAG_ID, id );
		i.putExtra( TAG_NAME, name );
		i.putExtra( TAG_PROGRESS, progresses );
		i.putExtra( TAG_STATUS, statuses );
		i.putExtra( TAG_ONESHOT, true );
		i.putExtra( TAG_FROM, from );
		i.putExtra( TAG_JID, groupJID );
		
		if( localBroadcastManager != null ) localBroadcastManager.sendBroadcast( i );
	}
	
	/**
	 * Forced publish that discards every exception, including the one thrown when no task is left.
	 */
	private static void publishCurrentProgressOneShotForce() {
		try {
			publishCurrentProgressOneShot(true);
		} catch(Exception e){
			//----- don't care
		}
		
	}

	/**
	 * When the downloads are already running, only republish the current progress.
	 */
	@Override
	public int onStartCommand( final Intent intent, final int flags, final int startId )
	{
		// A start during a running round resends the current state at once; the intent still goes
		// to super, which queues it, and onHandleIntent then skips it.
		if(isAlreadyRunning) publishCurrentProgressOneShotForce();
		
		return super.onStartCommand( intent, flags, startId );
	}

	@Override
	protected void onHandleIntent( final Intent intent )
	{
		// Avoid running several times
		if(!isAlreadyRunning ) {
			isAlreadyRunning = true;
			Collection<DownloadTask> tasks = getDownloadTasks( );
			// Tasks added during a round are picked up by the next getDownloadTasks call; the list
			// empties as each task removes itself on finishing.
			while ( tasks.size( ) > 0 )
			{
				doDownload( tasks );
				tasks = getDownloadTasks( );
			}
			// Send the final progress to all
			publishCurrentProgressOneShotForce();
			// After shutdown the executor accepts no new tasks, so this instance cannot start
			// another round.
			executorService.shutdown( );
			stopSelf();
		}

	}
	/**
	 * Blocks until as many futures as submitted tasks have completed; a task that threw only
	 * prints its stack trace and still counts.
	 */
	private void doDownload(Collection<DownloadTask> tasks) {
		final int n = tasks.size( );
		for ( int i = 0; i < n; i++ )
		{
			try
			{
				completionService.take( ).get( );
			}
			catch ( final Exception e )
			{
				e.printStackTrace( );
			}
		}
	}

	private Collection<DownloadTask> getDownloadTasks( )
	{
		// Copy, as the task list may change at the same time
		final Collection<DownloadTask> tasks = new ArrayList<DownloadService.DownloadTask>(FileTransferManager.getInstance( ).getDownloadTasks( ));
		
		for ( final DownloadTask task : tasks )
		{
			// Submitting here ties the returned count to the tasks actually queued, which
			// doDownload relies on.
			completionService.submit( task );
		}
		return tasks;

	}
	

	/**
	 * One file download; its progress and finish flag are written by a pool thread and read by the
	 * publish methods from other threads.
	 */
	public static class DownloadTask implements Callable<DownloadTask.NoResultType>
	{
		final private FilesUtils.FileType	media;
		final private String		url;
		private String groupJID;
		final private String		filename;
		final private String		localFileName;
		private int				mProgress;
		private boolean			isFinish;
		final private String		from;
		final private FilesUtils.FolderType folderType;
		


		public DownloadTask( final FilesUtils.FileType media, final String url, final String filename, final String localFilename, final String from, final String groupJID, final FilesUtils.FolderType folderType )
		{
			super( );
			this.media = media;
			this.url = url;
			this.filename = filename;
			this.localFileName = localFilename;
			this.from = from;
			this.groupJID = groupJID;
			this.folderType  = folderType;
			
		}

		public boolean isFinish( ) {
			return isFinish;
		}

		@Override
		public NoResultType call( ) throws Exception {
			final String path = FilesUtils.getInstance( ).makeDir( media, FilesUtils.MediaType.chat, folderType );
			final File file = new File( path, localFileName );
			// Canonical paths resolve "..", so a local name such as "../x" that resolves outside
			// the media folder is logged and not downloaded, and the task still finishes below.
			final boolean inFolder = isInsideFolder( new File( path ), file );
			if ( !inFolder )
			{
				LoggerUtils.getInstance().writeLogError(logger, "Invalid download file name", new IOException( "File name leaves the download folder: " + localFileName ));
			}
			else if ( !file.exists( ) )
			{
			
				// Reached only for a name inside the folder whose file does not exist yet; an
				// existing file is kept and the task goes straight to finishing.
				InputStream is = null;
				FileOutputStream fos = null;
				try
				{
					// The URL may carry ampersands escaped as "&amp;".
					String downloadUrl = url.replace("&amp;", "&");
					final HttpURLConnection urlConnection = GetServerResponse.getInstance( ).OpenHttpConnection( downloadUrl );
	
					fos = new FileOutputStream( file );
	
					is = urlConnection.getInputStream( );
	
					int len = 0;
					// Content length taken from the response header; the progress below divides by
					// it.
					final int fileSize = urlConnection.getContentLength( );
					int downloadSize = 0;
	
					byte[] buffer = new byte[1024];
					while ( ( len = is.read( buffer ) ) > 0 )
					{
						fos.write( buffer, 0, len );
						downloadSize += len;
	
						// Widened to long before multiplying so large files do not overflow int:
						// 3,000,000 of 6,000,000 bytes gives 300,000,000 / 6,000,000 = 50.
						mProgress = (int) ( ( (long) downloadSize * 100 ) / fileSize );
						DownloadService.publishCurrentProgressOneShot();
					}
					
				
					// After a completed read, temporary download records tied to the URL's token
					// are deleted; a null token skips this.
					String token =  URLParserUtils.getTokenFromUrl(downloadUrl);
					if(!StringHelper.isNull(token)){
						TempDownloadRepository.getInstance().deleteAllDownloadFromToken(token);
					}
				}
				catch ( final MalformedURLException e )
				{
					LoggerUtils.getInstance().writeLogError(logger, "MalformedURLException error", e);
					// On error, remove the file
					file.delete();
				}
				catch ( final Exception e )
				{
					LoggerUtils.getInstance().writeLogError(logger, "IO Exception Download file", e);
					// On error, remove the file
					file.delete();
				}
				finally
				{
					try
					{
						// Closing the output first flushes the whole file before BitmapLoader
						// rotates it.
						if ( fos != null ) 
						{
							fos.close( );
							// Rotate the file
							BitmapLoader.rotateBitmap(file);	
						}
						if ( is != null ) is.close( );
					}
					catch ( final IOException e )
					{
						LoggerUtils.getInstance().writeLogError(logger, "IO Exception Downloafile ", e);
					}
					
				}
			}
			// Marked finished and broadcast with force before removal from the manager, so the
			// last snapshot still lists this task with status true.
			isFinish = true;
			// Publish that the download is finished
			DownloadService.publishCurrentProgressOneShot(true);
			// Removed by its original filename; once the manager's list is empty, the loop in
			// onHandleIntent ends.
			FileTransferManager.getInstance( ).removeDownloadTask( filename );
			// Scan the file so it shows up as media
			if ( inFolder ) ImageViewerUtils.getInstance( ).scanMedia(file.getAbsolutePath());
			return new NoResultType( );
		}

		/**
		 * Appending a separator stops a sibling folder from matching: "/a/media2/f" does not start
		 * with "/a/media/".
		 */
		private static boolean isInsideFolder( final File folder, final File file ) throws IOException
		{
			String folderPath = folder.getCanonicalPath( );
			if ( !folderPath.endsWith( File.separator ) ) folderPath += File.separator;
			return file.getCanonicalPath( ).startsWith( folderPath );
		}

		public int getProgress( )
		{

			return mProgress;
		}

		public String getFrom( )
		{

			return from;
		}

		public String getFilename( )
		{

			return filename;
		}

		public String getUrl( )
		{

			return url;
		}

		public FilesUtils.FileType getMedia( )
		{

			return media;
		}

		public String getGroupJID( )
		{

			return groupJID;
		}

		public void setGroupJID( final String groupJID )
		{

			this.groupJID = groupJID;
		}

		


		public String getLocalFileName() {
			return localFileName;
		}

		/**
		 * Empty type used as the Callable result, since callers only wait for completion.
		 */
		class NoResultType
		{
		}

	}

	/**
	 * Single-task variant that sends scalar extras and no oneshot flag.
	 */
	synchronized private void publishProgress( final String filename, final int progress, final boolean finish, final String from )
	{

		final Intent i = new Intent( );
		i.setAction( PROGRESS_UPDATE_ACTION );
		i.putExtra( TAG_ID, filename );
		i.putExtra( TAG_PROGRESS, progress );
		i.putExtra( TAG_STATUS, finish );
		i.putExtra( TAG_FROM, from );
		
		if( localBroadcastManager != null ) localBroadcastManager.sendBroadcast( i );
	}

}
