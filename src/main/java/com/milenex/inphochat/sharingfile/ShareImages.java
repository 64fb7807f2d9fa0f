/*
 * Turns the result of a picker, camera or file-viewer activity into an ImagesModel that points at
 * a private copy of the chosen file, and hands that model to UploadFile. getImageModel dispatches
 * on the request code to a path lookup: a media store query, FilePathUtils, the path from
 * FilesUtils.getLastImagesPath, or an intent extra. Each route that finds a file ends in
 * createFile, which copies it into a directory from FilesUtils.makeDir under a name chosen by
 * media type and source. For images, rotateImages1 then re-encodes the copy when it exceeds
 * Config.maksSizeOfImages or carries an EXIF rotation, and attaches a small Base64 JPEG thumbnail.
 * The class is an eager singleton with no mutable state of its own; only the two UploadFile
 * methods are synchronized.
 */
package com.milenex.inphochat.sharingfile;

import static android.app.Activity.RESULT_OK;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.Base64;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.model.ImagesModel;
import com.milenex.inphochat.model.VideoData;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.FilePathUtils;
import com.milenex.inphochat.utils.FileSharingUtils;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.LoggerUtils;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DateFormat;
import java.text.MessageFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

@SuppressLint("NewApi")
public class ShareImages {
    /**
     * Created when the class loads, so getInstance never returns null and needs no locking; the
     * private constructor keeps it the only instance.
     */
    private static final ShareImages instance = new ShareImages();
    private static final Logger logger = LoggerFactory.getLogger(ShareImages.class);

    private ShareImages() {
    }

    public static ShareImages getInstance() {
        return instance;
    }

    /**
     * Tells createFile and the rotate methods where a file came from: camera names use a fixed
     * .jpg extension, while gallery names take the source file's extension; rotateImages2 also
     * re-encodes every camera image.
     */
    public enum ImagesSource {
        camera,
        gallery
    }

    /**
     * Returns null for any result other than RESULT_OK, for an unknown request code, and when a
     * KitKat branch gets a null URI; otherwise it returns what the chosen lookup and createFile
     * produce, which may also be null. Picker codes resolve the URI through the media store DATA
     * column, KitKat codes go through FilePathUtils after taking a persistable grant, the camera
     * code ignores the intent, and the file viewer passes a plain path that is treated as a
     * gallery document.
     */
    @SuppressLint("NewApi")
    public ImagesModel getImageModel(int resultCode, int requestCode, Intent data, FilesUtils.MediaType typeOfImage, String jid) {
        if (resultCode == RESULT_OK) {
            if (requestCode == AppConstant.PHOTO_CONSTANT) {
                // data must be non-null on every branch except the camera one, which reads nothing
                // from the intent.
                Uri selectedImageUri = data.getData();
                return getPath(selectedImageUri, typeOfImage, jid, FilesUtils.FileType.image);
            } else if (requestCode == AppConstant.CAMERA_CONSTANT) {
                return getCameraImagePath(typeOfImage, jid);
            } else if (requestCode == AppConstant.AUDIO_CONSTANT || requestCode == AppConstant.AUDIO_GALLERY_CONSTANT) {
                Uri selectedImageUri = data.getData();
                return getPath(selectedImageUri, typeOfImage, jid, FilesUtils.FileType.audio);
            } else if (requestCode == AppConstant.VIDEO_CONSTANT || requestCode == AppConstant.VIDEO_GALLERY_CONSTANT) {
                Uri selectedImageUri = data.getData();
                return getPath(selectedImageUri, typeOfImage, jid, FilesUtils.FileType.video);
            } else if (requestCode == AppConstant.AUDIO_KITKAT_GALLERY_CONSTANT) {
                Uri originalUri = getKitKatUri(data);
                if (originalUri != null) {
                    return getFileSharingModel(originalUri, typeOfImage, jid, FilesUtils.FileType.audio);
                }
            } else if (requestCode == AppConstant.VIDEO_KITKAT_GALLERY_CONSTANT) {
                Uri originalUri = getKitKatUri(data);
                if (originalUri != null) {
                    return getFileSharingModel(originalUri, typeOfImage, jid, FilesUtils.FileType.video);
                }
            } else if (requestCode == AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT) {
                Uri originalUri = getKitKatUri(data);
                if (originalUri != null) {
                    return getFileSharingModel(originalUri, typeOfImage, jid, FilesUtils.FileType.image);
                }
            } else if (requestCode == AppConstant.FILE_VIEWER_CONSTANT) {
                // Precondition: the viewer activity puts the chosen path under the "file" extra;
                // the copy keeps that file's name.
                String path = data.getExtras().getString("file");
                File file = new File(path);
                return createFile(file, ImagesSource.gallery, typeOfImage, jid, FilesUtils.FileType.document);
            }
        }
        return null;
    }

