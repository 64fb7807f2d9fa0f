/*
 * Supplies the download service with its work. It gives the pending downloads from
 * TempDownloadRepository grouped into request batches, the total size already finished, and the
 * endpoint built from Config.ACTION_URL plus a string resource. getTargetFiles turns each pending
 * record into a token and file-type entry, and deletes records whose URL yields no token.
 * isServiceRunning checks by class name among the running services.
 */
package com.milenex.inphochat.sharingfile;

import android.app.ActivityManager;
import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.recovery.JSONAttachment;
import com.milenex.inphochat.recovery.JSONAttachmentDownload;
import com.milenex.inphochat.services.FileDownloadService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.URLParserUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

public class AttachmentDownloadService extends FileDownloadService{
	
	/**
	 * Upper bound on the entries placed in one JSONAttachment batch by getTargetFiles.
	 */
	public final static int MAX_DOWNLOAD_PER_BATCH = 5;

	private final static Logger logger = LoggerFactory.getLogger(AttachmentDownloadService.class);
	
	public static boolean isServiceRunning() {
		ActivityManager manager = (ActivityManager) ContextUtils.getContext().getSystemService(Context.ACTIVITY_SERVICE);
		for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
			if (AttachmentDownloadService.class.getName().equals(service.service.getClassName())) {
				return true;
			}
		}
		return false;
	}
	
	@Override
	protected void onFinishDownload() {
	}
	
	@Override
	protected long getFinishedFilesSize() {
		return TempDownloadRepository.getInstance().getAllDownloadFinishedSize();
	}

	@Override
	protected List<JSONAttachment> getTargetFiles() {
		List<TempDownload> tempFileList = TempDownloadRepository.getInstance().getAllDownloadNotFinished();
		// Returns null when nothing is pending, but an empty list when every pending record lacked
		// a token.
		if (tempFileList == null || tempFileList.isEmpty())
			return null;

		Set<JSONAttachmentDownload> fileInfoSet = new HashSet<JSONAttachmentDownload>();
		List<JSONAttachment> listAttachment = new ArrayList<JSONAttachment>();
		JSONAttachment jsonAttachment = new JSONAttachment();

		Iterator<TempDownload> tempFileIterator = tempFileList.iterator();
		while (tempFileIterator.hasNext()) {
			TempDownload currTempFile = tempFileIterator.next();
			if (currTempFile == null)
				continue;

			String token = URLParserUtils.getTokenFromUrl(currTempFile
					.getDownloadURL());
			if (token != null) {
				JSONAttachmentDownload attachmentDownload = new JSONAttachmentDownload();
				attachmentDownload.setToken(token);
				attachmentDownload.setFileType(currTempFile.getDownloadType());
				
				fileInfoSet.add(attachmentDownload);

				// A batch is closed as soon as its set reaches five entries. For example, 12
				// records with tokens yield batches of 5, 5 and 2.
				if (fileInfoSet.size() >= MAX_DOWNLOAD_PER_BATCH) {
					jsonAttachment.setFileInfo(fileInfoSet);

					listAttachment.add(jsonAttachment);

					jsonAttachment = new JSONAttachment();
					fileInfoSet = new HashSet<JSONAttachmentDownload>();
				}
			} else {
				// Records whose URL yields no token are deleted from the repository, so they are
				// not offered again.
				logger.info("No Token available for url "
						+ currTempFile.getDownloadURL());
				// Drop entries without a token
				TempDownloadRepository.getInstance().delete(currTempFile);
			}
		}

		// Adds the leftover partial batch, if there is one.
		if (fileInfoSet != null && !fileInfoSet.isEmpty()) {
			jsonAttachment = new JSONAttachment();
			jsonAttachment.setFileInfo(fileInfoSet);
			listAttachment.add(jsonAttachment);
		}

		return listAttachment;
	}

	@Override
	protected String getURL() {
		return Config.ACTION_URL + getString(R.string.action_download_files);
	}
}
