package com.milenex.inphochat.services;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.v4.content.LocalBroadcastManager;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.recovery.JSONAttachment;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.Decompress;
import com.milenex.inphochat.utils.ForegroundChecker;
import com.milenex.inphochat.utils.GetServerResponse;
import com.milenex.inphochat.utils.NetworkManager;
import com.milenex.inphochat.utils.ObjectMapperUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.apache.http.HttpResponse;

/**
 * Base for attachment download services. Subclasses supply the targets, endpoint, finished count
 * and cleanup. Downloads run only on Wi-Fi, responses are unzipped, and progress goes out as local
 * broadcasts.
 */
public abstract class FileDownloadService extends Service {

	private static final Logger logger = LoggerFactory
			.getLogger(FileDownloadService.class);

	public static final int SERVICE_ID = 1052932;

	//These tags is for utilising the page whenever there is any download status changes
	//by broadcast
	public static final String TAG_START = "FileDownloadService:isStart";
	public static final String TAG_PROGRESS = "FileDownloadService:isProgress";
	public static final String TAG_FINISH = "FileDownloadService:isFinish";
	public static final String TAG_PROGRESS_PAUSED = "FileDownloadService:progressPaused";
	public static final String TAG_PROGRESS_STATUS = "FileDownloadService:progressStatus";
	public static final String UPDATE_PROGRESS = "FileDownloadService:updateProgress";

	//it purpose for keep status of service is running or not
	protected static boolean isRunning = false;

	/**
	 * The flag is static in this base class, so every subclass shares it. While one subclass
	 * downloads, a start of any other runs no task.
	 */
	public static boolean isRunning() {
		return isRunning;
	}

	//These broadcast manager is for local broadcast whenever there is any status change
	private static LocalBroadcastManager localBroadcastManager;

	@Override
	public void onCreate() {
		// Stored statically; broadcasts are skipped until some instance has run onCreate.
		localBroadcastManager = LocalBroadcastManager
				.getInstance(ContextUtils.getContext());
	}

	//It purpose for as binder for ui to interact with this service
	private final IBinder binder = new FileDownloadBinder();

	//It purpose for download task
	private AsyncDownloadTask task = null;

	//It purpose for prevent from sleep while running service
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * 
	 * This method is for create broadcast every time whenever there is any
	 * download status changes
	 * 
	 * @param isStarted
	 *            service start
	 * @param isProgress
	 *            service is being progressed
	 * @param isFinished
	 *            service is being finished
	 * @param progress
	 *            service progress in percentage
	 */
	private void sentBroadcast(boolean isStarted, boolean isProgress,
			boolean isFinished, int progress) {
		
		//Start Walking icon service to show is there any download progress
		if(!WalkingIconService.isRunning()){
			// Checked on every broadcast, so the icon service is started again if it stopped
			// during a download.
			startService(new Intent(ContextUtils.getContext(), WalkingIconService.class));
		}
		
		logger.info("[FileDownload] Number : " + progress + "%");
	
		// Send the current download status
		Intent intent = new Intent();
		// Receivers filter on this action. The progress extra is a percentage from 0 to 100.
		intent.setAction(UPDATE_PROGRESS);
		intent.putExtra(TAG_START, isStarted);
		intent.putExtra(TAG_PROGRESS, isProgress);
		intent.putExtra(TAG_FINISH, isFinished);
		intent.putExtra(TAG_PROGRESS_STATUS, progress);

		if (localBroadcastManager != null){
			localBroadcastManager.sendBroadcast(intent);
		}
	}

	public class FileDownloadBinder extends Binder {

		FileDownloadService getService() {
			return FileDownloadService.this;
		}
	}