    /**
     * Keeps only the read and write grant bits from the intent flags and asks the content resolver
     * to persist them, so the URI stays readable after the picker's temporary grant ends. Any
     * failure, such as a URI without a persistable grant, is logged and swallowed, and the URI is
     * returned either way, so callers only check it for null.
     */
    private Uri getKitKatUri(Intent data) {
        Uri originalUri = data.getData();
        try {
            final int takeFlags = data.getFlags() & (Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
            ContextUtils.getContext().getContentResolver().takePersistableUriPermission(originalUri, takeFlags);
        } catch (Exception e) {
            logger.error("Exception ", e);
        }
        return originalUri;
    }


    /**
     * Returns null when FilePathUtils finds no path or the file does not exist; otherwise the file
     * goes to createFile as a gallery file.
     */
    public ImagesModel getFileSharingModel(Uri uri, FilesUtils.MediaType typeOfImage, String jid, FilesUtils.FileType fileType) {
        ImagesModel model = null;
        String imagePath = FilePathUtils.getPath(ContextUtils.getContext(), uri);
        if (imagePath!=null){
            File file = new File(imagePath);
            if (file.exists()) {
                model = createFile(file, ImagesSource.gallery, typeOfImage, jid, fileType);
            }
        }
        return model;
    }

    /**
     * Reads the first row of the DATA column, which holds an absolute path for media store items;
     * the Images constant names the same column that audio and video rows use, so one projection
     * serves all three types. The result is null when the query returns no cursor, the provider
     * lacks the column, or the cursor is empty. The cursor is closed on both inner branches before
     * createFile runs, so the copy never keeps it open.
     */
    public ImagesModel getPath(Uri uri, FilesUtils.MediaType typeOfImage, String jid, FilesUtils.FileType fileType) {
        ImagesModel model = null;
        System.out.println("[Time]Check11");
        // try to retrieve the file path from the media store
        String[] projection = {MediaStore.Images.Media.DATA};
        Cursor cursor = ContextUtils.getContext().getContentResolver().query(uri, projection, null, null, null);
        if (cursor != null) {
            int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
            if (column_index >= 0 && cursor.moveToFirst()) {
                System.out.println("[Time]Check12");
                File file = new File(cursor.getString(column_index));
                cursor.close();
                model = createFile(file, ImagesSource.gallery, typeOfImage, jid, fileType);
            } else {
                cursor.close();
            }
        }
        return model;
    }

    /**
     * Shrinks the bitmap to a 50-pixel-wide thumbnail, compresses it as JPEG at quality 100 and
     * returns the bytes as Base64 text; the DEFAULT flags insert line breaks every 76 characters.
     * A null thumbnail makes compress throw, which lands in the catch, so the method returns null
     * instead of propagating.
     */
    public String thumbnailFromBitmap(Bitmap bitmap) {
        String thumbnailPath;

        try {
            System.out.println("[Time]Check000000101");
            Bitmap thumbnailBitmap = createThumbnail(bitmap);
            System.out.println("[Time]Check000000102");
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
            byte[] thumbnailImageData = bos1.toByteArray();
            bos1.close();
            System.out.println("[Time]Check000000103");
            thumbnailPath = Base64.encodeToString(thumbnailImageData, Base64.DEFAULT);
            System.out.println("[Time]Check000000104");
        } catch (Exception e) {
            thumbnailPath = null;
            LoggerUtils.getInstance().writeLogError(logger, "Error get Thumbnail ", e);
        }


        return thumbnailPath;
    }

    /**
     * Same encoding as thumbnailFromBitmap, but the bitmap is decoded from the file with a
     * power-of-two sample size that keeps both sides at least 50 pixels, without cropping. For a
     * 4000x3000 photo the sample size is 32, giving about 125x93 before encoding. A missing file
     * or an undecodable image leads to a null result.
     */
    public String thumbnail(String pathFile) {
        String thumbnailPath;
        try {
            System.out.println("[Time]Check000000101");
            Bitmap thumbnailBitmap = createThumbnail(pathFile);
            System.out.println("[Time]Check000000102");
            ByteArrayOutputStream bos1 = new ByteArrayOutputStream();
            thumbnailBitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos1);
            byte[] thumbnailImageData = bos1.toByteArray();
            bos1.close();
            System.out.println("[Time]Check000000103");
            thumbnailPath = Base64.encodeToString(thumbnailImageData, Base64.DEFAULT);
            System.out.println("[Time]Check000000104");
        } catch (Exception e) {
            thumbnailPath = null;
            LoggerUtils.getInstance().writeLogError(logger, "Error get Thumbnail ", e);
        }
        return thumbnailPath;
    }

