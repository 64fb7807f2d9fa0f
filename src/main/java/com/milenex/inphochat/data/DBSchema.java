/*
 * Holds the SQLite DDL as string constants: a CREATE TABLE statement for each table of the chat,
 * channel, sticker, emoticon, promotion and temporary queue data, followed by ALTER TABLE ... ADD
 * COLUMN statements for columns added to existing tables. None of the patterns passed to
 * String.format contains a % specifier, so each constant equals its literal text. The CREATE
 * statements already contain the columns the ALTER statements add, such as Account.extras or
 * Channel.short_desc. Running one of those ALTER statements against a table built from the current
 * CREATE text therefore fails with a duplicate column error, so they fit only tables created
 * before those columns existed.
 */
package com.milenex.inphochat.data;

/**
 * A holder of static SQL text only; the private constructor at the end keeps it from being
 * instantiated.
 */
public class DBSchema {
    /**
     * GROUP is an SQL keyword, so the table name is double-quoted here and everywhere "Group" is
     * referenced. The composite UNIQUE constraint allows a group JID once per account: a second
     * row with the same (account_id, group_jid) pair is rejected with a constraint error, while
     * the same JID under a different account_id is accepted.
     */
    public static final String tableGroup = String
            .format("CREATE TABLE \"Group\" ( group_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  account_id INTEGER NOT NULL,  " +
                    "group_jid text NOT NULL,  group_name text NOT NULL,  thumbnail_image text, is_silent boolean,is_requested boolean,url text,  " +
                    "CONSTRAINT Unique_columns_group  UNIQUE (account_id, group_jid),  " +
                    "FOREIGN KEY(account_id) REFERENCES Account(account_id))");

    /**
     * Links Group and User rows through their surrogate ids, with a required role text. Nothing
     * makes (group_id, user_id) unique, so the same user can be linked to one group more than once
     * unless callers prevent it.
     */
    public static final String tableGroupUser = String
            .format("CREATE TABLE GroupUser ( group_user_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  group_id INTEGER NOT NULL,  " +
                    "user_id INTEGER NOT NULL,  role text NOT NULL,  FOREIGN KEY(user_id) REFERENCES \"User\"(user_id),  " +
                    "FOREIGN KEY(group_id) REFERENCES \"Group\"(group_id))");

    /**
     * Like Group, a user JID is unique only within one account_id. The type and is_silent columns
     * are nullable, so rows inserted without them read back as NULL.
     */
    public static final String tableUser = String
            .format("CREATE TABLE \"User\" ( user_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  account_id INTEGER NOT NULL,  " +
                    "user_jid text NOT NULL,  name text NOT NULL,  image text,  status text,  type integer, is_silent boolean,  " +
                    "CONSTRAINT Unique_Columns  UNIQUE (account_id, user_jid),  FOREIGN KEY(account_id) REFERENCES Account(account_id))");

    /**
     * Stand-alone status texts with an optional is_default flag; no other table references this
     * one.
     */
    public static final String tableTempStatus = String
            .format("CREATE TABLE TempStatus( temp_status_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, status text NOT NULL,is_default boolean)");


    /**
     * jid is nullable while password is NOT NULL, so an insert without a password fails even when
     * the jid is missing. AUTOINCREMENT stops SQLite from reusing the id of a deleted account,
     * which matters because Group, User and Message point at account_id.
     */
    public static final String tableAccount = String
            .format("CREATE TABLE Account ( account_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  jid text,  password text NOT NULL,  resource text, \"presence\" TEXT, \"status\" TEXT, nickname TEXT,photo TEXT,extras text)");

    /**
     * user_id, group_id and channel_id are all nullable, so the schema lets a message point at any
     * mix of them and enforces none. Under SQLite affinity rules, a declared type of date_long
     * contains none of INT, CHAR, CLOB, TEXT, BLOB, REAL, FLOA or DOUB, so it gets NUMERIC
     * affinity. For example, 1700000000000 is then stored as an integer. Channel is referenced
     * before its CREATE appears, and SQLite accepts that because it does not check parent tables
     * at creation time.
     */
    public static final String tableMessage = String
            .format("CREATE TABLE Message ( id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  account_id INTEGER NOT NULL,  " +
                    "user_id INTEGER,  group_id INTEGER,channel_id INTEGER, resource text,  text text,  timestamp date_long, " +
                    "delay_timestamp date_long, incoming boolean,  read boolean,  sent boolean,  error boolean, broadcast boolean, " +
                    "is_system boolean, packet_id text, bundle_extra text,  FOREIGN KEY(account_id) REFERENCES Account(account_id),  " +
                    "FOREIGN KEY(channel_id) REFERENCES Channel(channel_id),  FOREIGN KEY(group_id) REFERENCES \"Group\"(group_id),  " +
                    "FOREIGN KEY(user_id) REFERENCES \"User\"(user_id))");

