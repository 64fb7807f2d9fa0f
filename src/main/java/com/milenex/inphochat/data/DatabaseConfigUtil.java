/*
 * Generates the ORMLite table configuration file for the app's model classes. A run of main passes
 * the fixed class array and a target file to OrmLiteConfigUtil.writeConfigFile, which reads each
 * class's ORMLite annotations and writes their table and field settings as text. Android code can
 * load that raw resource instead of scanning annotations at runtime. The generated file therefore
 * has to be regenerated whenever a listed class or its annotations change.
 */
package com.milenex.inphochat.data;

import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.modeldata.Channel;
import com.milenex.inphochat.modeldata.ChannelListType;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.modeldata.ChannelsCategory;
import com.milenex.inphochat.modeldata.ConfigServer;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.modeldata.ContactSynced;
import com.milenex.inphochat.modeldata.EmoticonGroup;
import com.milenex.inphochat.modeldata.EmoticonItem;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupStickers;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.LastSeen;
import com.milenex.inphochat.modeldata.Merchant;
import com.milenex.inphochat.modeldata.Message;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.modeldata.RecentEmoticon;
import com.milenex.inphochat.modeldata.StickerGroup;
import com.milenex.inphochat.modeldata.StickerItem;
import com.milenex.inphochat.modeldata.StickerRecentUse;
import com.milenex.inphochat.modeldata.TempACK;
import com.milenex.inphochat.modeldata.TempDeletedMessages;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.modeldata.TempInviteUser;
import com.milenex.inphochat.modeldata.TempNotification;
import com.milenex.inphochat.modeldata.TempStatus;
import com.milenex.inphochat.modeldata.TempUnhandledStickerAction;
import com.milenex.inphochat.modeldata.TempUnreadMessages;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.modeldata.User;
import com.j256.ormlite.android.apptools.OrmLiteConfigUtil;

import java.io.File;
import java.io.IOException;
import java.sql.SQLException;

/**
 * Extends OrmLiteConfigUtil only to reach its static writeConfigFile method from a standalone
 * main.
 */
public class DatabaseConfigUtil extends  OrmLiteConfigUtil {

    /**
     * Each listed entity gets a section in the generated file. A model class left out of this
     * array gets no configuration entry, so new tables must be added here too.
     */
    private static final Class<?>[] classes = new Class[]{
           Account.class,
            Ads.class,
            Banner.class,
            Broadcast.class,
            Category.class,
            CategoryChannel.class,
            Channel.class,
            ChannelListType.class,
            ChannelsCategory.class,
            ChannelUsers.class,
            ConfigServer.class,
            Contact.class,
            ContactSynced.class,
            EmoticonGroup.class,
            EmoticonItem.class,
            FlagNotification.class,
            Group.class,
            GroupStickers.class,
            GroupUser.class,
            LastSeen.class,
            Merchant.class,
            Message.class,
            Notification.class,
            PersonalSetting.class,
            PromoList.class,
            PromoListType.class,
            Promotion.class,
            PromotionCategory.class,
            Property.class,
            RecentEmoticon.class,
            StickerGroup.class,
            StickerItem.class,
            StickerRecentUse.class,
            TempACK.class,
            TempDeletedMessages.class,
            TempDownload.class,
            TempInviteUser.class,
            TempNotification.class,
            TempStatus.class,
            TempUnhandledStickerAction.class,
            TempUnreadMessages.class,
            TempUpload.class,
            User.class
    };

    /**
     * A build-time entry point run outside the app; ignores its arguments and propagates SQL and
     * I/O failures.
     */
    public static void main(String[] args) throws SQLException, IOException {
        String resDirPath = "D:/HERE_NEW/ChatLib";
        // The output lands at res/raw/ormlite_config.txt under the fixed directory above, which
        // must already contain res/raw.
        File ormConfigFile = new File(resDirPath + "/res/raw/ormlite_config.txt");

        // Writes the whole file in one call, replacing its previous contents.
        writeConfigFile( ormConfigFile , classes );
    }

}