    /**
     * Fixes the width at 50 and scales the height by the same ratio, then lets ThumbnailUtils
     * scale and center-crop to that box. Example: 800x600 gives ratio 0.0625 and height 37.5,
     * truncated to 37, so the result is 50x37. Returns null for a null input or when the call
     * throws.
     */
    public Bitmap createThumbnail(Bitmap bitmap) {
        Bitmap thumbnailBitmap = null;
        if (bitmap != null) {
            try {
                int imgWidth = bitmap.getWidth();

                int imgHeight = bitmap.getHeight();

                int newWidth = 50;
                // The cast comes before the division; with int division any image wider than 50
                // would give a ratio of 0.
                double ratio = (double) newWidth / imgWidth;
                double newHeight = imgHeight * ratio;

                thumbnailBitmap = ThumbnailUtils.extractThumbnail(bitmap, newWidth, (int) newHeight);
            } catch (Exception e) {
                logger.error("Exception ", e);
            }
        }
        return thumbnailBitmap;
    }

    /**
     * Only FileNotFoundException is caught here; a file that opens but cannot be decoded still
     * gives null, because decodeStream returns null rather than throwing.
     */
    public Bitmap createThumbnail(String path) {
        Bitmap bitmap = null;
        try {
            bitmap = resizeImage(path, 50);
        } catch (FileNotFoundException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error creating Thumbnail", e);
        }
        return bitmap;
    }

    /**
     * For single chats the model's jid is converted with getUserIDfromJID before upload; other
     * chat types pass it through unchanged. The upload is requested with an empty message. Being
     * synchronized on the singleton, it also serializes against the other UploadFile overload.
     */
    public synchronized void UploadFile(ImagesModel imagesModel, ChatManager.Type type, FilesUtils.FileType fileType) {
        if (type.equals(ChatManager.Type.singlechat)) {
            imagesModel.setJid(XMPPClientConnection.getInstance().getUserIDfromJID(imagesModel.getJid()));
        }
        UploadFile.getInstance().requestToUpload(UploadFile.Type.chat, null, imagesModel, "", fileType, type);
    }

    /**
     * Builds the model from an activity result and requests its upload with the given message. The
     * model is built with MediaType.chat and a null jid, so images get timestamp names in the
     * directory makeDir returns for chat uploads; the real jid is set only afterwards, converted
     * for single chats. An unresolvable result returns without uploading or reporting anything.
     * The file copy and any re-encoding run under the instance lock, so a large image holds up
     * other calls to either overload until it finishes.
     */
    public synchronized void UploadFile(String jid, int resultCode, int requestCode, Intent data, Boolean broadcast, String message, ChatManager.Type type, FilesUtils.FileType fileType) {
        System.out.println("[Time] Check1");
        ImagesModel imagesModel = ShareImages.getInstance().getImageModel(resultCode, requestCode, data, FilesUtils.MediaType.chat, null);
        System.out.println("[Time] Check2");
        if (imagesModel == null) {
            return;
        }
        imagesModel.setJid(type.equals(ChatManager.Type.singlechat) ? XMPPClientConnection.getInstance().getUserIDfromJID(jid) : jid);
        imagesModel.setBroadcast(broadcast);
        System.out.println("[Time] Check3");
        UploadFile.getInstance().requestToUpload(UploadFile.Type.chat, null, imagesModel, message, fileType, type);
        System.out.println("[Time] Check4");
    }