    /**
     * No primary key or uniqueness, so identical broadcast rows can coexist, and rows differ only
     * by their implicit rowid.
     */
    public static final String tableBroadcast = String
            .format("CREATE TABLE Broadcast ( user text,  broadcast_id text, body text,timestamp date_log,sent boolean,is_deleted boolean,error boolean)");
    /**
     * Every column except is_broadcast and type is NOT NULL, so callers must supply all of them.
     * temp_upload_id is required but not a key, so duplicates are not rejected.
     */
    public static final String tableTempUpload = String
            .format("CREATE TABLE TempUpload ( path text NOT NULL,sender text NOT NULL, receiver text NOT NULL,sent_time date_long NOT NULL," +
                    " thumbnail text NOT NULL,upload_type text NOT NULL, temp_upload_id text NOT NULL,  is_broadcast boolean, message text not NULL, type text)");
    /**
     * contact_id is NOT NULL but not a primary key, so nothing stops the same contact_id from
     * appearing in several rows. phone_number and its formatted form are both required.
     */
    public static final String tableContact = String
            .format("CREATE TABLE Contact ( contact_id INTEGER NOT NULL,name text NOT NULL, is_register boolean,phone_number text NOT NULL,image text,phone_type integer,phone_number_formatted text NOT NULL )");
    /**
     * INTEGER PRIMARY KEY without AUTOINCREMENT makes merchant_id an alias of the rowid. A
     * caller-supplied id is kept as given, while an insert that omits it gets one more than the
     * current largest id.
     */
    public static final String tableMerchant = String
            .format("CREATE TABLE Merchant ( merchant_id INTEGER NOT NULL PRIMARY KEY,  name text,  website text,  phone text,  thumb_picture text,  detail_picture text,  slides_downloaded text,  update_at text)");

