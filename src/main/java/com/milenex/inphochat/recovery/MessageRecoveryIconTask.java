/*
 * Refreshes the download indicator and may resume attachment downloads on a background thread.
 * When unfinished temp downloads exist, it works out percent done from finished and total record
 * counts. It sends that progress and the pause flag both to the walking-icon service and as a
 * local broadcast. If downloads are not paused and the download service is not running, it starts
 * the service on Wi-Fi or stops it otherwise.
 */
package com.milenex.inphochat.recovery;

import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;

import com.milenex.inphochat.data.TempDownloadRepository;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.services.WalkingIconService;
import com.milenex.inphochat.sharingfile.AttachmentDownloadService;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.NetworkManager;

import java.util.List;

public class MessageRecoveryIconTask extends Thread {
    @Override
    public void run() {
        List<TempDownload> temp = TempDownloadRepository.getInstance().getAllDownloadNotFinished();
        int tempSize = 0;
        if (temp != null){
            tempSize = temp.size();
        }

        // Only Show if there is download in temp
        if (tempSize > 0){
            int downloadSize = (int) TempDownloadRepository.getInstance().getAllDownloadFinishedSize();
            boolean isPaused = PreferenceManager.getInstance().isAttachmentPaused();
            List<TempDownload> temporary = TempDownloadRepository.getInstance().getAll();
            int allFileSize = 0;
            if (temporary != null){
                allFileSize = temporary.size();
            }
            // Example: 3 finished out of 12 records gives 25.0, which is cut to 25 when put in the
            // intent.
            double progress = ((double) downloadSize / (double) allFileSize) * 100;

            // One intent both starts the icon service and goes out as a local broadcast, so the
            // service and any local receivers see the same extras.
            final Intent intent = new Intent(ContextUtils.getContext(), WalkingIconService.class);
            intent.setAction("FileDownloadService:updateProgress");
            intent.putExtra("FileDownloadService:isStart", false);
            intent.putExtra("FileDownloadService:isProgress", true);
            intent.putExtra("FileDownloadService:isFinish", false);
            intent.putExtra("FileDownloadService:progressStatus", (int) progress);
            intent.putExtra("FileDownloadService:progressPaused", isPaused);
            ContextUtils.getContext().startService(intent);

            LocalBroadcastManager localBroadcastManager = LocalBroadcastManager.getInstance(ContextUtils.getContext());
            if(localBroadcastManager != null) {
                localBroadcastManager.sendBroadcast(intent);
            }

            // Start Download
            if (!isPaused) {
                boolean isServiceRunning = AttachmentDownloadService.isServiceRunning();
                if (!isServiceRunning){
                    final Intent attchDownloadService = new Intent(ContextUtils.getContext(), AttachmentDownloadService.class);
                    if (NetworkManager.getInstance().isConnectingToWifi()) {
                        ContextUtils.getContext().startService(attchDownloadService);
                    }else{
                        ContextUtils.getContext().stopService(attchDownloadService);
                    }
                }
            }
        }
    }
}