    /**
     * Decodes the file twice: first only its bounds, then its pixels with the sample size chosen
     * in between. Each stream is closed after use, and a close failure is only logged. A missing
     * file throws FileNotFoundException from the first open.
     */
    public Bitmap resizeImage(String path, int targetSize) throws FileNotFoundException {
        File f = new File(path);
        BitmapFactory.Options o = new BitmapFactory.Options();
        o.inJustDecodeBounds = true;
        // These two settings only affect the bounds pass, which produces no pixels; the pixel
        // decode below uses fresh default options.
        o.inTargetDensity = ContextUtils.getContext().getResources().getDisplayMetrics().densityDpi;
        o.inScaled = true;
        FileInputStream fis = new FileInputStream(f);
        BitmapFactory.decodeStream(fis, null, o);
        try {
            fis.close();
        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogError(logger, "rezize image error", e);
        }
        // largest power-of-two sample size that keeps both sides at least the target size
        int scale = 1;
        // Example with targetSize 1000 on a 4000x3000 image: scale 1 passes (2000 and 1500), scale
        // 2 fails because 3000/2/2 is 750, so scale stays 2 and the decode is 2000x1500. The
        // shorter side decides when the loop stops.
        while (o.outWidth / scale / 2 >= targetSize &&
                o.outHeight / scale / 2 >= targetSize) {
            scale *= 2;
        }
        // Fresh options, so inJustDecodeBounds is off and pixels are returned. targetSize acts
        // as a lower bound per side, not an exact size.
        BitmapFactory.Options o2 = new BitmapFactory.Options();
        o2.inSampleSize = scale;
        FileInputStream fis2 = new FileInputStream(f);
        Bitmap output = BitmapFactory.decodeStream(fis2, null, o2);
        try {
            fis2.close();
        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error resezing bitmap ", e);
        }
        return output;
    }

    /**
     * Takes the path from FilesUtils.getLastImagesPath rather than from the result intent, then
     * handles the photo as a camera image in createFile.
     */
    public ImagesModel getCameraImagePath(FilesUtils.MediaType typeOfImages, String jid) {
        File f = new File(FilesUtils.getInstance().getLastImagesPath());
        return createFile(f, ImagesSource.camera, typeOfImages, jid, FilesUtils.FileType.image);
    }