    /**
     * merchant_id is required and references Merchant. When foreign-key enforcement is on, the
     * merchant row must exist before its promotions are inserted. promoPrice is declared FLOAT,
     * which gives REAL affinity.
     */
    public static final String tablePromotion = String
            .format("CREATE TABLE Promotion ( promotion_id INTEGER NOT NULL PRIMARY KEY,  name text,  brief text,  detail text, from_date text, to_date text,  thumb_picture text,  detail_picture text,  is_coupon boolean, url text,  update_at text,  is_detail boolean,  merchant_id INTEGER NOT NULL, tnc text, currencyCode text, promoPrice FLOAT, purchaseLink text, FOREIGN KEY(merchant_id) REFERENCES Merchant(merchant_id)) ");
    /**
     * Parent of EmoticonItem; update_at uses the NUMERIC-affinity date_long type.
     */
    public static final String tableEmoticonGroup = String
            .format("CREATE TABLE EmoticonGroup ( emoticonGroup_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  emogroup_name text,  emogroup_type text,  update_at date_long) ");
    /**
     * Each item must name an existing emoticonGroup_id (enforced only when foreign keys are on).
     * isbuiltin is stored with NUMERIC affinity like the other boolean columns.
     */
    public static final String tableEmoticonItem = String
            .format("CREATE TABLE EmoticonItem ( emoitem_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  emoticonGroup_id INTEGER NOT NULL,  " +
                    "emoitem_key text,  emoitem_javaescape text,  emoitem_unicode text, emoitem_bit text, emoitem_imagename text,  " +
                    "emoitem_path text,  emoitem_url text,  isbuiltin boolean,  update_at date_long,  " +
                    "FOREIGN KEY(emoticonGroup_id) REFERENCES EmoticonGroup(emoticonGroup_id)) ");
    /**
     * category_id is a caller-supplied rowid alias, with no AUTOINCREMENT, so PromotionCategory
     * can refer to known ids.
     */
    public static final String tableCategory = String
            .format("CREATE TABLE Category ( category_id INTEGER NOT NULL PRIMARY KEY,  category_name text,  category_type text,  update_at text)");
    /**
     * A many-to-many link between Promotion and Category with no uniqueness on the pair, so the
     * same link can be stored twice.
     */
    public static final String tablePromotionCategory = String
            .format("CREATE TABLE PromotionCategory ( promotion_category_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  promotion_id INTEGER NOT NULL,  category_id INTEGER NOT NULL,  FOREIGN KEY(promotion_id) REFERENCES \"Promotion\"(promotion_id),  FOREIGN KEY(category_id) REFERENCES \"Category\"(category_id))");
    /**
     * The key is the type text itself, NOT NULL. This is the value that PromoList and Ads store in
     * their own type columns as a foreign key.
     */
    public static final String tablePromoListType = String
            .format("CREATE TABLE PromoListType ( type text NOT NULL PRIMARY KEY,  description text,  update_at text)");
    /**
     * order_no is nullable, so any ordering by it must cope with NULLs, which SQLite sorts first
     * in ascending order.
     */
    public static final String tablePromoList = String
            .format("CREATE TABLE PromoList ( promo_list_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  type text NOT NULL,  promotion_id INTEGER NOT NULL,  order_no INTEGER,  FOREIGN KEY(type) REFERENCES \"PromoListType\"(type),  FOREIGN KEY(promotion_id) REFERENCES \"Promotion\"(promotion_id))");
    /**
     * Every reference column (promotion_id, merchant_id, type) is nullable, so an ad row may point
     * at none of its parent tables.
     */
    public static final String tableAds = String
            .format("CREATE TABLE Ads ( ads_list_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  ads_id INTEGER,  image_url text,  image_mime text,  url text,  banner text,  image_banner_type text,  promotion_id INTEGER,  merchant_id INTEGER,  ext_ads_id Text,  type Text,  campaign_list Text,  FOREIGN KEY(merchant_id) REFERENCES \"Merchant\"(merchant_id),  FOREIGN KEY(type) REFERENCES \"PromoListType\"(type),  FOREIGN KEY(promotion_id) REFERENCES \"Promotion\"(promotion_id))");
    public static final String tableBanner = String
            .format("CREATE TABLE Banner ( banner_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  ext_ads_id text,  delay int,  pic_frame_name text)");
    /**
     * Neither column is unique, so more than one last_seen row per user_jid can exist unless
     * writers remove the old one first.
     */
    public static final String tableLastSeen = String
            .format("CREATE TABLE Lastseen ( user_jid text NOT NULL,last_seen date_long NOT NULL )");

    /**
     * Only value is NOT NULL. name is nullable and not unique, so lookups by name can match
     * several rows.
     */
    public static final String tableProperty = String
            .format("CREATE TABLE Property ( property_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, name text, update_at text, value text NOT NULL )");

    public static final String tablePersonalSetting = String
            .format("CREATE TABLE PersonalSetting ( jid text NOT NULL,wallpaper text ,font_size text )");
    /**
     * Built from concatenated fragments with no key column, so the same emoticon can be recorded
     * repeatedly, each with its own timestamp.
     */
    public static final String tableEmoticonRecentUse = String
            .format("CREATE TABLE RecentEmoticon("
                            + "key text ,"
                            + "unicode_index text,"
                            + "id32bit text,"
                            + "java_escape text,"
                            + "timestamp date_long)"
            );

    /**
     * A keyless table; each row pairs a user_jid with a packet_id and a receipt id, and no
     * constraint prevents duplicates.
     */
    public static final String tableTempAck = String
            .format("CREATE TABLE tempACK (user_jid text,packet_id text,is_delivery boolean,packet_id_receipt text,is_broadcast boolean)");
    public static final String tableTempInviteUser = String
            .format("CREATE TABLE TempInviteUser (group_jid text,list_user text,is_first boolean)");
    /**
     * A key-value table whose text primary key rejects a second row with the same key.
     */
    public static final String tableConfigServer = String
            .format("CREATE TABLE ConfigServer(key text NOT NULL PRIMARY KEY,value text)");

