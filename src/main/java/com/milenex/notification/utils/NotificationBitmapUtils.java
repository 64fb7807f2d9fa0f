package com.milenex.notification.utils;

import android.graphics.Bitmap;

import com.milenex.inphochat.cache.BitmapLoader;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.model.ChannelMandatory;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.FilesUtils;
import com.milenex.inphochat.utils.ImageDirectoryUtils;

import java.io.File;

/**
 * Large notification icons from the pictures already saved on the device: the small ("thumbs_")
 * copy when there is one, else the full one. Returns null when neither exists; nothing is
 * downloaded. Do not run in the main thread.
 */
public class NotificationBitmapUtils {
    private static final int ICON_SIZE = 100;

    public static Bitmap getBitmapFromChannel(Channel channel) {
        if (channel == null) {
            return null;
        }
        return load(ChannelMandatory.getChannelImagePathLow(channel.getChannelKey()),
                ChannelMandatory.getChannelImagePath(channel.getChannelKey()));
    }

    public static Bitmap getBitmapFromUser(User user) {
        if (user == null || user.getUserJID() == null) {
            return null;
        }
        // Same file names as the profile pictures of ChatThreadUtils.
        String name = FilesUtils.getFilenameProfilePicture(XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID()));
        String folder = FilesUtils.getPathProfilePicture();
        return load(folder + ImageDirectoryUtils.TAG_LOW_PATH + name + ".jpg", folder + name + ".jpg");
    }

    private static Bitmap load(String... paths) {
        for (String path : paths) {
            if (path != null && new File(path).exists()) {
                return BitmapLoader.loadBitmapEfficient(path, ICON_SIZE, ICON_SIZE);
            }
        }
        return null;
    }
}