    /**
     * Copies the source into the upload directory from makeDir and returns a model for the copy;
     * images go on to rotateImages1, while audio, video and documents go to their own model
     * builders. Any exception, including a failed copy, is logged and gives null, and a fileType
     * with no branch also ends in null.
     */
    public ImagesModel createFile(File file, ImagesSource source, FilesUtils.MediaType typeOfImage, String jid, FilesUtils.FileType fileType) {
        try {
            System.out.println("[Time]Check14");
            //get storage path
            String path = FilesUtils.getInstance().makeDir(fileType, typeOfImage, FilesUtils.FolderType.upload);
            // Formats the time to the second as 14 digits, so two files of the same type handled
            // within one second get the same name and the later copy replaces the earlier one.
            DateFormat dateFormat = new SimpleDateFormat("yyyyMMddHHmmss");
            Date date = new Date();
            String sentTimeFormat = dateFormat.format(date);
            String filename = "";
            File newFile = null;
            if (fileType.equals(FilesUtils.FileType.image)) {
                // Profile pictures, wallpapers, channel images, covers and group images get fixed
                // or jid-based names rather than timestamps, so each new pick of that kind reuses
                // the same name.
                if (typeOfImage.equals(FilesUtils.MediaType.profile_picture)) {
                    if (source.equals(ImagesSource.gallery)) {
                        String ext = FilesUtils.getFileExtension(file);
                        filename = MessageFormat.format("RHMessenger_PP{0}", ext);
                        // The directory and name are joined by plain concatenation, so path must
                        // already end with a separator; the camera branches use the two-argument
                        // File constructor instead.
                        newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                        FilesUtils.getInstance().copyFile(file, newFile);
                    } else {
                        filename = String.format("RHMessenger_PP.jpg");
                        newFile = new File(path, filename);
                    }
                } else if (typeOfImage.equals(FilesUtils.MediaType.chat_wallpaper)) {
                    //set file path and name
                    String ext = com.milenex.inphochat.utils.FilesUtils.getFileExtension(file);
                    // A null or empty jid falls back to one shared wallpaper name, so each such
                    // pick overwrites the same file.
                    if (jid != null && !jid.equals(""))
                        filename = MessageFormat.format("{0}_CW{1}", jid, ext);
                    else
                        filename = MessageFormat.format("RHMessenger_CW{0}", ext);

                    newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                    FilesUtils.getInstance().copyFile(file, newFile);
                } else if (typeOfImage.equals(FilesUtils.MediaType.channel)) {
                    //set file path and name
                    String ext = com.milenex.inphochat.utils.FilesUtils.getFileExtension(file);
                    // Channel and group images are named by jid alone; MessageFormat renders a
                    // null jid as the text "null".
                    filename = MessageFormat.format("{0}{1}", jid, ext);
                    newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                    FilesUtils.getInstance().copyFile(file, newFile);
                } else if (typeOfImage.equals(FilesUtils.MediaType.channel_cover)) {
                    //set file path and name
                    String ext = com.milenex.inphochat.utils.FilesUtils.getFileExtension(file);
                    filename = MessageFormat.format("{0}{1}", "cover_" + jid, ext);
                    newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                    FilesUtils.getInstance().copyFile(file, newFile);
                } else if (typeOfImage.equals(FilesUtils.MediaType.group)) {
                    //set file path and name
                    String ext = com.milenex.inphochat.utils.FilesUtils.getFileExtension(file);
                    filename = MessageFormat.format("{0}{1}", jid, ext);
                    newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                    FilesUtils.getInstance().copyFile(file, newFile);
                } else if (source.equals(ImagesSource.gallery)) {
                    com.milenex.inphochat.utils.FilesUtils filesUtils = com.milenex.inphochat.utils.FilesUtils.getInstance();
                    //set file path and name
                    String ext = com.milenex.inphochat.utils.FilesUtils.getFileExtension(file);
                    filename = MessageFormat.format("RHMessenger_{0}{1}", sentTimeFormat, ext);
                    newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                    filesUtils.copyFile(file, newFile);
                } else if (source.equals(ImagesSource.camera)) {
                    //set file path and name
                    filename = MessageFormat.format("RHMessenger_{0}.jpg", sentTimeFormat);
                    newFile = new File(path, filename);
                    com.milenex.inphochat.utils.FilesUtils.getInstance().copyFile(file, newFile);
                }
                // Both files go to rotateImages1: orientation and size are read from the original,
                // and any re-encoded output overwrites the copy.
                return rotateImages1(file, newFile, source);

            } else if (fileType.equals(FilesUtils.FileType.audio)) {
                //set file path and name
                String ext = FilesUtils.getFileExtension(file);
                filename = MessageFormat.format("RHMessenger_{0}{1}", sentTimeFormat, ext);
                newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                FilesUtils.getInstance().copyFile(file, newFile);
                // Audio and document copies get an empty thumbnail, while video derives one from
                // the copied file.
                return getAudioModel(newFile);

            } else if (fileType.equals(FilesUtils.FileType.video)) {
                //set file path and name
                String ext = FilesUtils.getFileExtension(file);
                filename = MessageFormat.format("RHMessenger_{0}{1}", sentTimeFormat, ext);

                newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                FilesUtils.getInstance().copyFile(file, newFile);
                return getVideoModel(newFile);
            } else if (fileType.equals(FilesUtils.FileType.document)) {
                //set file path and name
                filename = file.getName();
                newFile = new File(MessageFormat.format("{0}{1}", path, filename));
                FilesUtils.getInstance().copyFile(file, newFile);
                return getDocumentModel(newFile);
            }

            System.out.println("[Time]Check15");
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error finding image path from camera", e);
        }
        return null;
    }


