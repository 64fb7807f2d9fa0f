/*
 * Stores notification records through one ORMLite DAO held by a static instance built at class
 * load. The create, update, delete and getAll calls go straight to the DAO. getTempNotification
 * finds the record for one pair of group JID and JID, so a record is looked up by the pair
 * together rather than by either value alone.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempNotification;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TempNotificationRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempNotificationRepository.class);
    private static final TempNotificationRepository instance = new TempNotificationRepository();
    private RuntimeExceptionDao<TempNotification, String> tempNotificationDao;

    private TempNotificationRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempNotificationRepository getInstance() {
        return instance;
    }

    /**
     * Any SQLException while fetching the DAO is only logged, which leaves the DAO field null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempNotificationDao = helper.getTempNotificationDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", e);
        }

    }

    /**
     * Unlike the lookup, this and the other write calls let the DAO's unchecked exceptions
     * propagate to the caller.
     */
    public void create(TempNotification tempNotification) {
        tempNotificationDao.create(tempNotification);
    }

    public void update(TempNotification tempNotification) {
        tempNotificationDao.update(tempNotification);
    }

    public void delete(TempNotification tempNotification) {
        tempNotificationDao.delete(tempNotification);
    }

    public List<TempNotification> getAll() {
        return tempNotificationDao.queryForAll();
    }

    /**
     * Both columns must match for a row to qualify: with groupJID g1 and jid j1, a row holding g1
     * with j2 is skipped. Returns the first match, or null when nothing matches or the query
     * throws.
     */
    public TempNotification getTempNotification(String groupJID, String jid) {
        TempNotification tempNotification = null;
        try {
            QueryBuilder<TempNotification, String> qb = tempNotificationDao.queryBuilder();
            Where<TempNotification, String> where = qb.where();
            where.and(
                    where.eq("temp_notification_group_jid", groupJID),
                    where.eq("temp_notification_jid", jid));
            PreparedQuery<TempNotification> preparedQuery = qb.prepare();
            tempNotification = tempNotificationDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
        }
        return tempNotification;
    }


}
