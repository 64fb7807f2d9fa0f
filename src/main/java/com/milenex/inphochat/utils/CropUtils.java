/*
 * Builds intents that open the app's CropImage activity, passing the image path, scale flag,
 * aspect ratio and output size as extras. One eager instance is shared through getInstance.
 * Profile crops are 1:1 or 2:3 with output sized from the screen; cover crops take their ratio
 * from target dimensions and fall back to 3:2 with output in multiples of BitmapHelper.SMALL_SIZE.
 */
package com.milenex.inphochat.utils;

import android.app.Activity;
import android.content.Intent;

import com.milenex.inphochat.cache.BitmapHelper;
import com.milenex.inphochat.cropper.CropImage;
import com.milenex.inphochat.deviceinfo.OSInfo;

public class CropUtils {

    private static final CropUtils instance;

    static {
        instance = new CropUtils();
    }

    private CropUtils() {
    }

    /**
     * the getInstance
     *
     * @return the CropUtils
     */
    public static CropUtils getInstance() {
        return instance;
    }

    /**
     * Square gives 1:1, otherwise 2:3 portrait; scaling is always on.
     */
    public Intent cropIntent(boolean isSquare, String path, Activity activity) {
        Integer aspectX, aspectY;

        if (isSquare) {
            aspectX = 1;
            aspectY = 1;
        } else {
            aspectX = 2;
            aspectY = 3;
        }

        return cropIntent(isSquare, true, path, aspectX, aspectY, activity);
    }

    public Intent cropCover(String path, Activity activity, int width, int height) {
        Intent intent;

        // A zero dimension falls back to the fixed 3:2 cover, which also keeps the divisions below
        // from dividing by zero.
        if (width == 0 || height == 0) {
            intent = cropCover(path, activity);
        } else {
            int smallSide = width > height ? height : width;

            // Integer division truncates: 1200 by 400 gives smallSide 400 and ratio 3:1, while
            // 1000 by 400 gives 2:1.
            Integer aspectX = width / smallSide;
            Integer aspectY = height / smallSide;

            // A ratio above 6 on either side falls back to 3:2; otherwise output is the ratio
            // times SMALL_SIZE, e.g. 3:1 gives 3×SMALL_SIZE by SMALL_SIZE.
            if (aspectX.intValue() > 6 || aspectY.intValue() > 6) {
                intent = cropCover(path, activity);
            } else {
                intent = new Intent(activity, CropImage.class);
                intent.putExtra("image-path", path);
                intent.putExtra("scale", true);
                intent.putExtra("aspectX", aspectX);
                intent.putExtra("aspectY", aspectY);
                intent.putExtra("outputX", aspectX.intValue()
                        * BitmapHelper.SMALL_SIZE);
                intent.putExtra("outputY", aspectY.intValue()
                        * BitmapHelper.SMALL_SIZE);
            }
        }

        return intent;
    }

    public Intent cropCover(String path, Activity activity) {
        // Fixed 3:2 landscape with output 3×SMALL_SIZE by 2×SMALL_SIZE.
        Integer aspectX = 3, aspectY = 2;
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", true);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", aspectX.intValue()
                * BitmapHelper.SMALL_SIZE);
        intent.putExtra("outputY", aspectY.intValue()
                * BitmapHelper.SMALL_SIZE);

        return intent;
    }

    /**
     * Output width is the screen width from OSInfo; height is that width again for square crops,
     * otherwise the screen height, so it does not follow aspectY.
     */
    private Intent cropIntent(boolean isSquare, boolean scale, String path,
                              Integer aspectX, Integer aspectY, Activity activity) {
        Intent intent = new Intent(activity, CropImage.class);
        intent.putExtra("image-path", path);
        intent.putExtra("scale", scale);
        intent.putExtra("aspectX", aspectX);
        intent.putExtra("aspectY", aspectY);
        intent.putExtra("outputX", OSInfo.getInstance().getWidth());

        if (isSquare) {
            intent.putExtra("outputY", OSInfo.getInstance().getWidth());
        } else {
            intent.putExtra("outputY", OSInfo.getInstance().getHeight());
        }


        return intent;
    }


}