    /**
     * Reads the EXIF orientation and size of the original file and re-encodes the copy as a
     * quality-100 JPEG only when the file is over Config.maksSizeOfImages (compared in KiB) or
     * rotated by 90, 180 or 270 degrees; otherwise the copy stays as createFile wrote it. Either
     * way the model gets the copy's path and a thumbnail built from it. An IOException, including
     * a missing file or unreadable EXIF, gives null.
     */
    public ImagesModel rotateImages1(File file, File newFile, ImagesSource source) {
        ImagesModel imagesModels = null;
        try {

            System.out.println("[Time]Check000000");
            ExifInterface ei = new ExifInterface(file.getAbsolutePath());

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            FileOutputStream fos;
            Bitmap bitmap = null;
            int rotate = 0;
            // Only the three pure rotations are mapped; mirrored or transposed orientations and
            // ORIENTATION_UNDEFINED leave rotate at 0, so such images are not turned.
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotate = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotate = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotate = 270;
                    break;
            }
            // Integer division truncates, so with a limit of 1024 a file must reach 1025 KiB
            // (1,049,600 bytes) to count as over the limit. The limit is parsed on each call; a
            // non-numeric value throws NumberFormatException, which escapes this method's
            // IOException handler and is caught by createFile, giving null.
            boolean isOverSizeLimit = (file.length() / 1024) > Integer.valueOf(Config.maksSizeOfImages);
            boolean isRotated = (rotate != 0);
            imagesModels = new ImagesModel();
            if (isOverSizeLimit || isRotated) {
                if (isOverSizeLimit) {
                    System.out.println("[Time]Check0000003");
                    //Get original width and height
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    options.inJustDecodeBounds = true;
                    options.inPreferredConfig = BitmapHelper.ImageQuality.High.getConfig();
                    BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                    int imageWidthSize = options.outWidth;

                    // Scales the width by the ratio of the allowed size to the actual size.
                    // Example: limit 1024, file 4096 KiB, width 4000 gives 0.25 and a target of
                    // 1000, which resizeImage turns into sample size 2 and a 2000x1500 bitmap; the
                    // target is a floor, so the result is often larger than the ratio alone
                    // suggests.
                    double filePercentage = (double) Integer.valueOf(Config.maksSizeOfImages) / ((double) (file.length() / 1024));
                    double widthPercentage = (double) imageWidthSize * filePercentage;
                    // decode full image pre-resized
                    bitmap = resizeImage(file.getAbsolutePath(), (int) widthPercentage);
                    System.out.println("[Time]Check0000004");
                }
                if (isRotated) {
                    System.out.println("[Time]Check0000005");
                    Matrix matrix = new Matrix();
                    matrix.postRotate(rotate);
                    // Reuses the sampled bitmap when the size branch ran, so a large rotated image
                    // is not decoded again at full size.
                    if (bitmap == null) {
                        System.out.println("[Time]Check0000006");
                        bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                        System.out.println("[Time]Check0000007");
                    }
                    // The rotation is applied to the pixels. The JPEG written below carries no
                    // EXIF orientation, so viewers do not rotate it again. bitmap comes from
                    // resizeImage when isOverSizeLimit holds, otherwise from a full decode.
                    bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
                    System.out.println("[Time]Check0000008");


                }
                // Overwrites the copy written by createFile. The output is always JPEG even when
                // the source was another format, while the file keeps the extension chosen in
                // createFile. A null bitmap from a failed decode throws NullPointerException here,
                // which createFile catches.
                fos = new FileOutputStream(newFile);
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                // The thumbnail comes from the re-encoded copy, so it already shows the corrected
                // orientation.
                imagesModels.setThumbnail(thumbnail(newFile.getAbsolutePath()));
                imagesModels.setFilePath(newFile.getAbsolutePath());
                System.out.println("[Time]Check0000010");
            } else {

                System.out.println("[Time]Check0000001");
                // Nothing is re-encoded on this path; the copy keeps the original bytes, including
                // its EXIF data.
                imagesModels.setThumbnail(thumbnail(newFile.getAbsolutePath()));
                imagesModels.setFilePath(newFile.getAbsolutePath());
                System.out.println("[Time]Check0000002");

            }


        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error finding image path from camera", e);
            imagesModels = null;
        }
        return imagesModels;
    }


    /**
     * Does the same job as rotateImages1 in the other order: it decodes first, sampled when the
     * file is at or above the limit, and reads EXIF afterwards. It rewrites the copy when the
     * image is rotated, was resized, or came from the camera, so camera images are always
     * re-encoded. At the boundary the two differ: a file whose KiB count equals the limit is
     * resized here but left alone by rotateImages1. An IOException gives null.
     */
    public ImagesModel rotateImages2(File file, File newFile, ImagesSource source) {
        Bitmap bitmapNew = null;
        try {
            System.out.println("[Time]Check111");
            ImagesModel imagesModels = new ImagesModel();
            boolean reSize = false;
            long fileSize = file.length() / 1024;
            //Check Size of File images
            int sizeLimit = Integer.valueOf(Config.maksSizeOfImages);
            if (fileSize < Integer.valueOf(Config.maksSizeOfImages)) {
                System.out.println("[Time]Check1111");
                // just decode full image
                bitmapNew = BitmapFactory.decodeFile(file.getAbsolutePath());
            } else {
                reSize = true;
                System.out.println("[Time]Check1112");
                //Get original width and height
                BitmapFactory.Options options = new BitmapFactory.Options();
                options.inJustDecodeBounds = true;
                options.inPreferredConfig = BitmapHelper.ImageQuality.High.getConfig();
                BitmapFactory.decodeFile(file.getAbsolutePath(), options);

                int imageWidthSize = options.outWidth;

                // Same width estimate as rotateImages1; file.length() is divided again instead of
                // reusing fileSize, with the same result.
                double filePercentage = (double) sizeLimit / ((double) (file.length() / 1024));
                double widthPercentage = (double) imageWidthSize * filePercentage;
                // decode full image pre-resized
                bitmapNew = resizeImage(file.getAbsolutePath(), (int) widthPercentage);
                System.out.println("[Time]Check1113");
            }
            System.out.println("[Time]Check112");

            ExifInterface ei = new ExifInterface(file.getAbsolutePath());

            int orientation = ei.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
            int rotationAngle = 0;
            switch (orientation) {
                case ExifInterface.ORIENTATION_ROTATE_90:
                    rotationAngle = 90;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_180:
                    rotationAngle = 180;
                    break;
                case ExifInterface.ORIENTATION_ROTATE_270:
                    rotationAngle = 270;
                    break;
            }
            System.out.println("[Time]Check1121");

            if (rotationAngle != 0) {
                Matrix matrix = new Matrix();
                matrix.postRotate(rotationAngle);
                System.out.println("[Time]Check1122");
                // bitmapNew is null when decoding failed; the NullPointerException that follows is
                // not an IOException and propagates to the caller.
                bitmapNew = Bitmap.createBitmap(bitmapNew, 0, 0, bitmapNew.getWidth(), bitmapNew.getHeight(), matrix, true);
                System.out.println("[Time]Check1123");
                FileOutputStream fos = new FileOutputStream(newFile);
                bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();

            } else if (reSize || source.equals(ImagesSource.camera)) {
                System.out.println("[Time]Check1124");
                FileOutputStream fos = new FileOutputStream(newFile);
                bitmapNew.compress(Bitmap.CompressFormat.JPEG, 100, fos);
                fos.close();
                System.out.println("[Time]Check1125");
            }
            imagesModels.setThumbnail(thumbnail(newFile.getAbsolutePath()));
            imagesModels.setFilePath(newFile.getAbsolutePath());
            System.out.println("[Time]Check114");
            return imagesModels;
        } catch (IOException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error finding image path from camera", e);
        }
        return null;
    }

    /**
     * Only the path is known for audio; the thumbnail is the empty string, whereas a video model's
     * thumbnail may be null.
     */
    public ImagesModel getAudioModel(File newFile) {
        ImagesModel imagesModels = new ImagesModel();
        imagesModels.setFilePath(newFile.getAbsolutePath());
        imagesModels.setThumbnail("");
        return imagesModels;
    }

    /**
     * Asks FileSharingUtils for video data on the copied file; when frame data is present,
     * BitmapLoader turns it into the thumbnail. If videoData is null the thumbnail keeps the value
     * a new ImagesModel has; if only the frames are missing it is set to null.
     */
    public ImagesModel getVideoModel(File newFile) {
        ImagesModel imagesModels = new ImagesModel();
        VideoData videoData = FileSharingUtils.populateVideoData(newFile.getAbsolutePath(), true);
        imagesModels.setFilePath(newFile.getAbsolutePath());
        if (videoData != null) {
            imagesModels.setThumbnail(null);
            if (videoData.getVideoThumbs() != null) {
                imagesModels.setThumbnail(BitmapLoader.thumbnail(videoData.getVideoThumbs()));
            }
        }
        return imagesModels;
    }

    /**
     * Documents carry no preview: the model holds the copy's path and an empty thumbnail, the same
     * shape as an audio model.
     */
    public ImagesModel getDocumentModel(File newFile) {
        ImagesModel imagesModels = new ImagesModel();
        imagesModels.setFilePath(newFile.getAbsolutePath());
        imagesModels.setThumbnail("");
        return imagesModels;
    }
}
