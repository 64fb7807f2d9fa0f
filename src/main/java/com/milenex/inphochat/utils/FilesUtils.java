/*
 * Builds the app's media folder paths under external storage and does file chores: deleting folder
 * trees, writing bitmaps and raw bytes as JPEG files, copying, listing, Java-serialized cache
 * files and readable sizes. Each getPath* method except getPathOwnImage joins getRoot(), which
 * appends the fixed rootFile suffix to the external storage directory, with folder constants that
 * all end in a slash, so the result is a folder path ending in a slash that callers append file
 * names to. makeDir and makeDir1 build similar paths from resource strings and create them on
 * disk. Static helpers are called directly; the rest go through the one instance from
 * getInstance().
 */
package com.milenex.inphochat.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.fasterxml.jackson.annotation.JsonCreator;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.exception.InphoChatException;
import com.milenex.inphochat.R;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.io.StreamCorruptedException;
import java.nio.channels.FileChannel;
import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class FilesUtils {

    /**
     * Picks the image subfolder in makeDir; chat, like every video, audio and document file, gets
     * a received or sent subfolder instead.
     */
    public enum MediaType {
        profile_picture, chat_wallpaper, channel, group, chat, channel_cover
    }

    /**
     * Read only by makeDir and only for chat media; others adds no subfolder.
     */
    public enum FolderType {
        upload, download, others
    }

    public enum FileType {
        image, video, audio, document;

        /**
         * Jackson calls this to turn JSON text into a FileType. Matching ignores case, so "IMAGE"
         * and "Image" both give image, while null or unknown text gives null rather than an error.
         */
        @JsonCreator
        public static FileType getEnum(String value) {
            for (FileType v : FileType.values()) {
                if (v.name().equalsIgnoreCase(value)) {
                    return v;
                }
            }

            return null;
        }
    }

    /**
     * Eager singleton; the private constructor keeps this the only instance, and it serves the
     * non-static methods.
     */
    private final static FilesUtils instance = new FilesUtils();

    public static FilesUtils getInstance() {
        return instance;
    }

    public static final String folderImage = "Images/";
    public static final String folderVideo = "Videos/";
    public static final String folderAudio = "Audios/";
    public static final String folderDocument = "Documents/";
    private static final String folderProfile = "ProfilePicture/";
    private static final String folderCoupon = "Coupon/";
    private static final String folderPromotion = "Promotion/";
    private static final String folderStickers = "Stickers/";
    private static final String folderChannel = "Channel/";
    private static final String folderGroups = "Group/";
    private static final String folderTempImages = "tempImages/";
    private static final String folderReceived = "Received/";
    private static final String folderSent = "Sent/";
    private static final String folderTempDownload = "Temp/";
    private static final String folderBanner = "Banner/";

    /**
     * Evaluated once, when the class is initialized, from the folder_name resource; getRoot reads
     * the storage directory again on each call and appends this.
     */
    private static final String rootFile = MessageFormat.format("/{0}/.Media/", ContextUtils.getString(R.string.folder_name));
    private static final String fileDebug = "log.txt";

    /**
     * Binary units: GB is 2^30 = 1,073,741,824, which still fits in an int; getSize uses these as
     * thresholds.
     */
    private static final int KB = 1 * 1024;

    private static final int MB = KB * 1024;

    private static final int GB = MB * 1024;

    private static final Logger logger = LoggerFactory.getLogger(FilesUtils.class);

    private FilesUtils() {

    }

    /**
     * Removes the channel image and profile picture folders with their contents; any exception
     * thrown inside is logged, not passed to the caller.
     */
    public static void deleteMandatoryFileAfterFreshInstall() {
        try {
            deleteDirectory(getPathChannelsImage());
            deleteDirectory(getPathProfilePicture());
        } catch (Exception e) {
            logger.error("Exception in delete mandatory file", e);
        }
    }

    /**
     * Returns false without deleting when the path is a plain file or does not exist; only
     * directories go on to the recursive delete.
     */
    public static boolean deleteDirectory(String path) {
        File file = new File(path);
        if (file.isDirectory()) {
            return deleteDirectory(file);
        } else {
            return false;
        }
    }

    /**
     * Depth-first: children are removed before path.delete(), because a folder must be empty
     * before it can be deleted. A failure on a child is not reported directly, but it leaves the
     * folder non-empty, so the final delete returns false. A path that does not exist also returns
     * false.
     */
    public static boolean deleteDirectory(File path) {
        if (path.exists()) {
            File[] files = path.listFiles();
            // listFiles gives null when the path is not a directory or cannot be read; true is
            // then returned and path itself is left in place.
            if (files == null) {
                return true;
            }
            for (File file : files) {
                if (file.isDirectory()) {
                    deleteDirectory(file);
                } else {
                    file.delete();
                }
            }
        }
        return (path.delete());
    }

    /**
     * Encodes as JPEG at quality 100, the maximum, creating or truncating file. On any failure the
     * stream is closed and the cause is rethrown wrapped in InphoChatException.
     */
    public static void saveFile(Bitmap bitmap, File file) throws InphoChatException {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
            out.flush();
            out.close();
        } catch (Exception e) {
            closeQuietly(out);
            throw new InphoChatException(e.getMessage(), e);
        }
    }

    /**
     * jid is inserted unchanged after the fixed prefix; no extension is added.
     */
    public static String getFilenameProfilePicture(String jid) {
        return MessageFormat.format("RHMessenger_{0}", jid);
    }

    public static String getFilePathDebug() {
        // Unlike the media paths, the log file sits directly in the app folder on external
        // storage, beside .Media rather than inside it.
        return Environment.getExternalStorageDirectory().getAbsolutePath() + File.separator + ContextUtils.getString(R.string.folder_name) + File.separator + fileDebug;
    }

    /**
     * Example: with root R this gives R + "Images/Sent/"; the other Sent and Received getters
     * differ only in the type folder.
     */
    public static String getPathSentImage() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderSent);
    }

    public static String getPathSentAudio() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderAudio, folderSent);
    }

    public static String getPathSentDocument() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderDocument, folderSent);
    }

    public static String getPathSentVideo() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderVideo, folderSent);
    }

    /**
     * Returns a file path, not a folder. rootFolder should end with a separator because the name
     * is appended directly. createFileProfilePicture writes to this same path.
     */
    public static String getPathOwnImage(String rootFolder) {
        return MessageFormat.format("{0}RHMessenger_PP.jpg", rootFolder);
    }

    public static String getPathStickersImage() {
        return MessageFormat.format("{0}{1}", getRoot(), folderStickers);
    }

    public static String getPathChannelsImage() {
        return MessageFormat.format("{0}{1}", getRoot(), folderChannel);
    }

    public static String getPathGroupsImage() {
        return MessageFormat.format("{0}{1}", getRoot(), folderGroups);
    }

    /**
     * Despite the name, Temp/ sits directly under the root, not under Images/.
     */
    public static String getPathTempImage() {
        return MessageFormat.format("{0}{1}", getRoot(), folderTempDownload);
    }

    public static String getPathReceivedImage() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderReceived);
    }

    public static String getPathReceivedAudio() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderAudio, folderReceived);
    }

    public static String getPathReceivedDocument() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderDocument, folderReceived);
    }

    public static String getPathReceivedVideo() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderVideo, folderReceived);
    }

    /**
     * deleteAllFilesFromTempImages and getLastImagesPath both work on this folder.
     */
    public static String getPathTempCameraImages() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderTempImages);
    }

    public static String getPathProfilePicture() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderProfile);
    }

    public static String getPathCouponPicture() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderCoupon);
    }

    public static String getPathPromotionImage() {
        return MessageFormat.format("{0}{1}{2}", getRoot(), folderImage, folderPromotion);
    }

    /**
     * One level deeper than the promotion folder: root + "Images/Promotion/Banner/".
     */
    public static String getPathPromotionBannerImage() {
        return MessageFormat.format("{0}{1}", getPathPromotionImage(), folderBanner);
    }

    /**
     * No separator is added because rootFile starts with one; the result is the storage folder +
     * "/folder_name/.Media/", ending in a slash.
     */
    public static String getRoot() {
        return MessageFormat.format("{0}{1}", Environment.getExternalStorageDirectory().toString(), rootFile);
    }

    public static boolean isFileExisted(String pathWithFilename) {
        File file = new File(pathWithFilename);
        return file.exists();
    }

    /**
     * Collects files whose names end in ".csv" (case-sensitive) from parentDir and, recursively,
     * every subfolder. parentDir must be a folder that can be listed, because listFiles returns
     * null otherwise and the loop reads it.
     */
    public static List<File> getListFiles(File parentDir) {
        ArrayList<File> inFiles = new ArrayList<>();
        File[] files = parentDir.listFiles();
        for (File file : files) {
            if (file.isDirectory()) {
                inFiles.addAll(getListFiles(file));
            } else {
                if (file.getName().endsWith(".csv")) {
                    inFiles.add(file);
                }
            }
        }
        return inFiles;
    }

    /**
     * Returns the extension with its dot, taken from the last dot: "a.tar.gz" gives ".gz". With no
     * dot, lastIndexOf is -1 and substring throws; that is caught and gives "". Null input also
     * gives "".
     */
    public static String getFileExtension(String fileName) {
        String extension = "";
        try {
            extension = fileName.substring(fileName.lastIndexOf("."));
        } catch (Exception e) {
            extension = "";
        }
        return extension;
    }

    /**
     * Same rule, applied only to the File's own name, so dots in parent folders never count:
     * "dir.v2/readme" gives "".
     */
    public static String getFileExtension(File file) {
        String fileName = file.getName();
        String extension = "";
        try {
            extension = fileName.substring(fileName.lastIndexOf("."));
        } catch (Exception e) {
            extension = "";
        }
        return extension;
    }

    /**
     * Writes imgData unchanged to rootFolder + RHMessenger_PP.jpg, replacing any earlier file, and
     * returns that path. On failure the error is logged and "" is returned, so an empty result
     * means nothing was saved.
     */
    public String createFileProfilePicture(String rootFolder, byte[] imgData) {
        String pathImage = "";
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(MessageFormat.format("{0}RHMessenger_PP.jpg", rootFolder));
            fileOutputStream.write(imgData);
            fileOutputStream.close();
            // Set only after close succeeds, so a non-empty result means both the write and the
            // close finished.
            pathImage = MessageFormat.format("{0}RHMessenger_PP.jpg", rootFolder);
        } catch (Exception e) {
            closeQuietly(fileOutputStream);
            LoggerUtils.getInstance().writeLogError(logger, "Error createfileprofilePicture ", e);
        }
        return pathImage;
    }

    /**
     * String-keyed form of makeDir. media picks the folder by a case-insensitive name. type adds
     * the received or sent folder for any media, even an unknown one, which leaves the base at
     * getRoot. Returns null and touches no files when ContextUtils has no Context.
     */
    public String makeDir1(String media, String type) {

        String root = null;
        Context context = ContextUtils.getContext();
        if (context != null) {
            root = getRoot();
            if (media.equalsIgnoreCase("Image")) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_images));
            } else if (media.equalsIgnoreCase("Video")) {
                root = MessageFormat.format("{0}{1}", root, context.getResources().getString(R.string.media_video));
            } else if (media.equalsIgnoreCase("Profile Picture")) {
                root = MessageFormat.format("{0}{1}{2}", root, context.getString(R.string.media_images), context.getString(R.string.media_profile));
            } else if (media.equalsIgnoreCase("Chat Wallpaper")) {
                root = MessageFormat.format("{0}{1}{2}", root, context.getString(R.string.media_images), context.getString(R.string.media_chat_wallpaper));
            }

            if (type.equalsIgnoreCase("Download")) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_received));
            } else if (type.equalsIgnoreCase("Upload")) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_sent));
            }

            // Creates the folder and any missing parents; an existing folder is left as it is.
            File dir = new File(root);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }
        return root;
    }

    /**
     * Builds the folder from fileType first, then from mediaType for images. Only chat media
     * (video, audio, document, or an image with MediaType.chat) get the received or sent folder.
     * Example: (image, profile_picture, download) gives root + media_images + media_profile, with
     * nothing added for download, while (audio, any media type, upload) gives root + media_audio +
     * media_sent. Returns null when there is no Context.
     */
    public String makeDir(FileType fileType, MediaType mediaType, FolderType folderType) {
        String root = null;
        boolean isChatMedia = false;
        Context context = ContextUtils.getContext();
        if (context != null) {
            root = getRoot();
            if (fileType.equals(FileType.image)) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_images));
                if (mediaType.equals(MediaType.profile_picture)) {
                    root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_profile));
                } else if (mediaType.equals(MediaType.chat_wallpaper)) {
                    root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_chat_wallpaper));
                } else if (mediaType.equals(MediaType.channel) || mediaType.equals(MediaType.channel_cover)) {
                    root = MessageFormat.format("{0}{1}", root, context.getString(R.string.channel));
                } else if (mediaType.equals(MediaType.group)) {
                    root = MessageFormat.format("{0}{1}", root, context.getString(R.string.group));
                } else if (mediaType.equals(MediaType.chat)) {
                    isChatMedia = true;
                }
            } else if (fileType.equals(FileType.video)) {
                isChatMedia = true;
                root = MessageFormat.format("{0}{1}", root, context.getResources().getString(R.string.media_video));
            } else if (fileType.equals(FileType.audio)) {
                isChatMedia = true;
                root = MessageFormat.format("{0}{1}", root, context.getResources().getString(R.string.media_audio));
            } else if (fileType.equals(FileType.document)) {
                isChatMedia = true;
                root = MessageFormat.format("{0}{1}", root, context.getResources().getString(R.string.media_document));
            }

            if (folderType.equals(FolderType.download) && isChatMedia) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_received));
            } else if (folderType.equals(FolderType.upload) && isChatMedia) {
                root = MessageFormat.format("{0}{1}", root, context.getString(R.string.media_sent));
            }

            // As in makeDir1, missing parents are created and an existing folder is kept.
            File dir = new File(root);
            if (!dir.exists()) {
                dir.mkdirs();
            }
        }

        return root;
    }

    /**
     * mkdirs on the full file path creates every segment as a folder, including the last one. The
     * delete right after removes that empty last folder, or an old file at that path, so saveFile
     * can create it as a file inside the parent folders just made.
     */
    public void saveBitmapToFile(Bitmap bitmap, String filepath) throws InphoChatException {
        File myFile = new File(filepath);

        if (!myFile.exists()) {
            myFile.mkdirs();
        }
        if (myFile.exists()) {
            myFile.delete();
        }
        try {
            FilesUtils.saveFile(bitmap, myFile);
        } catch (Exception e) {
            throw new InphoChatException(e.getMessage(), e);
        }
    }

    /**
     * Saves as filepath/filename.jpg. filepath is the folder and is created if missing; an
     * existing file with that name is deleted before writing.
     */
    public void saveBitmapToFile(Bitmap bitmap, String filename, String filepath) throws InphoChatException {
        File myFile = new File(filepath);

        if (!myFile.exists()) {
            myFile.mkdirs();
        }
        String fname = MessageFormat.format("{0}.jpg", filename);
        myFile = new File(myFile, fname);
        if (myFile.exists()) {
            myFile.delete();
        }
        try {
            FilesUtils.saveFile(bitmap, myFile);
        } catch (Exception e) {
            throw new InphoChatException(e.getMessage(), e);
        }
    }

    /**
     * Copies the file through channel transfer. If the source is missing, this is logged and the
     * method returns without creating destFile; otherwise destFile is created or truncated.
     */
    public void copyFile(File sourceFile, File destFile) throws IOException {
        FileInputStream inputFile = null;
        FileChannel source = null;
        FileOutputStream outputFile = null;
        FileChannel destination = null;

        if (!sourceFile.exists()) {
            logger.info("[File] Source file not existed : " + sourceFile.getAbsolutePath());
            return;
        }
        try {
            inputFile = new FileInputStream(sourceFile);
            source = inputFile.getChannel();
            outputFile = new FileOutputStream(destFile);
            destination = outputFile.getChannel();
            if (destination != null && source != null) {
                destination.transferFrom(source, 0, source.size());
            }
            // Closing explicitly lets a close failure reach the caller as IOException on the
            // success path. The finally block then closes anything an earlier exception left open,
            // and closing an already closed stream or channel has no effect.
            if (inputFile != null) {
                inputFile.close();
            }
            if (source != null) {
                source.close();
            }
            if (outputFile != null) {
                outputFile.close();
            }
            if (destination != null) {
                destination.close();
            }
        } finally {
            closeQuietly(inputFile);
            closeQuietly(source);
            closeQuietly(outputFile);
            closeQuietly(destination);
        }
    }

    /**
     * Deletes the direct entries of the camera temp folder; a subfolder that still has contents
     * stays, because delete fails on non-empty folders. A missing folder is created only if its
     * parent exists, since mkdir does not create parents.
     */
    public void deleteAllFilesFromTempImages() {
        File folder = new File(getPathTempCameraImages());
        if (folder.exists()) {
            File[] listOfFiles = folder.listFiles();
            assert listOfFiles != null;
            for (File listOfFile : listOfFiles) {
                listOfFile.delete();
            }
        } else {
            folder.mkdir();
        }
    }

    /**
     * Returns the full path of the first regular file in listFiles order, which File does not
     * define, so with several files the choice is not by name or date. Returns "" when the folder
     * is missing, cannot be read or has no files.
     */
    public String getLastImagesPath() {
        File folder = new File(getPathTempCameraImages());
        File[] listOfFiles = folder.listFiles();
        assert listOfFiles != null;
        if (listOfFiles == null) {
            return "";
        }
        for (File listOfFile : listOfFiles) {
            if (listOfFile.isFile()) {
                return MessageFormat.format("{0}{1}", getPathTempCameraImages(), listOfFile.getName());
            }
        }
        return "";
    }

    /**
     * Copies in 1024-byte chunks until read returns -1. Neither stream is flushed or closed, so
     * the caller owns both.
     */
    public void copyFile(InputStream in, OutputStream out) throws IOException {
        byte[] buffer = new byte[1024];
        int read;
        while ((read = in.read(buffer)) != -1) {
            out.write(buffer, 0, read);
        }
    }

    /**
     * When file is given, this only wraps that path: nothing is written and txtImport is ignored.
     * Otherwise it writes txtImport to filename.vcf or filename.txt in the external storage root,
     * replacing any earlier content, and marks the file for deletion when the VM exits normally.
     * Failures are logged and the File is still returned, possibly unwritten.
     */
    public File createEmailFile(String filename, String file, String txtImport, boolean isVcard) {
        File emailFile = null;
        try {
            if (file != null) {
                emailFile = new File(file);
            } else {
                if (isVcard) {
                    emailFile = new File(Environment.getExternalStorageDirectory(), MessageFormat.format("{0}.vcf", filename));
                    emailFile.deleteOnExit();
                } else {
                    emailFile = new File(Environment.getExternalStorageDirectory(), MessageFormat.format("{0}.txt", filename));
                    emailFile.deleteOnExit();
                }
                FileWriter w = new FileWriter(emailFile);
                w.append(txtImport);
                w.flush();
                w.close();
            }
        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogError(FilesUtils.logger, "create file IOException EmailSharingUtils Error", e);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(FilesUtils.logger, "create file EmailSharingUtils Error", e);
        }
        return emailFile;
    }

    /**
     * Does nothing for null or missing files; the result of delete is not passed back.
     */
    public static void deleteFile(File file) {
        try {
            if (file != null && file.exists()) {
                file.delete();
            }
        } catch (Exception e) {
            logger.error("Exception in delete file", e);
        }
    }

    /**
     * Writes data with Java serialization, so data and everything it references must be
     * Serializable, or an IOException is thrown. The file stream opens before the try, so if
     * opening fails the error goes to the caller with nothing to close; any later failure closes
     * both streams in finally. readCacheObject reads the result back.
     */
    public static void saveCacheObject(File file, Object data) throws IOException {
        FileOutputStream fos = new FileOutputStream(file);
        ObjectOutputStream oos = null;
        try {
            oos = new ObjectOutputStream(fos);
            oos.writeObject(data);
            oos.close();
            fos.close();
        } finally {
            closeQuietly(oos);
            closeQuietly(fos);
        }
        // Reached only on success; logs the size formatted by getFileSize.
        logger.debug("Save Cache : " + file.getAbsolutePath() + " with size : " + getFileSize(file));
    }

    /**
     * Every exception inside is caught and logged, so a missing, corrupt or class-incompatible
     * file gives null instead of an exception; null here means a cache miss.
     */
    public static Object readCacheObject(File file, Context context) throws StreamCorruptedException, IOException,
            ClassNotFoundException {
        try {
            Object object = null;
            if (file != null && file.exists()) {
                FileInputStream fin = new FileInputStream(file);
                try {
                    ObjectInputStream ois = new ObjectInputStream(fin);
                    object = ois.readObject();
                    ois.close();
                } finally {
                    closeQuietly(fin);
                }
            }
            return object;
        } catch (Exception e) {
            logger.error("Exception in reading cache", e);
            return null;
        }
    }

    /**
     * A missing file counts as 0 bytes, giving "0.00 bytes ".
     */
    public static String getFileSize(File file) {
        double fileLength = 0;
        if (file.exists()) {
            fileLength = file.length();
        }
        return getSize(fileLength);
    }

    /**
     * Uses the largest unit the size reaches, with two decimals, the default locale's separator
     * and a trailing space. Example: 1,572,864 / 1,048,576 = 1.5, giving "1.50 Mb ". 500 gives
     * "500.00 bytes ".
     */
    public static String getSize(double size) {
        String returnSize = "";

        if (size >= GB) {
            size /= GB;
            returnSize = String.format(Locale.getDefault(), "%.2f Gb ", size);
        } else if (size < GB && size >= MB) {
            size /= MB;
            returnSize = String.format(Locale.getDefault(), "%.2f Mb ", size);
        } else if (size < MB && size >= KB) {
            size /= KB;
            returnSize = String.format(Locale.getDefault(), "%.2f Kb ", size);
        } else {
            returnSize = String.format(Locale.getDefault(), "%.2f bytes ", size);
        }
        return returnSize;
    }

    /**
     * Builds a path in the app's private cache directory; the file itself is not created.
     */
    public static File getCacheFile(Context context, String fileName) {
        File cDir = context.getCacheDir();
        return new File(cDir.getPath() + "/" + fileName);
    }

    /**
     * Closes a stream left open by a failure; null is skipped, and a failed close is logged.
     */
    public static void closeQuietly(Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ex) {
                logger.error("Exception ", ex);
            }
        }
    }
}
