/*
 * Deletes the cached thumbnail of a group's image, on disk and in the in-memory BitmapCache,
 * unless the group's image URL is unchanged. getPathGroup builds the thumbnail path from the
 * groups image folder, the "thumbs_" prefix and the group's room ID, and deleteImageGroupCache
 * uses that path to find the file to delete.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.cache.BitmapCache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.Group;

import java.io.File;

public class ImageDirectoryUtils {

    /**
     * Prefix put in front of the room ID in thumbnail file names, giving names such as
     * "thumbs_<roomId>.jpg".
     */
    public static final String TAG_LOW_PATH = "thumbs_";

    /**
     * A null group does nothing; otherwise the disk file (if present) and the memory-cache entry
     * keyed by the group JID are both removed.
     */
    public static void deleteImageGroupCache(Group group, String lastURL){

        if(group == null){

            return;
        }

        // If the group's URL passes the StringHelper.isNull check and equals lastURL ignoring
        // case, the image has not changed, so the cached thumbnail is kept.
        if(!StringHelper.isNull(group.getUrl()) && group.getUrl().equalsIgnoreCase(lastURL)){

            return;
        }


        String imagePath = getPathGroup(group);

        if(imagePath != null){

            File file = new File(imagePath);
            if(file.exists()){

                file.delete();
            }
        }

        BitmapCache.getInstance().deleteBitmapFromMemoryCache(group.getGroupJID());

    }

    public static String getPathGroup(Group group){

        // The parts are joined directly with no separator, e.g. room ID "team42" gives "<groups
        // image folder>thumbs_team42.jpg".
        return (group == null) ? null : FilesUtils.getPathGroupsImage()+TAG_LOW_PATH+ XMPPClientConnection.getInstance().getRoomIDfromJID(group.getGroupJID())+".jpg";

    }
}
