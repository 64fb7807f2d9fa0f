package com.milenex.inphochat.data;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.google.code.microlog4android.Level;
import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.emoticon.EmoticonXMLParser;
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
import com.milenex.inphochat.stickers.Stickers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;

/**
 * Class holds all things DB
 */
public class DatabaseHelper extends OrmLiteSqliteOpenHelper {

    private static final Logger logger = LoggerFactory.getLogger(DatabaseHelper.class);
    /**
     * The singleton is built when DatabaseHelper is first loaded, using whatever
     * ContextUtils.getContext() returns at that moment. ContextUtils must therefore already hold a
     * context before any code touches this class.
     */
    private static final DatabaseHelper instance = new DatabaseHelper(ContextUtils.getContext());

    // the DAO object we use to access the tables
    private RuntimeExceptionDao<Account, String> accountDao  = null;
    private RuntimeExceptionDao<Group, String> groupDao = null;
    private RuntimeExceptionDao<GroupUser, String> groupUserDao = null;
    private RuntimeExceptionDao<Message, String> messageDao = null;
    private RuntimeExceptionDao<User, String> userDao = null;
    private RuntimeExceptionDao<TempUpload, String> tempUploadDao = null;
    private RuntimeExceptionDao<Broadcast, String> broadcastDao = null;
    private RuntimeExceptionDao<Contact, String> contactDao = null;
    private RuntimeExceptionDao<TempStatus, String> tempStatusDao = null;
    private RuntimeExceptionDao<PersonalSetting, String> personalSettingDao = null;
    private RuntimeExceptionDao<Merchant, String> merchantDao = null;
    private RuntimeExceptionDao<Promotion, String> promotionDao = null;
    private RuntimeExceptionDao<Category, String> categoryDao = null;
    private RuntimeExceptionDao<PromotionCategory, String> promotionCategoryDao = null;
    private RuntimeExceptionDao<PromoListType, String> promoListTypeDao = null;
    private RuntimeExceptionDao<PromoList, String> promoListDao = null;
    private RuntimeExceptionDao<Ads, String> adsDao = null;
    private RuntimeExceptionDao<Banner, String> bannerDao = null;
    private RuntimeExceptionDao<LastSeen, String> lastSeenDao = null;
    private RuntimeExceptionDao<Property, String> propertyDao = null;
    private RuntimeExceptionDao<RecentEmoticon, String> recentEmoticonDao = null;
    private RuntimeExceptionDao<TempACK, String> tempACKDao = null;
    private RuntimeExceptionDao<TempInviteUser, String> tempInviteUsersDao = null;
    private RuntimeExceptionDao<EmoticonGroup, String> emoticonGroupDao = null;
    private RuntimeExceptionDao<EmoticonItem, String> emoticonItemDao = null;
    private RuntimeExceptionDao<ConfigServer, String> configServerDao = null;
    private RuntimeExceptionDao<StickerGroup, String> stickerGroupDao = null;
    private RuntimeExceptionDao<StickerItem, String> stickerItemDao = null;
    private RuntimeExceptionDao<StickerRecentUse, String> stickerRecentUsesDao = null;
    private RuntimeExceptionDao<CategoryChannel, String> categoryChannelsDao = null;
    private RuntimeExceptionDao<ChannelListType, String> channelListTypesDao = null;
    private RuntimeExceptionDao<Channel, String> channelsDao = null;
    private RuntimeExceptionDao<ChannelsCategory, String> channelsCategoriesDao = null;
    private RuntimeExceptionDao<ChannelUsers, String> channelUsersDao = null;
    private RuntimeExceptionDao<Notification, String> notificationDao = null;
    private RuntimeExceptionDao<TempNotification, String> tempNotificationDao = null;
    private RuntimeExceptionDao<GroupStickers, String> groupStickersDao = null;
    private RuntimeExceptionDao<TempUnhandledStickerAction, String> tempUnhandledStickerDao = null;
    private RuntimeExceptionDao<TempUnreadMessages, String> tempUnreadMessagesDao = null;
    private RuntimeExceptionDao<TempDeletedMessages, String> tempDeletedMessageDao = null;
    private RuntimeExceptionDao<TempDownload, String> tempDownloadDao = null;
    private RuntimeExceptionDao<ContactSynced, String> contactSyncedDao = null;
    private RuntimeExceptionDao<FlagNotification, String> flagNotificationsDao = null;


    /**
     * Config.DATABASE_VERSION decides which onUpgrade steps run. Raise it together with any new
     * step, and add the same table or column to onCreate.
     */
    public DatabaseHelper(Context context) {
        // R.raw.ormlite_config is ORMLite's pre-generated table configuration, which lets DAOs be
        // built without reflecting over annotations. Regenerate it whenever a model class's fields
        // change.
        super(context, Config.DATABASE_NAME , null, Config.DATABASE_VERSION, R.raw.ormlite_config);
    }

