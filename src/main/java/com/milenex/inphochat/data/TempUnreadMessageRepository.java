package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempUnreadMessages;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Singleton access to the TempUnreadMessages table: packet ids of received messages whose read
 * status still has to be sent, with their sender. The DAO is obtained once when the class loads.
 */
public class TempUnreadMessageRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempUnreadMessageRepository.class);
    private static final TempUnreadMessageRepository instance = new TempUnreadMessageRepository();
    private RuntimeExceptionDao<TempUnreadMessages, String> tempUnreadMessagesDao;

    private TempUnreadMessageRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempUnreadMessageRepository getInstance() {
        return instance;
    }

    /**
     * A failure here is only logged, which leaves tempUnreadMessagesDao null and makes every later
     * call throw NullPointerException.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempUnreadMessagesDao = helper.getTempUnreadMessagesDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUnreadMessages getConnection Error", e);
        }
    }

    public List<TempUnreadMessages> getAll() {
        return tempUnreadMessagesDao.queryForAll();
    }

    /**
     * Matches on unreadPacketID. Returns null if nothing matches or if the query fails.
     */
    public TempUnreadMessages getUnhandledMessages(String packetID) {
        TempUnreadMessages unreadMessages = null;
        try {
            QueryBuilder<TempUnreadMessages, String> qb = tempUnreadMessagesDao.queryBuilder();
            Where<TempUnreadMessages, String> where = qb.where();
            where.eq("unreadPacketID", new SelectArg(packetID));
            PreparedQuery<TempUnreadMessages> preparedQuery = qb.prepare();
            unreadMessages = tempUnreadMessagesDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Repo Temp unread messages Error", e);
        }
        return unreadMessages;
    }

    /**
     * Removes every row whose unreadPacketID is in the list, in one statement. Errors are logged,
     * not rethrown.
     */
    public void deleteUnhandledMessages(List<String> packetIDs) {
        try {
            DeleteBuilder<TempUnreadMessages, String> deleteBuilder = tempUnreadMessagesDao.deleteBuilder();
            List<SelectArg> args = new ArrayList<SelectArg>();
            for (String packetID : packetIDs) {
                args.add(new SelectArg(packetID));
            }
            deleteBuilder.where().in("unreadPacketID", args);
            deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Exception in delete unread messages", e);
        }
    }

    /**
     * Applies the same operation to every element inside one batch. An exception from any element
     * stops the loop and is logged, not rethrown.
     */
    public void updateUnreadMessages(final List<TempUnreadMessages> listUnread, final DatabaseHelper.DDLType ddl) {
        try {
            tempUnreadMessagesDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (TempUnreadMessages unread : listUnread) {
                        switch (ddl) {
                            case INSERT:
                                tempUnreadMessagesDao.create(unread);
                                break;
                            case UPDATE:
                                tempUnreadMessagesDao.update(unread);
                                break;
                            case DELETE:
                                tempUnreadMessagesDao.delete(unread);
                                break;
                            case INSERT_UPDATE:
                                tempUnreadMessagesDao.createOrUpdate(unread);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            logger.error("Exception in applying batch ddl in unread messages", ex);
        }
    }
}