	public void handleIntent(Intent intent) {
		try {
			// The partial wake lock keeps the CPU running with the screen off and is released in
			// onDestroy. If it cannot be obtained, that is logged and the download goes on without
			// it.
			if (mWakeLock == null) {
				PowerManager pm = (PowerManager) getSystemService(POWER_SERVICE);
				mWakeLock = pm.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK,
						"File Download");
				mWakeLock.acquire();
			}
		} catch (Exception e) {
			logger.error("Exception ", e);
		}
		//check are there any existing download progress is running or not
		if (!isRunning) {
			// Starts that arrive while a download runs are ignored.
			isRunning = true;
			logger.info("[FileDownload] Service is Runnning");
			if (NetworkManager.getInstance().isConnectingToWifi()) {
				logger.info("[FileDownload] Wifi Connection is connected");
				task = new AsyncDownloadTask();
				AsynctaskUtils.executeAsyncTaskParallel(
						task, new Void[0]);
			}else {
				logger.info("[FileDownload] Wifi Connection is not connected");
				// Without Wi-Fi the service stops at once. onDestroy then clears isRunning and
				// releases the wake lock.
				stopSelf();
			}
		}	
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		handleIntent(intent);
		return START_STICKY;
	}

	@Override
	public void onDestroy() {
		// Interrupts the running download when the service is destroyed.
		if (task != null && !task.isCancelled())
			task.cancel(true);
		isRunning = false;
		if(mWakeLock != null)
			mWakeLock.release();
		logger.info("[FileDownload] Service is Destroyed");
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Clients reach this instance through FileDownloadBinder.getService.
		return binder;
	}

	/**
	 * 
	 * This is asynctask where all downloading going to execute in background
	 * 
	 */
	public class AsyncDownloadTask extends AsyncTask<Void, Integer, Boolean> {

		// target files have attachments info received from json parsing
		private List<JSONAttachment> targetFiles = null;
		// finished is having files already downloaded
		private int finished = 0;
		// total information have finished + all target files yet to download
		private int total = 0;
		// paused status
		private boolean isAnyPaused = false;

		public void reupdate() {
			// Sends the current progress again without recomputing finished.
			publishProgress();
		}

		/**
		 * 
		 * This is to update current download progress status
		 * 
		 */
		public void add() {
			// Decompress calls this on the task it is given. Clamping keeps the progress at or
			// below 100%.
			finished = (int) getFinishedFilesSize();
			//Ensure is there any decompression progress got issue
			if (finished > total) {
				finished = total;
			}
			publishProgress();
		}
		
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected void onProgressUpdate(Integer... values) {
			super.onProgressUpdate(values);
			// The values are ignored; each publishProgress recomputes the percentage from finished
			// and total.
			sentBroadcast(false, true, false, getDownloadProgress());
		}

		/**
		 * Return status text of finished and total download size
		 * 
		 * @return String
		 */
		private String getDownloadLeft() {
			return ContextUtils.getString(R.string.downlaod_attch_progress)
					+ "(" + finished + " of " + total + ")";
		}

		/**
		 * 
		 * Return Integer Progress
		 * 
		 * @return Integer as number
		 */
		private int getDownloadProgress() {
			// Zero in either count gives 0 and avoids dividing by zero. Example: finished 3, total
			// 8 gives 37.5, which truncates to 37.
			if (finished == 0 || total == 0) {
				return 0;
			}
			double dProgress = (double) finished / total * 100;
			System.out.println("[Ongoing] Progress : " + dProgress + " | "
					+ (int) dProgress + "\n" + "[Ongoing] Status "
					+ getDownloadLeft());
			return (int) dProgress;
		}

		/**
		 * 
		 * This method is for initialize target files attachment size
		 * 
		 */
		private void initSize() {
			// Total is the file entries of all remaining targets plus the finished count. Example:
			// targets with 2 and 3 entries and 4 finished give total 9.
			total = 0;
			finished = (int) getFinishedFilesSize();
			if (targetFiles != null && !targetFiles.isEmpty()) {
				for (JSONAttachment attch : targetFiles) {
					total += attch.getFileInfo().size();
				}
			}
			total += finished;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			targetFiles = getTargetFiles();
			initSize();
			if (targetFiles != null && !targetFiles.isEmpty()){
				publishProgress();
			}
			if (targetFiles != null && !targetFiles.isEmpty()) {
				// Iterates over a copy, so changes to targetFiles during the loop do not affect
				// it.
				List<JSONAttachment> attachments = new ArrayList<JSONAttachment>(
						targetFiles);
				logger.info("[FileDownload] Attachment Size : "+attachments.size());
				publishProgress();
				for (JSONAttachment attch : attachments) {
					// The pause flag is read before each attachment, so a pause takes effect
					// between attachments, not within one.
					isAnyPaused = PreferenceManager.getInstance().isAttachmentPaused();
					if (isAnyPaused) {
						break;
					}
					InputStream in = null;
					ByteArrayOutputStream bout = null;
					try {
						//Ensure is there any connection
						if (NetworkManager.getInstance().isConnectingToWifi()) {
							// Wi-Fi is checked for each attachment. Without it that attachment is
							// skipped and the loop goes on.
							bout = new ByteArrayOutputStream();
							// write payload to json
							ObjectMapperUtils.getInstance().getObjectMapper()
									.writeValue(bout, attch);
							// read payload and perform posting to server and get response
							String payload = bout.toString("utf-8");
							logger.info("[FileDownload] Attachment Request : "+payload);
							// The request body is the attachment serialized as UTF-8 JSON.
							HttpResponse fileResponse = GetServerResponse
									.getInstance()
									.getPostJSONResponseFromServerWithPayload(
											getURL(), payload);
							in = fileResponse.getEntity().getContent();
							Header hContent = fileResponse
									.getFirstHeader("Content-Type");
							//Ensure Inputstream is an Octet Stream for decompression
							if (hContent != null && hContent.getValue().equalsIgnoreCase("application/octet-stream")){
								// Only octet-stream bodies are unzipped; other content types are
								// skipped without error.
								Decompress.getInstance().unzip5(
										FileDownloadService.this, in, this);
							}							
						}
					} catch (Exception e) {
						// A failure on one attachment is printed and the loop continues with the
						// next.
						e.printStackTrace();
					} finally {
						try {
							if (bout != null) {
								bout.close();
							}
							if (in != null) {
								in.close();
							}
						} catch (IOException e) {
							e.printStackTrace();
						}
					}
					//to Add current finished progress after decompression or rejection remainder files size to
					//sent update progress status
					publishProgress();
				}
				//If no download is left unfinished then wipe out the table
				List<TempDownload> unfinished = TempDownloadRepository
						.getInstance().getAllDownloadNotFinished();
				if (unfinished == null || unfinished.isEmpty()){
					// Reached only when no TempDownload row is unfinished; the pause flag is reset
					// with the table.
					TempDownloadRepository.getInstance().deleteAll();
					isAnyPaused = false;
					PreferenceManager.getInstance().setAttachmentPaused(
							false);
				}
				if (isAnyPaused){
					// A cancelled task runs onCancelled instead of onPostExecute, so
					// onFinishDownload is not called for a paused download.
					cancel(true);
				}
				//Decide to prevent from destroy downloading attachment service from server connection
				boolean isOnForeground = ForegroundChecker.getInstance()
						.isAppOnForeground(ContextUtils.getContext());
				if (!isOnForeground){
					// The server connection is kept only while the app is in the foreground.
					GetServerResponse.getInstance().destroy();
				}
			} else {
				isAnyPaused = PreferenceManager.getInstance()
						.isAttachmentPaused();
				// No targets returns false, so onFinishDownload is not called.
				return false;
			}
			return true;
		}

		@Override
		protected void onCancelled() {
			super.onCancelled();
			logger.info("[FileDownload] Service Task is Canceled");
			isAnyPaused = PreferenceManager.getInstance()
					.isAttachmentPaused();
			// While paused, the walking icon keeps showing.
			if (!isAnyPaused){
				ContextUtils.stopWalkingIconService();
			}
			stopSelf();
		}
		
		@Override
		protected void onPostExecute(Boolean result) {
			super.onPostExecute(result);
			logger.info("[FileDownload] Service Task is Finished" + result);
			if (result) {
				// After finish downloading remove all attachments
				onFinishDownload();
			}
			isAnyPaused = PreferenceManager.getInstance()
					.isAttachmentPaused();
			if (!isAnyPaused){
				ContextUtils.stopWalkingIconService();
			}
			// Leads to onDestroy, which clears isRunning and releases the wake lock.
			stopSelf();
		}

	}

	/**
	 * 
	 * This method is for get all target files from saved cache
	 * 
	 * @return List<JSONAttachment> target files
	 */
	protected abstract List<JSONAttachment> getTargetFiles();

	/**
	 * 
	 * This method is for get url endpoint download path for posting payload
	 * 
	 * @return String url
	 */
	protected abstract String getURL();

	/**
	 * 
	 * This method is for get total current download size
	 * 
	 * @return Long total size
	 */
	protected abstract long getFinishedFilesSize();

	/**
	 * 
	 * This method is for remove all attachements after finish downloading from
	 * database
	 * 
	 */
	protected abstract void onFinishDownload();
	
	
	/**
     * Buffer size of 1024*32 bytes
     */
    public static final int BYTES_BUFFER_SIZE = 1024*32;

}