    /**
     * This returns the instance built when the class was loaded. Any helper made through the
     * public constructor keeps its own separate DAO cache.
     */
    public static DatabaseHelper getInstance (){
        return instance;
    }
    /**
     * This is called when the database is first created. Usually you should call createTable statements here to create
     * the tables that will store the data.
     */
    @Override
    public void onCreate(SQLiteDatabase db, ConnectionSource connectionSource) {
        // Tables are created from hand-written DBSchema DDL rather than TableUtils.createTable.
        // Each DBSchema string must match the columns ORMLite expects for its model class. Each
        // execSQL failure is an android.database.SQLException, which is a runtime exception, so it
        // propagates out of onCreate.
        Log.i(DatabaseHelper.class.getName(), "onCreate");
        // ACCOUNT
        db.execSQL(DBSchema.tableAccount);

        // GROUP
        db.execSQL(DBSchema.tableGroup);

        // GROUP USER
        db.execSQL(DBSchema.tableGroupUser);

        // MESSAGE
        db.execSQL(DBSchema.tableMessage);

        // USER
        db.execSQL(DBSchema.tableUser);

        // TEMPORARY
        db.execSQL(DBSchema.tableTempUpload);

        // BROADCAST
        db.execSQL(DBSchema.tableBroadcast);

        // CONTACTS
        db.execSQL(DBSchema.tableContact);

        // STATUS
        db.execSQL(DBSchema.tableTempStatus);

        // PERSONAL SETTING
        db.execSQL(DBSchema.tablePersonalSetting);

        //BANNERS
        db.execSQL(DBSchema.tableBanner);

        //ADS
        db.execSQL(DBSchema.tableAds);

        //MERCHANTS
        db.execSQL(DBSchema.tableMerchant);

        //PROMOTION
        db.execSQL(DBSchema.tablePromotion);

        //CATEGORY
        db.execSQL(DBSchema.tableCategory);

        //PROMOTION CATEGORY
        db.execSQL(DBSchema.tablePromotionCategory);

        //PROMO LIST TYPE
        db.execSQL(DBSchema.tablePromoListType);

        //PROMO LIST
        db.execSQL(DBSchema.tablePromoList);

        // PROPERTIES
        db.execSQL(DBSchema.tableProperty);
        // LAST SEEN
        db.execSQL(DBSchema.tableLastSeen);

        db.execSQL(DBSchema.tableEmoticonRecentUse);
        db.execSQL(DBSchema.tableTempAck);
        db.execSQL(DBSchema.tableTempInviteUser);
        db.execSQL(DBSchema.tableEmoticonGroup);
        db.execSQL(DBSchema.tableEmoticonItem);
        db.execSQL(DBSchema.tableConfigServer);
        db.execSQL(DBSchema.tableStickerGroup);
        db.execSQL(DBSchema.tableStickerItem);
        db.execSQL(DBSchema.tableStickerRecentUse);
        db.execSQL(DBSchema.tableCategoryChannel);
        db.execSQL(DBSchema.tableChannel);
        db.execSQL(DBSchema.tableChannelsCategory);
        db.execSQL(DBSchema.tableChannelListType);
        db.execSQL(DBSchema.tableChannelsUser);
        // The UNIQUE constraint makes a second row with the same (notification_group_jid,
        // notification_jid) pair fail on insert. Under SQLite's rules, rows with a NULL in either
        // column never collide with each other.
        db.execSQL("CREATE TABLE NOTIFICATION(notification_id text not null PRIMARY KEY," +
                "notification_type integer," +
                "notification_group_jid text," +
                "notification_jid text," +
                "notification_text text," +
                "notification_display_name text, " +
                "notification_created_timestamp date_long," +
                "notification_view_type integer, " +
                "CONSTRAINT NOTIFICATION_UQ_JID  UNIQUE (notification_group_jid,notification_jid))");

        // With AUTOINCREMENT, SQLite never reuses an id, even after the row holding the largest id
        // is deleted.
        db.execSQL("CREATE TABLE tempNotification(temp_notification_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ," +
                "temp_notification_group_jid text," +
                "temp_notification_jid text" +
                ")");

        // Every table that an onUpgrade step adds must also be created here, because a fresh
        // install calls onCreate and never runs onUpgrade.
        db.execSQL(DBSchema.tableStickerGroupExpiry);
        db.execSQL(DBSchema.tableUnhandledStickerAction);
        db.execSQL(DBSchema.tableUnreadMessages);
        db.execSQL(DBSchema.tableDeletedMessages);
        db.execSQL(DBSchema.tableTempDownload);
        db.execSQL(DBSchema.tableContactSynced);
        db.execSQL(DBSchema.tableFlagNotification);
        //init other stuffs
        insertDefaultValues();

    }

