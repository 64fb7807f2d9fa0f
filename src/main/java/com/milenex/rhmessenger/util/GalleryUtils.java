package com.milenex.rhmessenger.util;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;

import com.milenex.inphochat.sharingfile.AppConstant;

/**
 * Opens the system picker for an image, audio or video file. The result reaches the activity's
 * onActivityResult with the request codes ShareImages reads: 102/107/110 for a content pick,
 * 113/111/112 for a document pick (KitKat and later).
 */
public class GalleryUtils {

    public static void pickImageFromGallery(Activity activity) {
        pick(activity, "image/*", AppConstant.PHOTO_CONSTANT, AppConstant.IMAGE_KITKAT_GALLERY_CONSTANT);
    }

    public static void pickAudioFromGallery(Activity activity) {
        pick(activity, "audio/*", AppConstant.AUDIO_CONSTANT, AppConstant.AUDIO_KITKAT_GALLERY_CONSTANT);
    }

    public static void pickVideoFromGallery(Activity activity) {
        pick(activity, "video/*", AppConstant.VIDEO_GALLERY_CONSTANT, AppConstant.VIDEO_KITKAT_GALLERY_CONSTANT);
    }

    private static void pick(Activity activity, String type, int requestCode, int requestCodeKitKat) {
        if (activity == null) {
            return;
        }
        Intent intent;
        int code;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            intent = new Intent(Intent.ACTION_OPEN_DOCUMENT);
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            code = requestCodeKitKat;
        } else {
            intent = new Intent(Intent.ACTION_GET_CONTENT);
            code = requestCode;
        }
        intent.setType(type);
        activity.startActivityForResult(intent, code);
    }
}
