package com.milenex.inphochat.sharingfile.contact;

import com.milenex.inphochat.sharingfile.DownloadService;
import com.milenex.inphochat.sharingfile.UploadService;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Singleton queue of the pending downloads and uploads that DownloadService and UploadService
 * work through. Downloads are keyed by file name, uploads by packet id; the lists are safe to read
 * while tasks are added or removed.
 */
public class FileTransferManager {
    private static final FileTransferManager instance = new FileTransferManager();
    private final List<DownloadService.DownloadTask> downloadTasks = new CopyOnWriteArrayList<>();
    private final List<UploadService.UploadTask> uploadTasks = new CopyOnWriteArrayList<>();

    private FileTransferManager() {
    }

    public static FileTransferManager getInstance() {
        return instance;
    }

    /**
     * A file already queued is not queued a second time.
     */
    public void addDownloadTask(DownloadService.DownloadTask task) {
        for (DownloadService.DownloadTask queued : downloadTasks) {
            if (queued.getFilename() != null && queued.getFilename().equals(task.getFilename())) {
                return;
            }
        }
        downloadTasks.add(task);
    }

    public void removeDownloadTask(String filename) {
        for (DownloadService.DownloadTask task : downloadTasks) {
            if (task.getFilename() != null && task.getFilename().equals(filename)) {
                downloadTasks.remove(task);
            }
        }
    }

    public List<DownloadService.DownloadTask> getDownloadTasks() {
        return downloadTasks;
    }

    public void addUploadTask(UploadService.UploadTask task) {
        uploadTasks.add(task);
    }

    public void removeUploadTask(String id) {
        for (UploadService.UploadTask task : uploadTasks) {
            if (task.getId() != null && task.getId().equals(id)) {
                uploadTasks.remove(task);
            }
        }
    }

    public List<UploadService.UploadTask> getUploadTasks() {
        return uploadTasks;
    }
}