    /**
     * A plain literal without String.format, which yields the same kind of constant.
     */
    public static final String tableTempNotification = "CREATE TABLE tempNotification(temp_notification_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,temp_notification_group_jid text,temp_notification_jid text)";

    /**
     * The UNIQUE pair (notification_group_jid, notification_jid) rejects a second row with the
     * same two non-null values. SQLite treats NULLs as distinct in UNIQUE constraints, so two rows
     * with the same notification_jid and a NULL group jid are both accepted. The primary key is
     * caller-supplied text.
     */
    public static final String tableNotification = "CREATE TABLE NOTIFICATION(notification_id text not null PRIMARY KEY,notification_type integer,notification_group_jid text,notification_jid text,notification_text text,notification_display_name text, notification_created_timestamp date_long,notification_view_type integer, CONSTRAINT NOTIFICATION_UQ_JID  UNIQUE (notification_group_jid,notification_jid))";

    /**
     * The primary key is text, and it is declared NOT NULL because SQLite would otherwise allow
     * NULL in a non-integer primary key. StickerGroup is referenced before its CREATE statement,
     * which SQLite allows.
     */
    public static final String tableStickerItem = String
            .format("CREATE TABLE StickerItem ( stickerItem_id TEXT NOT NULL PRIMARY KEY ,  stickerGroup_id INTEGER NOT NULL,  sticker_item_key text,  sticker_item_name text, sticker_position INTEGER,  FOREIGN KEY(stickerGroup_id) REFERENCES StickerGroup(stickerGroup_id)) ");

    /**
     * AUTOINCREMENT keeps the ids of deleted sticker groups from being reused by new groups, which
     * StickerItem rows could otherwise be mistaken for.
     */
    public static final String tableStickerGroup = String
            .format("CREATE TABLE StickerGroup ( stickerGroup_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT,  sticker_group_name text,  release_date date_long, sticker_group_path text ) ");
    /**
     * References StickerItem by its text key, so stickerItem_id here is text as well.
     */
    public static final String tableStickerRecentUse = String
            .format("CREATE TABLE StickerRecentUse(recent_sticker_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT ,stickerItem_id text,timestamp date_long,FOREIGN KEY(stickerItem_id) REFERENCES StickerItem(stickerItem_id))");

    /**
     * The id is caller-supplied; update_at is declared DATE, which gets NUMERIC affinity.
     */
    public static final String tableCategoryChannel = String
            .format("CREATE TABLE CategoryChannel (" +
                    "  categoryChannel_id INTEGER PRIMARY KEY NOT NULL," +
                    "  name        TEXT," +
                    "  update_at    DATE)");
    /**
     * Already includes short_desc, cover_image_url, recentPosts, official, is_rejected,
     * is_deleted, numOfPendingSubscribers, last_event, last_update and is_flag_in_appropriate. The
     * ALTER statements below add exactly these columns to older copies of the table.
     */
    public static final String tableChannel = String
            .format("CREATE TABLE Channel (" +
                    "  channel_id INTEGER PRIMARY KEY NOT NULL," +
                    "  channel_key TEXT," +
                    "  name TEXT," +
                    "  description TEXT," +
                    "  image_url TEXT," +
                    "  is_my_channel BOOLEAN," +
                    "  is_my_subscription BOOLEAN," +
                    "my_role INTEGER," +
                    "  rating NUMERIC," +
                    "  searchable BOOLEAN," +
                    "  channel_type INTEGER," +
                    "is_pending BOOLEAN," +
                    "is_rejected BOOLEAN," +
                    "  need_approval BOOLEAN," +
                    "  communication_mode INTEGER," +
                    "  location TEXT," +
                    "  phone_no TEXT," +
                    "  update_at DATE," +
                    "number_of_subscribers REAL," +
                    "is_silent BOOLEAN," +
                    "is_deleted BOOLEAN," +
                    " numOfPendingSubscribers INTEGER," +
                    " cover_image_url TEXT," +
                    " short_desc TEXT," +
                    " recentPosts TEXT," +
                    " official boolean," +
                    " last_event TEXT," +
                    "last_update date," +
                    "is_flag_in_appropriate boolean" +
                    ")");


