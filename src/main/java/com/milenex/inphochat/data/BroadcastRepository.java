/*
 * Stores broadcast records and answers the queries the sending flow needs: lookups by broadcast ID
 * and recipient, lists of rows not marked deleted, unsent rows, and unsent rows split by age
 * against a configured timeout. A singleton built when the class loads fetches the ORMLite DAO
 * once, and every method uses it. Deletion has two forms. delete removes the row after signalling
 * the pending-task queue, while updateBroadcastByID only sets is_deleted, which the not-deleted
 * queries then skip.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.client.messagetask.QueuePendingTask;
import com.milenex.inphochat.modeldata.Broadcast;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;

public class BroadcastRepository {
    /**
     * Declared before the instance so the constructor's error logging finds it set.
     */
    private static final Logger logger = LoggerFactory.getLogger(BroadcastRepository.class);
    private static final BroadcastRepository instance = new BroadcastRepository();
    private RuntimeExceptionDao<Broadcast, String> broadcastsDao;

    private BroadcastRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static BroadcastRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper daoHelper = manager.getHelper(context);
        try {
            // On SQLException the error is logged and broadcastsDao stays null.
            broadcastsDao = daoHelper.getBroadcastDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoAccount getConnection Error", ex);
        }
    }

    public void create(Broadcast message) {
        broadcastsDao.create(message);
    }

    public void update(Broadcast message) {
        broadcastsDao.update(message);
    }

    public void delete(Broadcast message) {
        // The pending-task queue is told to interrupt on this broadcast ID before the row itself
        // is removed.
        QueuePendingTask.getInstance().interruptBlockingQueue(message.getBroadcastID());
        this.broadcastsDao.delete(message);
    }

    public List<Broadcast> getAll() {
        return broadcastsDao.queryForAll();
    }

    public Broadcast getBroadcast(String broadcastID, String to) {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            Where<Broadcast, String> wr = builder.where();
            // Both conditions must hold, so this picks the row for that broadcast ID and that user
            // only.
            wr.and(wr.eq("broadcast_id", broadcastID), wr.eq("user", to));

            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.queryForFirst(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoMessage getBroadcast Message Error", e);
        }
        return null;
    }

    public Broadcast getBroadcastByID(String broadcastID) {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            // With no ordering, which row comes back when several share the ID is left to the
            // database.
            builder.where().eq("broadcast_id", broadcastID);

            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.queryForFirst(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoMessage getBroadcast Message Error", e);
        }
        return null;
    }


    public List<Broadcast> getAllBroadcastNotDeleted() {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            builder.where().eq("is_deleted", false);
            // Ascending timestamp puts the oldest broadcast first.
            builder.orderBy("timestamp", true);
            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.query(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "BroadcastRepo getAllBroadcastNotDeleted Message Error", e);
        }
        return null;
    }

    public Broadcast getLastBroadcastNotDeleted() {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            builder.where().eq("is_deleted", false);
            // Descending order makes the first row the newest one not marked deleted; the result
            // is null when there is none.
            builder.orderBy("timestamp", false);
            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.queryForFirst(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "BroadcastRepo getLastBroadcastNotDeleted Message Error", e);
        }
        return null;
    }

    public List<String> getEmptyBroadcast() {
        List<String> broadcastIDs = null;
        try {
            // The raw row mapper keeps only the first column, the broadcast_id; on any exception
            // the method returns null.
            String query = String.format("select broadcast_id from Broadcast where body like ''");
            GenericRawResults<String> queryMessage = broadcastsDao.queryRaw(query,
                    new RawRowMapper<String>() {
                        @Override
                        public String mapRow(String[] columnNames, String[] resultColumns) {
                            return resultColumns[0];
                        }
                    });
            broadcastIDs = queryMessage.getResults();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getContactComparatorList ", e);
        }

        return broadcastIDs;

    }

    public List<Broadcast> getAllBroadcastSorting() {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            // There is no filter here, so rows marked deleted are included.
            builder.orderBy("timestamp", true);
            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.query(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoMessage getBroadcast Message Error", e);
        }
        return null;
    }

    public List<Broadcast> getAllFailedBroadcast() {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            // Returns every unsent row, or null if the query cannot be built.
            builder.where().eq("sent", false);
            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.query(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoMessage getBroadcast Message Error", e);
        }
        return null;
    }

    public Long getCountAllErrorBroadcast() {
        try {
            QueryBuilder<Broadcast, String> builder = broadcastsDao.queryBuilder();
            Where<Broadcast, String> wr = builder.where();
            // countOf with a prepared query requires a count query, so this flag must be set
            // before prepare.
            builder.setCountOf(true);
            wr.eq("sent", false);
            builder.orderBy("timestamp", true);
            PreparedQuery<Broadcast> prepare = builder.prepare();
            return broadcastsDao.countOf(prepare);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoMessage getCountAllErrorMessage Message Error", e);
        }
        // Returns the count of unsent rows, or null rather than zero if the query fails.
        return null;
    }

    public void updateBroadcastByID(String broadcastID) {
        UpdateBuilder<Broadcast, String> updateBuilder = broadcastsDao.updateBuilder();
        try {
            // Marks rather than removes: every row with this broadcast_id gets is_deleted true,
            // which hides it from the not-deleted queries. Errors are only printed.
            updateBuilder.updateColumnValue("is_deleted", true);
            updateBuilder.where().eq("broadcast_id", broadcastID);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    public List<Broadcast> getMessageBroadcastToSent() {
        try {
            // In MessageFormat a doubled quote yields one literal quote, so the SQL subtracts
            // strftime('%s',timestamp) from strftime('%s',...) of the string getSqliteFormat
            // gives, which is the age in seconds. With a reference time of 12:01:00, a timestamp
            // of 12:00:30 and an interval of 60, the age of 30 is below 60, so the unsent row is
            // returned.
            String query = MessageFormat.format("select * from broadcast where (strftime(''%s'',''{0}'')-strftime(''%s'',timestamp))<{1} AND sent =0",
                    CalendarUtils.getInstance().getSqliteFormat(),
                    ContextUtils.getString(R.string.interval_timeout));
            // The DAO's own raw row mapper turns each full row into a Broadcast.
            GenericRawResults<Broadcast> queryMessage = broadcastsDao.queryRaw(query, broadcastsDao.getRawRowMapper());
            return queryMessage.getResults();

        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getContactComparatorList ", e);
        }
        return null;
    }

    public void updateTimeoutBroadcast() {
        try {
            // Uses the same age expression with > instead of <, so an unsent row whose age exactly
            // equals the interval is picked by neither query.
            String query = MessageFormat.format("select * from broadcast where (strftime(''%s'',''{0}'')-strftime(''%s'',timestamp))>{1} AND sent =0",
                    CalendarUtils.getInstance().getSqliteFormat(),
                    ContextUtils.getString(R.string.interval_timeout));
            GenericRawResults<Broadcast> queryMessage = broadcastsDao.queryRaw(query, broadcastsDao.getRawRowMapper());
            // Each old unsent row is flagged as an error, kept unsent, and written back. An
            // exception stops the loop and is only logged, leaving earlier rows already saved.
            for (Broadcast b : queryMessage) {
                b.setError(true);
                b.setSent(false);
                BroadcastRepository.getInstance().update(b);
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getContactComparatorList ", e);
        }
    }
}