    public void insertDefaultValues(){
        // The seeding thread reaches the database through the helper's connection source, not the
        // db handed to onCreate.
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Each status is inserted as a new row with no duplicate check. Callers must only
                // run this against an empty TempStatus table; dropTable recreates that table just
                // before calling it.
                String [] stats = {
                        "Available",
                        "Busy",
                        "At school",
                        "At the movies",
                        "At work",
                        "Battery about to die",
                        "Can't talk, HERE only",
                        "In a meeting",
                        "At the gym",
                        "Sleeping",
                        "Urgent calls only"
                };

                for ( String stat : stats ) {
                    // A failed insert is printed, and the loop carries on with the remaining
                    // statuses.
                    try {
                        DatabaseHelper.this.getTempStatusDao().create(new TempStatus ( true, stat ));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                // These two getInstance calls run only after all status inserts have been
                // attempted, on the same background thread.
                Stickers.getInstance();
                EmoticonXMLParser.getInstance();
            }
        }).start();
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, ConnectionSource connectionSource, int version, int newVersion) {
        // Steps test the old version with "<=" and are not chained with else, so a database
        // several versions behind runs every later step in order. For example, an old version of 5
        // runs the NOTIFICATION tables, then the steps for 6, 7, 9, 10 and so on up to 20. Each
        // helper swallows its own errors, but the raw execSQL calls inside this try do not. If one
        // of them throws, every later step is skipped and the exception is only printed.
        try {
            // version 2 add accountisrejected in channels
            if ( version <= 1 ) {
                AddRejectedColumn();
            }

            // ADD COLUMN leaves every existing row with NULL in the new column. The model class
            // must accept that value on rows written before the upgrade.
            if ( version <= 2 ) {
                AddDeletedColumn();
            }

            if ( version <= 3 ) {
                AddRoleColumn();
            }

            if ( version <= 4 ) {
                addTnCColumn();
            }

            // These two CREATE TABLE statements are not wrapped like the helper methods. If either
            // table already exists, the outer catch ends the upgrade here, and the steps for 6 and
            // above do not run.
            if ( version <= 5 ) {

                // This DDL repeats the NOTIFICATION and tempNotification statements in onCreate
                // word for word. Keep the two copies identical so that upgraded and freshly
                // created databases end up with the same schema.
                db.execSQL("CREATE TABLE NOTIFICATION(notification_id text not null PRIMARY KEY," +
                        "notification_type integer," +
                        "notification_group_jid text," +
                        "notification_jid text," +
                        "notification_text text," +
                        "notification_display_name text, " +
                        "notification_created_timestamp date_long," +
                        "notification_view_type integer, " +
                        "CONSTRAINT NOTIFICATION_UQ_JID  UNIQUE (notification_group_jid,notification_jid))");
                db.execSQL("CREATE TABLE tempNotification(temp_notification_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ," +
                        "temp_notification_group_jid text," +
                        "temp_notification_jid text" +
                        ")");
            }

            if ( version <= 6 ) {
                addStickerPositionColumn();
                addAccountExtrasColumn();
            }

            if ( version <= 7 ) {
                addChannelCountColumn();
            }

            // An old version of 8 also satisfies this test, so it runs this step and everything
            // after it.
            if ( version <= 9 ) {
                addPromotionPaypalColumn();
            }

            if ( version <= 10 ) {
                addChannelV2Column();
            }

            if ( version <= 11 ) {
                addChannelV2Official();
            }

            if ( version <= 12 ) {
                addChannelV3LastEvent();
            }

            if ( version <= 13 ) {
                addNotificationUnique();
            }

            // These three table creations also run again in the version 19 step. On the second
            // run, any error from the CREATE TABLE is caught and dropped by the helper.
            if ( version <= 13 ) {
                addGroupStickerTable(db);
                addTempUnhandedlStickerTable(db);
                addTempUnreadMessageTable(db);
            }

            if(version <= 15){
                addTempDeletedMessageTable(db);
            }

            if ( version <= 16 ) {
                addTempDownloadTable(db);
            }

            // The two TempDownload columns are added in separate calls, so a failure on isDeleted
            // does not stop isPaused.
            if ( version <= 17 ) {
                addTempDownloadColumnIsDelete();
                addTempDownloadColumnIsPaused();
            }

            if(version<=18){
                addContactSyncedTable(db);
            }

            if ( version<=19 ) {
                addGroupStickerTable(db);
                addTempUnhandedlStickerTable(db);
                addTempUnreadMessageTable(db);
            }

            if ( version<=20 ) {
                // This DDL is not wrapped in a helper. If FLAG_NOTIFICATION creation throws, the
                // outer catch skips both Channel columns below.
                db.execSQL(DBSchema.tableFlagNotification);
                addChannelLastUpdate();
                addChannelIsFlag();
            }
        }

        catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void addChannelLastUpdate() {
        try {
            // executeRaw sends the SQL straight to the database, so the DAO used to issue it does
            // not have to belong to the altered table.
            getAccountDao().executeRaw( "ALTER TABLE CHANNEL ADD COLUMN last_update date" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addChannelIsFlag() {
        try {
            getAccountDao().executeRaw( "ALTER TABLE CHANNEL ADD COLUMN is_flag_in_appropriate boolean" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addAccountExtrasColumn() {
        try {
            getAccountDao().executeRaw( "ALTER TABLE ACCOUNT ADD COLUMN extras text" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    /**
     * All three ALTERs share one try. If currencyCode already exists, the exception also skips
     * promoPrice and purchaseLink.
     */
    private void addPromotionPaypalColumn() {
        try {
            getPromotionDao().executeRaw( "ALTER TABLE Promotion ADD COLUMN currencyCode text" );
            getPromotionDao().executeRaw( "ALTER TABLE Promotion ADD COLUMN promoPrice FLOAT" );
            getPromotionDao().executeRaw( "ALTER TABLE Promotion ADD COLUMN purchaseLink text" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    /**
     * All three ALTERs share one try. If cover_image_url already exists, short_desc and
     * recentPosts are skipped as well.
     */
    private void addChannelV2Column() {
        try {
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN cover_image_url text" );
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN short_desc text" );
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN recentPosts text" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addChannelV2Official() {
        try {
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN official boolean" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addChannelV3LastEvent() {
        try {
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN last_event TEXT" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    /**
     * Running the DDL a second time for an existing table throws an error, which is dropped here
     * so the step can be repeated.
     */
    private void addGroupStickerTable( SQLiteDatabase db ) {
        try {
            db.execSQL(DBSchema.tableStickerGroupExpiry);
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addTempUnhandedlStickerTable( SQLiteDatabase db ) {
        try {
            db.execSQL(DBSchema.tableUnhandledStickerAction);
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addTempUnreadMessageTable( SQLiteDatabase db ) {
        try {
            db.execSQL(DBSchema.tableUnreadMessages);
        } catch(Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }



    private void addTempDeletedMessageTable( SQLiteDatabase db ) {
        try {
            db.execSQL(DBSchema.tableDeletedMessages);
        } catch ( Exception e ) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addContactSyncedTable(SQLiteDatabase db){

        try{
            db.execSQL(DBSchema.tableContactSynced);
        }
        catch (Exception e){
            //ok to ignore exception as is already exist this row.
        }

    }

    private void addTempDownloadTable(SQLiteDatabase db){
        try{
            db.execSQL(DBSchema.tableTempDownload);
        }
        catch (Exception e){
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addTempDownloadColumnIsDelete() {
        try {
            getTempDowloadDao().executeRaw( "ALTER TABLE TempDownload ADD COLUMN isDeleted BOOLEAN" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addTempDownloadColumnIsPaused() {
        try {
            getTempDowloadDao().executeRaw( "ALTER TABLE TempDownload ADD COLUMN isPaused BOOLEAN" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }
    
    private void addNotificationUnique() {
        try {
            getNotificationDao().executeRaw( "ALTER TABLE NOTIFICATION ADD CONSTRAINT NOTIFICATION_UQ_JID UNIQUE (notification_group_jid,notification_jid)" );
        } catch ( Exception e ) {
            //ok to ignore exception as is already exist this row.
        }
    }
    private void addChannelCountColumn() {
        try {
            getChannelsDao().executeRaw( "ALTER TABLE Channel ADD COLUMN numOfPendingSubscribers INTEGER" );
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addStickerPositionColumn() throws SQLException {
        try {
            getStickerItemDao().executeRaw("ALTER TABLE StickerItem ADD COLUMN sticker_position INTEGER");
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void addTnCColumn() throws SQLException {
        try {
            getPromotionDao().executeRaw("ALTER TABLE Promotion ADD COLUMN tnc text");
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void AddRoleColumn() throws SQLException {
        try {
            getMessageDao().executeRaw("ALTER TABLE Message ADD COLUMN bundle_extra text");
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void AddDeletedColumn() throws SQLException {
        try {
            getChannelsDao().executeRaw("ALTER TABLE Channel ADD COLUMN is_deleted BOOLEAN");
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    private void AddRejectedColumn() throws SQLException {
        try {
            getChannelsDao().executeRaw("ALTER TABLE Channel ADD COLUMN is_rejected BOOLEAN");
        } catch (Exception e) {
            //ok to ignore exception as is already exist this row.
        }
    }

    /**
     * Each DAO getter creates its DAO on first call and caches it in a field. The null check takes
     * no lock, so two threads making the first call together can each call createDao, and the
     * later assignment is the one kept. RuntimeExceptionDao rethrows SQL errors as runtime
     * exceptions, so the declared SQLException is not raised by the DAO calls themselves.
     */
    public RuntimeExceptionDao<FlagNotification, String> getFlagNotificationsDao() throws SQLException {
        if (flagNotificationsDao == null) {
            flagNotificationsDao = RuntimeExceptionDao.createDao(getConnectionSource(), FlagNotification.class);
        }
        return flagNotificationsDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Account class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Account, String> getAccountDao() throws SQLException {
        if (accountDao == null) {
            accountDao = RuntimeExceptionDao.createDao(getConnectionSource(), Account.class);
        }
        return accountDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Group class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Group, String> getGroupDao() throws SQLException {
        if (groupDao == null) {
            groupDao = RuntimeExceptionDao.createDao(getConnectionSource(), Group.class);
        }
        return groupDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our GroupUser class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<GroupUser, String> getGroupUserDao() throws SQLException {
        if (groupUserDao == null) {
            groupUserDao = RuntimeExceptionDao.createDao(getConnectionSource(), GroupUser.class);
        }
        return groupUserDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Message class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Message, String> getMessageDao() throws SQLException {
        if (messageDao == null) {
            messageDao = RuntimeExceptionDao.createDao(getConnectionSource(), Message.class);
        }
        return messageDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our User class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<User, String> getUserDao() throws SQLException {
        if (userDao == null) {
            userDao = RuntimeExceptionDao.createDao(getConnectionSource(), User.class);
        }
        return userDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our TempUpload class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<TempUpload, String> getTempUploadDao() throws SQLException {
        if (tempUploadDao == null) {
            tempUploadDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempUpload.class);
        }
        return tempUploadDao;
    }


    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Broadcast class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Broadcast, String> getBroadcastDao() throws SQLException {
        if (broadcastDao == null) {
            broadcastDao = RuntimeExceptionDao.createDao(getConnectionSource(), Broadcast.class);
        }
        return broadcastDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Contact class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Contact, String> getContactDao() throws SQLException {
        if (contactDao == null) {
            contactDao = RuntimeExceptionDao.createDao(getConnectionSource(), Contact.class);
        }
        return contactDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our TempStatus class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<TempStatus, String> getTempStatusDao() throws SQLException {
        if (tempStatusDao == null) {
            tempStatusDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempStatus.class);
        }
        return tempStatusDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Merchant class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Merchant, String> getMerchantDao() throws SQLException {
        if (merchantDao == null) {
            merchantDao = RuntimeExceptionDao.createDao(getConnectionSource(), Merchant.class);
        }
        return merchantDao;
    }
    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Promotion class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Promotion, String> getPromotionDao() throws SQLException {
        if (promotionDao == null) {
            promotionDao = RuntimeExceptionDao.createDao(getConnectionSource(), Promotion.class);
        }
        return promotionDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Category class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Category, String> getCategoryDao() throws SQLException {
        if (categoryDao == null) {
            categoryDao = RuntimeExceptionDao.createDao(getConnectionSource(), Category.class);
        }
        return categoryDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our PromoListType class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<PromoListType, String> getPromoListTypeDao() throws SQLException {
        if (promoListTypeDao == null) {
            promoListTypeDao = RuntimeExceptionDao.createDao(getConnectionSource(), PromoListType.class);
        }
        return promoListTypeDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our PromoList class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<PromoList, String> getPromoListDao() throws SQLException {
        if (promoListDao == null) {
            promoListDao = RuntimeExceptionDao.createDao(getConnectionSource(), PromoList.class);
        }
        return promoListDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our PromotionCategory class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<PromotionCategory, String> getPromotionCategoryDao() throws SQLException {
        if (promotionCategoryDao == null) {
            promotionCategoryDao = RuntimeExceptionDao.createDao(getConnectionSource(), PromotionCategory.class);
        }
        return promotionCategoryDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Ads class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Ads, String> getAdsDao() throws SQLException {
        if (adsDao == null) {
            adsDao = RuntimeExceptionDao.createDao(getConnectionSource(), Ads.class);
        }
        return adsDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Banner class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Banner, String> getBannerDao() throws SQLException {
        if (bannerDao == null) {
            bannerDao = RuntimeExceptionDao.createDao(getConnectionSource(), Banner.class);
        }
        return bannerDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our LastSeen class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<LastSeen, String> getLastSeenDao() throws SQLException {
        if (lastSeenDao == null) {
            lastSeenDao = RuntimeExceptionDao.createDao(getConnectionSource(), LastSeen.class);
        }
        return lastSeenDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our Property class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<Property, String> getPropertyDao() throws SQLException {
        if (propertyDao == null) {
            propertyDao = RuntimeExceptionDao.createDao(getConnectionSource(), Property.class);
        }
        return propertyDao;
    }

    /**
     * Returns the RuntimeExceptionDao (Database Access Object) version of a Dao for our PersonalSetting class. It will
     * create it or just give the cached value. RuntimeExceptionDao only through RuntimeExceptions.
     */
    public RuntimeExceptionDao<PersonalSetting, String> getPersonalSettingDao() throws SQLException {
        if (personalSettingDao == null) {
            personalSettingDao = RuntimeExceptionDao.createDao(getConnectionSource(), PersonalSetting.class);
        }
        return personalSettingDao;
    }

    public RuntimeExceptionDao<RecentEmoticon, String> getRecentEmoticonDao() throws SQLException {
        if (recentEmoticonDao == null) {
            recentEmoticonDao = RuntimeExceptionDao.createDao(getConnectionSource(), RecentEmoticon.class);
        }
        return recentEmoticonDao;
    }

    public RuntimeExceptionDao<TempACK, String> getTempACKDao() throws SQLException {
        if (tempACKDao == null) {
            tempACKDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempACK.class);
        }
        return tempACKDao;
    }

    public RuntimeExceptionDao<TempInviteUser, String> getTempInviteUsersDao() throws SQLException {
        if (tempInviteUsersDao == null) {
            tempInviteUsersDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempInviteUser.class);
        }
        return tempInviteUsersDao;
    }

    public RuntimeExceptionDao<EmoticonGroup, String> getEmoticonGroupDao() throws SQLException {
        if (emoticonGroupDao == null) {
            emoticonGroupDao = RuntimeExceptionDao.createDao(getConnectionSource(), EmoticonGroup.class);
        }
        return emoticonGroupDao;
    }

    public RuntimeExceptionDao<EmoticonItem, String> getEmoticonItemDao() throws SQLException {
        if (emoticonItemDao == null) {
            emoticonItemDao = RuntimeExceptionDao.createDao(getConnectionSource(), EmoticonItem.class);
        }
        return emoticonItemDao;
    }

    public RuntimeExceptionDao<ConfigServer, String> getConfigServerDao() throws SQLException {
        if (configServerDao == null) {
            configServerDao = RuntimeExceptionDao.createDao(getConnectionSource(), ConfigServer.class);
        }
        return configServerDao;
    }

    public RuntimeExceptionDao<StickerGroup, String> getStickerGroupDao() throws SQLException {
        if (stickerGroupDao == null) {
            stickerGroupDao = RuntimeExceptionDao.createDao(getConnectionSource(), StickerGroup.class);
        }
        return stickerGroupDao;
    }

    public RuntimeExceptionDao<StickerItem, String> getStickerItemDao() throws SQLException {
        if (stickerItemDao == null) {
            stickerItemDao = RuntimeExceptionDao.createDao(getConnectionSource(), StickerItem.class);
        }
        return stickerItemDao;
    }

    public RuntimeExceptionDao<StickerRecentUse, String> getStickerRecentUsesDao() throws SQLException {
        if (stickerRecentUsesDao == null) {
            stickerRecentUsesDao = RuntimeExceptionDao.createDao(getConnectionSource(), StickerRecentUse.class);
        }
        return stickerRecentUsesDao;
    }

    public RuntimeExceptionDao<CategoryChannel, String> getCategoryChannelsDao() throws SQLException {
        if (categoryChannelsDao == null) {
            categoryChannelsDao = RuntimeExceptionDao.createDao(getConnectionSource(), CategoryChannel.class);
        }
        return categoryChannelsDao;
    }

    public RuntimeExceptionDao<ChannelListType, String> getChannelListTypesDao() throws SQLException {
        if (channelListTypesDao == null) {
            channelListTypesDao = RuntimeExceptionDao.createDao(getConnectionSource(), ChannelListType.class);
        }
        return channelListTypesDao;
    }

    public RuntimeExceptionDao<Channel, String> getChannelsDao() throws SQLException {
        if (channelsDao == null) {
            channelsDao = RuntimeExceptionDao.createDao(getConnectionSource(), Channel.class);
        }
        return channelsDao;
    }

    public RuntimeExceptionDao<ChannelsCategory, String> getChannelsCategoriesDao() throws SQLException {
        if (channelsCategoriesDao == null) {
            channelsCategoriesDao = RuntimeExceptionDao.createDao(getConnectionSource(), ChannelsCategory.class);
        }
        return channelsCategoriesDao;
    }

    public RuntimeExceptionDao<ChannelUsers, String> getChannelUsersDao() throws SQLException {
        if (channelUsersDao == null) {
            channelUsersDao = RuntimeExceptionDao.createDao(getConnectionSource(), ChannelUsers.class);
        }
        return channelUsersDao;
    }

    /**
     * The upgrade step that adds the notification constraint issues its SQL through this DAO.
     */
    public RuntimeExceptionDao<Notification, String> getNotificationDao() throws SQLException {
        if (notificationDao == null) {
            notificationDao = RuntimeExceptionDao.createDao(getConnectionSource(), Notification.class);
        }
        return notificationDao;
    }

    public RuntimeExceptionDao<TempNotification, String> getTempNotificationDao() throws SQLException {
        if (tempNotificationDao == null) {
            tempNotificationDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempNotification.class);
        }
        return tempNotificationDao;
    }

    public RuntimeExceptionDao<GroupStickers, String> getGroupStickersDao() throws SQLException {
        if (groupStickersDao == null) {
            groupStickersDao = RuntimeExceptionDao.createDao(getConnectionSource(), GroupStickers.class);
        }
        return groupStickersDao;
    }

    public RuntimeExceptionDao<TempUnhandledStickerAction, String> getTempUnhandledStickerActionDao() throws SQLException {
        if (tempUnhandledStickerDao == null) {
            tempUnhandledStickerDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempUnhandledStickerAction.class);
        }
        return tempUnhandledStickerDao;
    }
    public RuntimeExceptionDao<TempUnreadMessages, String> getTempUnreadMessagesDao() throws SQLException {
        if (tempUnreadMessagesDao == null) {
            tempUnreadMessagesDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempUnreadMessages.class);
        }
        return tempUnreadMessagesDao;
    }

    public RuntimeExceptionDao<TempDeletedMessages, String> getTempDeletedMessagesDao() throws SQLException {
        if (tempDeletedMessageDao == null) {
            tempDeletedMessageDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempDeletedMessages.class);
        }
        return tempDeletedMessageDao;
    }
    
    /**
     * This DAO is also used by the upgrade steps that add the isDeleted and isPaused columns to
     * TempDownload.
     */
    public RuntimeExceptionDao<TempDownload, String> getTempDowloadDao() throws SQLException {
        if (tempDownloadDao == null) {
            tempDownloadDao = RuntimeExceptionDao.createDao(getConnectionSource(), TempDownload.class);
        }
        return tempDownloadDao;
    }

    public RuntimeExceptionDao<ContactSynced, String> getContactSyncedDao() throws SQLException {
        if (contactSyncedDao == null) {
            contactSyncedDao = RuntimeExceptionDao.createDao(getConnectionSource(), ContactSynced.class);
        }
        return contactSyncedDao;
    }

    /**
     * Closing does not reset the cached DAO fields. Later getter calls return the same DAO objects
     * built against this helper's connection source.
     */
    @Override
    public void close() {
        super.close();
    }

    public enum DDLType {
        INSERT,
        UPDATE,
        DELETE,
        INSERT_UPDATE
    }

    public void clearTableContact(){
        try {
            // clearTable deletes every row but keeps the table and its schema. On failure, the
            // error is logged and the table is left as it was.
            TableUtils.clearTable(connectionSource, Contact.class);
        } catch (SQLException e) {
            logger.log(Level.ERROR, "Sql Exception error clearing table tempcontact", e);
        }
    }

    /**
     * Method for drop table from database as "drop table user"
     */
    public void dropTable(){
        try {
            TableUtils.dropTable(connectionSource, GroupUser.class, true);
            TableUtils.dropTable(connectionSource, Group.class, true);
            TableUtils.dropTable(connectionSource, User.class, true);
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, Account.class, true);
            TableUtils.dropTable(connectionSource, TempUpload.class, true);
            TableUtils.dropTable(connectionSource, Broadcast.class, true);
            TableUtils.dropTable(connectionSource, Contact.class, true);
            TableUtils.dropTable(connectionSource, TempStatus.class, true);
            TableUtils.dropTable(connectionSource, Property.class, true);
            TableUtils.dropTable(connectionSource, Banner.class, true);
            TableUtils.dropTable(connectionSource, Ads.class, true);
            TableUtils.dropTable(connectionSource, PromoList.class, true);
            TableUtils.dropTable(connectionSource, PromoListType.class, true);
            TableUtils.dropTable(connectionSource, PromotionCategory.class, true);
            TableUtils.dropTable(connectionSource, Category.class, true);
            TableUtils.dropTable(connectionSource, Promotion.class, true);
            TableUtils.dropTable(connectionSource, Merchant.class, true);
            TableUtils.dropTable(connectionSource, LastSeen.class, true);
            TableUtils.dropTable(connectionSource, RecentEmoticon.class, true);
            TableUtils.dropTable(connectionSource, TempACK.class, true);
            TableUtils.dropTable(connectionSource, TempInviteUser.class, true);
            TableUtils.dropTable(connectionSource, ConfigServer.class, true);
            TableUtils.dropTable(connectionSource, ChannelListType.class, true);
            TableUtils.dropTable(connectionSource, ChannelUsers.class, true);
            TableUtils.dropTable(connectionSource, ChannelsCategory.class, true);
            TableUtils.dropTable(connectionSource, CategoryChannel.class, true);
            TableUtils.dropTable(connectionSource, Channel.class, true);
            TableUtils.dropTable(connectionSource, GroupStickers.class, true);
            TableUtils.dropTable(connectionSource, TempUnhandledStickerAction.class, true);
            TableUtils.dropTable(connectionSource, TempUnreadMessages.class, true);
            TableUtils.dropTable(connectionSource, TempDeletedMessages.class, true);
            TableUtils.dropTable(connectionSource, TempDownload.class, true);
            // After the last drop, each table is recreated from its DBSchema string. A string
            // naming a table that was not dropped above throws android.database.SQLException. That
            // is a runtime exception which neither catch below handles, so it reaches the caller,
            // and any later table in the list stays missing.
            TableUtils.dropTable(connectionSource, ContactSynced.class, true);

            // create table again
            getWritableDatabase().execSQL(DBSchema.tableAccount);
            getWritableDatabase().execSQL(DBSchema.tableGroup);
            getWritableDatabase().execSQL(DBSchema.tableGroupUser);
            getWritableDatabase().execSQL(DBSchema.tableMessage);
            getWritableDatabase().execSQL(DBSchema.tableUser);
            getWritableDatabase().execSQL(DBSchema.tableTempUpload);
            getWritableDatabase().execSQL(DBSchema.tableBroadcast);
            getWritableDatabase().execSQL(DBSchema.tableContact);
            getWritableDatabase().execSQL(DBSchema.tableTempStatus);
            getWritableDatabase().execSQL(DBSchema.tableMerchant);
            getWritableDatabase().execSQL(DBSchema.tablePromotion);
            getWritableDatabase().execSQL(DBSchema.tableCategory);
            getWritableDatabase().execSQL(DBSchema.tablePromotionCategory);
            getWritableDatabase().execSQL(DBSchema.tablePromoListType);
            getWritableDatabase().execSQL(DBSchema.tablePromoList);
            getWritableDatabase().execSQL(DBSchema.tableAds);
            getWritableDatabase().execSQL(DBSchema.tableBanner);
            getWritableDatabase().execSQL(DBSchema.tableLastSeen);
            getWritableDatabase().execSQL(DBSchema.tableProperty);
            getWritableDatabase().execSQL(DBSchema.tableEmoticonRecentUse);
            getWritableDatabase().execSQL(DBSchema.tableTempAck);
            getWritableDatabase().execSQL(DBSchema.tableTempInviteUser);
            getWritableDatabase().execSQL(DBSchema.tableConfigServer);
            getWritableDatabase().execSQL(DBSchema.tableCategoryChannel);
            getWritableDatabase().execSQL(DBSchema.tableChannel);
            getWritableDatabase().execSQL(DBSchema.tableChannelsCategory);
            getWritableDatabase().execSQL(DBSchema.tableChannelListType);
            getWritableDatabase().execSQL(DBSchema.tableChannelsUser);
            getWritableDatabase().execSQL(DBSchema.tableStickerGroupExpiry);
            getWritableDatabase().execSQL(DBSchema.tableUnhandledStickerAction);
            getWritableDatabase().execSQL(DBSchema.tableUnreadMessages);
            getWritableDatabase().execSQL(DBSchema.tableDeletedMessages);
            getWritableDatabase().execSQL(DBSchema.tableTempDownload);
            getWritableDatabase().execSQL(DBSchema.tableContactSynced);
            // TempStatus has just been recreated empty, so reseeding it cannot duplicate rows. The
            // seeding runs on its own thread, so the statuses may not be present yet when
            // dropTable returns.
            insertDefaultValues();
        } catch ( SQLException e ) {
            LoggerUtils.getInstance().writeLogError(logger, "Sql Exception error drop table", e);
        } catch ( NullPointerException e ) {
            LoggerUtils.getInstance().writeLogError(logger, "NullPointer Exception drop table", e);
        }
    }

    /**
     * Method for drop certain table from database as "drop table Message, TempUpload, Broadcast" for clear conversation
     */
    public void clearConversataion(){
        try {
            TableUtils.dropTable(connectionSource, Message.class, true);
            TableUtils.dropTable(connectionSource, TempUpload.class, true);
            // If the drops succeed but a recreate throws, the table stays missing until the next
            // reset, and the runtime exception reaches the caller.
            TableUtils.dropTable(connectionSource, Broadcast.class, true);

            // create table again
            getWritableDatabase().execSQL(DBSchema.tableMessage);
            getWritableDatabase().execSQL(DBSchema.tableTempUpload);
            getWritableDatabase().execSQL(DBSchema.tableBroadcast);
        } catch ( SQLException e ) {
            LoggerUtils.getInstance().writeLogError(logger, "Sql Exception error drop table", e);
        } catch ( NullPointerException e ) {
            LoggerUtils.getInstance().writeLogError(logger, "NullPointer Exception drop table", e);
        }
    }
}