    /**
     * Links Channel to CategoryChannel; both ids are nullable and the pair is not unique.
     */
    public static final String tableChannelsCategory = String
            .format("CREATE TABLE ChannelsCategory (" +
                    " channels_category_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    " channel_id  INTEGER, " +
                    " categoryChannel_id INTEGER, " +
                    " FOREIGN KEY (channel_id) REFERENCES Channel (channel_id), " +
                    " FOREIGN KEY (categoryChannel_id) REFERENCES CategoryChannel(categoryChannel_id))");

    /**
     * Stores a channel's placement per list_type, with list_order as its position; nullable and
     * not unique.
     */
    public static final String tableChannelListType = String
            .format("CREATE TABLE ChannelListType(" +
                    " channel_list_type_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, " +
                    " channel_id INTEGER, " +
                    " list_type  INTEGER, " +
                    " list_order INTEGER, " +
                    " FOREIGN KEY (channel_id) REFERENCES Channel(channel_id))");

    /**
     * Ties users to channels with a user_type; User is referenced unquoted here, and SQLite
     * resolves it case-insensitively to the quoted "User" table.
     */
    public static final String tableChannelsUser = String
            .format("CREATE TABLE ChannelUsers (" +
                    " channel_users_id INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT , " +
                    " user_id INTEGER, " +
                    " channel_id INTEGER, " +
                    " user_type INTEGER, " +
                    " FOREIGN KEY (channel_id) REFERENCES Channel(channel_id), " +
                    " FOREIGN KEY (user_id) REFERENCES User(user_id))");

    /**
     * The table is named GroupStickers; groupKey must be unique, though NULL keys may repeat.
     * validFrom and validUntil are date_long values with NUMERIC affinity.
     */
    public static final String tableStickerGroupExpiry = String
            .format("CREATE TABLE GroupStickers (" +
                    " groupId INTEGER PRIMARY KEY NOT NULL," +
                    " groupKey TEXT," +
                    " groupName TEXT," +
                    " icon TEXT," +
                    " companyId INTEGER," +
                    " companyName TEXT," +
                    " createdAt date_long," +
                    " updatedAt date_long," +
                    " validFrom date_long," +
                    " validUntil date_long," +
                    " CONSTRAINT GROUP_STICKER_KEY  UNIQUE (groupKey) )");

    /**
     * A queue of deleted packet ids and their sender, with an integer type tag.
     */
    public static final String tableDeletedMessages = String
            .format("CREATE TABLE TempDeletedMessages ( deleteID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, deletedPacketID TEXT, deletedFrom TEXT, type INTEGER)");

    /**
     * A queue of unread packet ids keyed only by the surrogate unreadID.
     */
    public static final String tableUnreadMessages = String
            .format("CREATE TABLE TempUnreadMessages ( unreadID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, unreadPacketID TEXT, unreadFrom TEXT)");

    /**
     * UNIQUE on the XML text rejects storing the same sticker-action payload twice. Multiple NULL
     * payloads are still allowed.
     */
    public static final String tableUnhandledStickerAction = String
            .format("CREATE TABLE TempUnHandledStickerActions ( unhandledStickerID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT, unhandledStickerXML TEXT , CONSTRAINT STICKER_ACTION_XML_UQ  UNIQUE (unhandledStickerXML))");

    /**
     * size is declared LONG, which contains no affinity keyword and so gets NUMERIC affinity.
     * isDeleted and isPaused are also added by the TempDownload ALTER statements.
     */
    public static final String tableTempDownload = String
            .format("CREATE TABLE TempDownload (" +
                    " tempDownloadId INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " senderJID TEXT," +
                    " downloadType TEXT," +
                    " downloadURL TEXT," +
                    " packetID TEXT," +
                    " filename TEXT," +
                    " localFilename TEXT," +
                    " extras TEXT," +
                    " timestamp date_long," +
                    " size LONG," +
                    " isDeleted BOOLEAN," +
                    " isPaused BOOLEAN)");

    /**
     * Stores synced numbers with the MIME type and a date_long creation time.
     */
    public static final String tableContactSynced = String
            .format("CREATE TABLE ContactSynced (" +
                    " contactSyncedID INTEGER NOT NULL PRIMARY KEY AUTOINCREMENT," +
                    " contactSyncedNumber TEXT," +
                    " contactSyncedName TEXT," +
                    " mimeType TEXT," +
                    " syncCreatedTimestamp date_long)");

