/*
 * Keeps one repository object holding an ORMLite DAO for Notification rows and wraps it in create,
 * update, delete, count and filtered query methods. The DAO is fetched once from the database
 * helper when the class is first initialized, and every method uses that one shared field. Most
 * filters work on the notification_group_jid, notification_jid, notification_view_type and
 * notification_created_timestamp columns. Some methods first turn a room or user key into a JID
 * through XMPPClientConnection before comparing. Most builder-based reads catch SQLException, log
 * it and return 0 or null, the builder-based deletes and updates print the stack trace and return,
 * and the plain DAO calls pass its unchecked exceptions to the caller.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.Notification;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class NotificationRepository {
    //Database
    private RuntimeExceptionDao<Notification, String> notificationDao;
    private static final Logger logger = LoggerFactory.getLogger(NotificationRepository.class);

    /**
     * Declared after logger so that the logger is already set when the constructor's error path in
     * getConnection uses it during static initialization.
     */
    private static final NotificationRepository instance = new NotificationRepository();


    /**
     * Runs only once, from the static field above, so the DAO is looked up at class initialization
     * with whatever context ContextUtils supplies at that moment.
     */
    private NotificationRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static NotificationRepository getInstance() {
        return instance;
    }

    /**
     * Asks a new DatabaseManager for the helper and takes the notification DAO from it. If that
     * throws SQLException, the error is only logged and notificationDao stays null, and every
     * method below dereferences it.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> databaseManager = new DatabaseManager<>();
        DatabaseHelper mHelper = databaseManager.getHelper(context);
        try {
            notificationDao = mHelper.getNotificationDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", ex);
        }
    }

    /**
     * RuntimeExceptionDao turns SQL failures into unchecked exceptions, so create, update and
     * delete throw to the caller instead of returning a status.
     */
    public void create(Notification notification) {
        notificationDao.create(notification);
    }

    public void update(Notification notification) {
        notificationDao.update(notification);
    }

    public void delete(Notification notification) {
        notificationDao.delete(notification);
    }

    /**
     * clearTable removes every row but keeps the table itself. A failure is logged and not
     * rethrown.
     */
    public void deleteAll() {
        try {
            TableUtils.clearTable(notificationDao.getConnectionSource(), Notification.class);
        } catch (SQLException ex) {
            logger.error("Exception in clearing table", ex);
        }
    }

    public List<Notification> getAll() {
        return notificationDao.queryForAll();
    }

    /**
     * Looks up by the entity's String primary key and returns null when no row has that key.
     */
    public Notification getNotificationByPacketID(String packetID){
        return notificationDao.queryForId(packetID);
    }

    public void deleteNotificationByChannel(String roomJID) {
        try {
            DeleteBuilder<Notification, String> db = notificationDao.deleteBuilder();
            // The stored column is compared with what getJIDofChannelKey returns for roomJID, not
            // with roomJID itself.
            db.where().eq("notification_group_jid", XMPPClientConnection.getInstance().getJIDofChannelKey(roomJID));
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void deleteNotificationByChannels(List<String> channels) {
        // A null list deletes nothing.
        if (channels == null) {
            return;
        }
        try {
            DeleteBuilder<Notification, String> db = notificationDao.deleteBuilder();
            // Unlike deleteNotificationByChannel, the channel values are compared exactly as
            // passed, without conversion through getJIDofChannelKey.
            db.where().in("notification_group_jid", channels);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public void updateAllUnViewedNotification() {
        try {
            UpdateBuilder<Notification, String> updateBuilder = notificationDao.updateBuilder();
            // The update has no where clause, so every row gets the unhandled view type, whatever
            // value it held before.
            updateBuilder.updateColumnValue("notification_view_type", Notification.NotificationViewType.unhandled);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Both conditions are joined with and, so only rows of this view type in the converted room
     * are counted. On SQLException the result is 0.
     */
    public long getNotificationCountByType(Notification.NotificationViewType viewType, String roomJID){
        long count = 0;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere.and(
                    notificationWhere.eq("notification_view_type", viewType),
                    notificationWhere.eq("notification_group_jid", XMPPClientConnection.getInstance().getJIDofChannelKey(roomJID))
            );
            // setCountOf makes the prepared query select a row count, so countOf returns the
            // number without loading any Notification objects.
            notificationQB.setCountOf(true);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            count = notificationDao.countOf(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationCountByType Error",ex);
            return count;
        }
        return count;
    }

    /**
     * groupJID is compared as given, with no key conversion. Returns 0 on SQLException.
     */
    public long getNotificationSizeByGroupJID(String groupJID){
        long count = 0;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            notificationQB.where().eq("notification_group_jid", groupJID);
            notificationQB.setCountOf(true);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            count = notificationDao.countOf(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByGroupJID Error",ex);
            return count;
        }
        return count;
    }


    /**
     * Counts this view type across all groups, skipping rows whose group JID is null.
     */
    public long getNotificationCountByType(Notification.NotificationViewType viewType){
        long count = 0;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere.and(
                    notificationWhere.eq("notification_view_type", viewType),
                    notificationWhere.isNotNull("notification_group_jid")
            );
            notificationQB.setCountOf(true);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            count = notificationDao.countOf(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationCountByType Error",ex);
            return count;
        }
        return count;
    }

    /**
     * Returns one row per non-null group JID, sorted newest first by creation timestamp. Returns
     * null on SQLException.
     */
    public List<Notification> getNotificationNotHandledDistinct() {
        List<Notification> notificationList = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            notificationQB.where().isNotNull("notification_group_jid");
            // Grouping collapses each group to a single row. No aggregate chooses which of the
            // group's rows that is, so the choice is left to the database.
            notificationQB.groupBy("notification_group_jid");
            notificationQB.distinct();
            notificationQB.orderBy("notification_created_timestamp", false);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notificationList = notificationDao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByType Error",ex);
            return notificationList;
        }
        return  notificationList;
    }

    /**
     * Counts every row in the table with no filter at all. Any exception is logged and gives 0.
     */
    public long getNotificationCountNotHandledDistinct() {
        long notificationListCount = 0;
        try
        {
            notificationListCount = notificationDao.countOf();
        }
        catch (Exception ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByType Error",ex);
            return notificationListCount;
        }
        return  notificationListCount;
    }

    public List<String> getNotificationNotHandledDistinctString() {
        List<String> results = null;
        try
        {
            // The raw select has exactly one column, so the mapper returns column 0 of each row. A
            // group column holding NULL yields one null entry, since DISTINCT keeps a single NULL.
            GenericRawResults<String> rawResults = notificationDao.queryRaw(String.format(
                    "select distinct notification_group_jid from NOTIFICATION "), new RawRowMapper<String>() {
                public String mapRow(String[] columnNames, String[] resultColumns) {
                    return resultColumns[0];
                }
            });

            results = rawResults.getResults();
        }
        catch (Exception  ex)
        {
            LoggerUtils.getInstance().writeLogError(logger, "Error getNotificationNotHandledDistinctString ", ex);
            return results;
        }

        return results;
    }


    /**
     * Lists rows of the given view type that have a group JID. Returns null on SQLException.
     */
    public List<Notification> getNotificationByType(Notification.NotificationViewType viewType) {
        List<Notification> notificationList = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere.and(
                    notificationWhere.eq("notification_view_type", viewType),
                    notificationWhere.isNotNull("notification_group_jid")
            );
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notificationList = notificationDao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByType Error",ex);
            return notificationList;
        }
        return  notificationList;
    }

    /**
     * Lists all rows of the group in no set order. The result is empty when none match, and null
     * on SQLException.
     */
    public List<Notification> getNotificationByGroupJID(String groupJID) {
        List<Notification> notificationList = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            notificationQB.where().eq("notification_group_jid", groupJID);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notificationList = notificationDao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByGroupJID Error",ex);
            return notificationList;
        }
        return  notificationList;
    }

    /**
     * Sorting by creation timestamp descending makes queryForFirst return the newest row. It
     * returns null when the group has no rows.
     */
    public Notification getLastNotificationByGroupJID(String groupJID) {
        Notification notification = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            notificationQB.where().eq("notification_group_jid", groupJID);
            notificationQB.orderBy("notification_created_timestamp",false);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notification = notificationDao.queryForFirst(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByGroupJID Error",ex);
            return notification;
        }
        return  notification;
    }

    /**
     * There is no offset, so this always returns the newest rows. For example, a limit of 20 on a
     * group with 50 rows gives the 20 most recent.
     */
    public List<Notification> getNotificationByGroupJIDByPage(String groupJID, long limit) {
        List<Notification> notificationList = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            notificationQB.where().eq("notification_group_jid", groupJID);
            notificationQB.orderBy("notification_created_timestamp",false);
            notificationQB.limit(limit);
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notificationList = notificationDao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByGroupJID Error",ex);
            return notificationList;
        }
        return  notificationList;
    }

    /**
     * Deletes rows whose notification_jid is in userJIDs and whose group equals groupJID. Both
     * values are used as given.
     */
    public void deleteNotificationByGroupJIDandUserJID(String groupJID, List<String> userJIDs) {
        try {
            DeleteBuilder<Notification, String> db = notificationDao.deleteBuilder();
            Where<Notification, String> notificationWhere = db.where();
            notificationWhere
                    .and(
                            notificationWhere.in("notification_jid", userJIDs),
                            notificationWhere.eq("notification_group_jid", groupJID)
                    );
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Uses the same filter as deleteNotificationByGroupJIDandUserJID but returns the matching
     * rows. Returns null on SQLException.
     */
    public List<Notification> getNotificationByGroupJID(String groupJID, List<String> userJIDs) {
        List<Notification> notificationList = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere
                    .and(
                            notificationWhere.in("notification_jid", userJIDs),
                            notificationWhere.eq("notification_group_jid", groupJID)
                    );
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notificationList = notificationDao.query(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getNotificationByGroupJID Error",ex);
            return notificationList;
        }
        return  notificationList;
    }

    /**
     * Here jid is converted with getJIDofUserID before comparing, while groupJID is compared
     * unchanged. Returns the first match, or null.
     */
    public Notification getNotificationByGroupJID(String groupJID, String jid) {
        Notification notification = null;
        try {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere
                    .and(
                            notificationWhere.eq("notification_jid", XMPPClientConnection.getInstance().getJIDofUserID(jid)),
                            notificationWhere.eq("notification_group_jid", groupJID)
                    );
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notification = notificationDao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "NotificationRepo getNotificationByGroupJID Error", ex);
            return notification;
        }
        return notification;
    }

    /**
     * Only the group column is selected from rows that have both JIDs, so the returned object is
     * read for one group's JID. Returns null when no row qualifies or on SQLException.
     */
    public Notification getFirstNotificationJID() {
        Notification notification = null;
        try
        {
            QueryBuilder<Notification, String> notificationQB = notificationDao.queryBuilder();
            Where<Notification, String> notificationWhere = notificationQB.where();
            notificationWhere.and(
                    notificationWhere.isNotNull("notification_jid"),
                    notificationWhere.isNotNull("notification_group_jid")
            );
            notificationQB.groupBy("notification_group_jid");
            notificationQB.distinct().selectColumns("notification_group_jid");
            PreparedQuery<Notification> preparedQuery = notificationQB.prepare();
            notification = notificationDao.queryForFirst(preparedQuery);
        }
        catch (SQLException ex)
        {
            LoggerUtils.getInstance().writeLogError(logger,"NotificationRepo getFirstNotificationJID Message for Channel Error",ex);
            return notification;
        }
        return  notification;
    }

    public void updateListNoficationUsers(final List<Notification> notifications, final DatabaseHelper.DDLType ddlType){
        try {
            // callBatchTasks runs every write in the loop as one batch with auto-commit turned
            // off.
            notificationDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Notification notification : notifications) {
                        // A null ddlType makes this switch throw inside the batch. That exception,
                        // like a null list, reaches the outer catch and is only logged.
                        switch (ddlType){
                            case INSERT:
                                notificationDao.create(notification);
                                break;
                            case UPDATE:
                                notificationDao.update(notification);
                                break;
                            case DELETE:
                                notificationDao.delete(notification);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate inserts when no row has the object's id and
                                // updates that row otherwise.
                                notificationDao.createOrUpdate(notification);
                                break;
                        }
                    }
                    return null;
                }
            });
        }catch (Exception e){
            logger.error("Error processing notification Update", e);
        }
    }
}
