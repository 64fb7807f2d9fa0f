/*
 * Persists records of deleted packets, keyed by a deletedPacketID column, through one ORMLite DAO
 * held by a static instance built at class load. Single records go through create, update,
 * createOrUpdate and delete, which pass straight to the DAO. getDeletedMessages finds one record
 * by packet ID, and deleteDeletedMessages removes a set of packet IDs in one SQL DELETE.
 * updateDeletedMessages applies one chosen operation to a whole list inside a single ORMLite batch
 * task. Query-builder failures are caught and logged, while the pass-through calls let the DAO's
 * unchecked exceptions reach the caller.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempDeletedMessages;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class TempDeletedMessageRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempDeletedMessageRepository.class);
    private RuntimeExceptionDao<TempDeletedMessages, String> tempDeletedMessagesDao;
    private static final TempDeletedMessageRepository instance = new TempDeletedMessageRepository();

    private TempDeletedMessageRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempDeletedMessageRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws, the error is logged and the DAO field is left null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempDeletedMessagesDao = helper.getTempDeletedMessagesDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempDeletedMessages getConnection Error", e);
        }

    }

    /**
     * Inserts when no row with the same ID exists, and otherwise updates that row.
     */
    public void createOrUpdate(TempDeletedMessages tempDeleteMessages) {
        tempDeletedMessagesDao.createOrUpdate(tempDeleteMessages);
    }

    public void create(TempDeletedMessages tempDeleteMessages) {
        tempDeletedMessagesDao.create(tempDeleteMessages);
    }

    public void update(TempDeletedMessages tempDeleteMessages) {
        tempDeletedMessagesDao.update(tempDeleteMessages);
    }

    public void delete(TempDeletedMessages tempDeleteMessages) {
        tempDeletedMessagesDao.delete(tempDeleteMessages);
    }

    public List<TempDeletedMessages> getAll() {
        return tempDeletedMessagesDao.queryForAll();
    }


    /**
     * Matches deletedPacketID exactly and returns the first row. It returns null when nothing
     * matches or when the query fails.
     */
    public TempDeletedMessages getDeletedMessages(String packetID) {
        TempDeletedMessages deletedMessages = null;
        try {
            QueryBuilder<TempDeletedMessages, String> qb = tempDeletedMessagesDao.queryBuilder();
            Where<TempDeletedMessages, String> where = qb.where();
            where.eq("deletedPacketID", packetID);
            PreparedQuery<TempDeletedMessages> tempDeletedMessagesPreparedQuery = qb.prepare();
            deletedMessages = tempDeletedMessagesDao.queryForFirst(tempDeletedMessagesPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Repo Temp unread messages Error", e);
        }
        return deletedMessages;

    }

    /**
     * Builds a single DELETE with a WHERE deletedPacketID IN (...) clause, so every listed packet
     * is removed in one statement. A list of three IDs deletes every row holding any of those
     * three values. Errors are logged, not rethrown.
     */
    public void deleteDeletedMessages(List<String> deletedPackets) {
        try {
            DeleteBuilder<TempDeletedMessages, String> deleteBuilder = tempDeletedMessagesDao.deleteBuilder();
            Where<TempDeletedMessages, String> where = deleteBuilder.where();
            where.in("deletedPacketID", deletedPackets);
            deleteBuilder.delete();
        } catch (SQLException e) {
            logger.error("Exception in delete unread messages", e);
        }
    }

    /**
     * Every element gets the same operation chosen by ddl, and a value outside the four handled
     * cases makes the loop a no-op. Running the loop in callBatchTasks lets ORMLite run the writes
     * as one batch instead of committing each one separately. Any exception thrown inside,
     * including one from a null ddl in the switch, is logged and not rethrown.
     */
    public void updateDeletedMessages(final List<TempDeletedMessages> listDeleted, final DatabaseHelper.DDLType ddl) {
        try {
            tempDeletedMessagesDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (TempDeletedMessages deleted : listDeleted) {
                        switch (ddl) {
                            case INSERT:
                                tempDeletedMessagesDao.create(deleted);
                                break;
                            case UPDATE:
                                tempDeletedMessagesDao.update(deleted);
                                break;
                            case DELETE:
                                tempDeletedMessagesDao.delete(deleted);
                                break;
                            case INSERT_UPDATE:
                                tempDeletedMessagesDao.createOrUpdate(deleted);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            logger.error("Exception in applying batch ddl in deleted messages", ex);
        }
    }
}