    /**
     * The embedded \n is only whitespace inside the SQL. No column is a key.
     */
    public static final String tableFlagNotification = String
            .format("CREATE TABLE FlagNotification(flag_id text,reason_code text,reason_desc text,sender text,\n" +
                    "flagged_type text,channel_id INTEGER,packet_id text,received_time date,message text)");

    // Statements for upgrading existing databases
    public final static String tableAlterAccountTable = "ALTER TABLE ACCOUNT ADD COLUMN extras text";

    /**
     * SQLite's ADD COLUMN adds one column per statement, so each new Channel column has its own
     * constant. Each statement succeeds only on a table that lacks that column.
     */
    public final static String tableAlterChannelV2ShortDesc = "ALTER TABLE Channel ADD COLUMN short_desc text";
    public final static String tableAlterChannelV2CoverURL = "ALTER TABLE Channel ADD COLUMN cover_image_url text";
    public final static String tableAlterChannelV2RecentPosts = "ALTER TABLE Channel ADD COLUMN recentPosts text";
    public final static String tableAlterChannelV2Official = "ALTER TABLE Channel ADD COLUMN official boolean";

    public final static String tableAlterNotificationUnique = "ALTER TABLE NOTIFICATION "
            + "ADD CONSTRAINT NOTIFICATION_UQ_JID UNIQUE (notification_group_jid,notification_jid)";

    /**
     * Add the two flags that the current TempDownload CREATE already declares.
     */
    public final static String tableAlterTempDownloadV2IsDeleted = "ALTER TABLE TempDownload ADD COLUMN isDeleted BOOLEAN";
    public final static String tableAlterTempDownloadV2IsPaused = "ALTER TABLE TempDownload ADD COLUMN isPaused BOOLEAN";

    /**
     * Adds the tnc column already present in the current Promotion CREATE.
     */
    public final static String tableAlterPromotionTNCDao = "ALTER TABLE Promotion ADD COLUMN tnc text";

    /**
     * Adds sticker_position, already declared in the current StickerItem CREATE.
     */
    public final static String tableAlterStickerItemDao = "ALTER TABLE StickerItem ADD COLUMN sticker_position INTEGER";

    /**
     * Adds bundle_extra, already declared in the current Message CREATE.
     */
    public final static String tableAlterMessageRoleDao = "ALTER TABLE Message ADD COLUMN bundle_extra text";

    public final static String tableAlterChannelRejectedDao = "ALTER TABLE Channel ADD COLUMN is_rejected BOOLEAN";

    public final static String tableAlterChannelDeletedDao = "ALTER TABLE Channel ADD COLUMN is_deleted BOOLEAN";

    public final static String tableAlterChannelCountNotificationTable = "ALTER TABLE Channel ADD COLUMN numOfPendingSubscribers INTEGER";

    /**
     * Three separate statements add currencyCode, promoPrice and purchaseLink, because each ADD
     * COLUMN takes a single column.
     */
    public final static String tableAlterPromotionCurrencyDAO1 = "ALTER TABLE Promotion ADD COLUMN currencyCode text";
    public final static String tableAlterPromotionCurrencyDAO2 = "ALTER TABLE Promotion ADD COLUMN promoPrice FLOAT";
    public final static String tableAlterPromotionCurrencyDAO3 = "ALTER TABLE Promotion ADD COLUMN purchaseLink text";

    /**
     * Adds last_event, already declared in the current Channel CREATE.
     */
    public final static String tableAlterChannelV3LastEvent = "ALTER TABLE Channel ADD COLUMN last_event TEXT";

    /**
     * The table is written as CHANNEL, which matches Channel because SQLite table names are
     * case-insensitive.
     */
    public final static String tableAlterChannelLastUpdate = "ALTER TABLE CHANNEL ADD COLUMN last_update date";
    public final static String tableAlterChannelisFlagInApp = "ALTER TABLE CHANNEL ADD COLUMN is_flag_in_appropriate boolean";

    /**
     * Prevents instances; callers use the static constants directly.
     */
    private DBSchema() {}
}
