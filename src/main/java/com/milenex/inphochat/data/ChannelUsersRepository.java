/*
 * Reads and writes ChannelUsers rows, which tie a channel_id to a user_id with a user_type,
 * through one ORMLite DAO resolved from DatabaseHelper when the class is first loaded. Lookups
 * combine these columns through Where builders: by user alone, by channel and user, by channel and
 * one type, or by channel limited to the ADMIN and OWNER types. Deletes remove every row for a
 * channel-and-user pair or for a whole channel. updateListChannelUsers applies one DDLType
 * operation to a list inside a single callBatchTasks call.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ChannelUsers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelUsersRepository {

    private static final Logger logger = LoggerFactory.getLogger(ChannelUsersRepository.class);

    /**
     * Built eagerly at class initialisation, which reads the context from ContextUtils at that
     * moment.
     */
    private static final ChannelUsersRepository instance = new ChannelUsersRepository();
    private RuntimeExceptionDao<ChannelUsers, String> channelUsersDao;

    private ChannelUsersRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static ChannelUsersRepository getInstance() {
        return instance;
    }

    /**
     * On SQLException the error is logged and channelUsersDao stays null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> dMgr = new DatabaseManager<>();
        DatabaseHelper helper = dMgr.getHelper(context);
        try {
            channelUsersDao = helper.getChannelUsersDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getConnection Error", e);
        }
    }


    public void create(ChannelUsers data) {
        channelUsersDao.create(data);
    }

    public void update(ChannelUsers data) {
        channelUsersDao.update(data);
    }

    public void delete(ChannelUsers data) {
        channelUsersDao.delete(data);
    }

    public List<ChannelUsers> getAll() {
        return channelUsersDao.queryForAll();
    }

    /**
     * Filters on user_id only, so a user in several channels matches several rows. With no
     * ordering, the database decides which of them queryForFirst returns. The result is null when
     * nothing matches or the query fails.
     */
    public ChannelUsers getChannelUsersByChannelUsersID(Integer userID) {
        ChannelUsers channelUsers = null;
        try {
            QueryBuilder<ChannelUsers, String> qb = channelUsersDao.queryBuilder();
            qb.where().eq("user_id", userID);


            PreparedQuery<ChannelUsers> pq = qb.prepare();
            channelUsers = channelUsersDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getChannelUsersByChannelUsersID Error", e);
        }

        return channelUsers;
    }

    /**
     * The DELETE matches every row for the pair, so repeated rows for the same channel and user
     * are all removed, not just one.
     */
    public void removeRedundancyChannelUser(Integer channelID, Integer userID) {
        try {
            DeleteBuilder<ChannelUsers, String> db = channelUsersDao.deleteBuilder();
            // and() combines the two eq clauses just added into a single AND condition.
            Where<ChannelUsers, String> where = db.where();
            where.and(where.eq("channel_id", channelID), where.eq("user_id", userID));

            db.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers removeRedundancyChannelUser Error", e);
        }
    }

    /**
     * Overload narrowed to one channel: returns the row for that channel and user, or null.
     */
    public ChannelUsers getChannelUsersByChannelUsersID(Integer channelID, Integer userID) {
        ChannelUsers channelUsers = null;
        try {
            QueryBuilder<ChannelUsers, String> qb = channelUsersDao.queryBuilder();
            Where<ChannelUsers, String> where = qb.where();
            where.and(where.eq("channel_id", channelID), where.eq("user_id", userID));

            PreparedQuery<ChannelUsers> pq = qb.prepare();
            channelUsers = channelUsersDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getChannelUsersByChannelUsersID Error", e);
        }
        return channelUsers;
    }

    /**
     * The switch on ddlType picks one operation for every item, and a value with no case leaves
     * items untouched. A failure anywhere in the batch only logs a fixed message, without the
     * exception, and is not rethrown.
     */
    public void updateListChannelUsers(final List<ChannelUsers> channelUserses, final DatabaseHelper.DDLType ddlType) {
        try {
            channelUsersDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (ChannelUsers channelUsers : channelUserses) {
                        switch (ddlType) {
                            case INSERT:
                                channelUsersDao.create(channelUsers);
                                break;
                            case UPDATE:
                                channelUsersDao.update(channelUsers);
                                break;
                            case DELETE:
                                channelUsersDao.delete(channelUsers);
                                break;
                            case INSERT_UPDATE:
                                channelUsersDao.createOrUpdate(channelUsers);
                                break;

                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            logger.error("Error processing ChannelUser Update");
        }

    }

    /**
     * Returns all rows of a channel with exactly the given user_type; the list is empty if there
     * are none and null if the query fails.
     */
    public List<ChannelUsers> getChannelsUserByChannelID(Integer channelID, ChannelUsers.UserType userType) {
        List<ChannelUsers> listChannelUsers = null;
        try {
            QueryBuilder<ChannelUsers, String> qb = channelUsersDao.queryBuilder();
            Where<ChannelUsers, String> where = qb.where();

            where.and(where.eq("channel_id", channelID), where.eq("user_type", userType));

            PreparedQuery<ChannelUsers> pq = qb.prepare();
            listChannelUsers = channelUsersDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getChannelUsersByChannelUsersID Error", e);
        }
        return listChannelUsers;
    }

    public List<ChannelUsers> getManagementByChannelID(Integer channelID) {
        List<ChannelUsers> listChannelUsers = null;
        try {
            QueryBuilder<ChannelUsers, String> qb = channelUsersDao.queryBuilder();
            Where<ChannelUsers, String> where = qb.where();

            // The IN list makes the query match both ADMIN and OWNER rows of the channel in a
            // single query.
            List<ChannelUsers.UserType> userTypes = new ArrayList<>();
            userTypes.add(ChannelUsers.UserType.ADMIN);
            userTypes.add(ChannelUsers.UserType.OWNER);

            where.and(where.eq("channel_id", channelID), where.in("user_type", userTypes));

            PreparedQuery<ChannelUsers> pq = qb.prepare();
            listChannelUsers = channelUsersDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getChannelUsersByChannelUsersID Error", e);
        }
        return listChannelUsers;
    }

    /**
     * Uses the same ADMIN/OWNER filter with user_id as a third AND condition. A non-null result is
     * a row showing that user as ADMIN or OWNER of the channel.
     */
    public ChannelUsers getManagementByChannelID(Integer channelID, Integer userId) {
        ChannelUsers channelUsers = null;
        try {
            QueryBuilder<ChannelUsers, String> qb = channelUsersDao.queryBuilder();

            Where<ChannelUsers, String> where = qb.where();

            List<ChannelUsers.UserType> userTypes = new ArrayList<>();
            userTypes.add(ChannelUsers.UserType.ADMIN);
            userTypes.add(ChannelUsers.UserType.OWNER);

            where.and(where.eq("channel_id", channelID), where.in("user_type", userTypes), where.eq("user_id", userId));

            PreparedQuery<ChannelUsers> pq = qb.prepare();
            channelUsers = channelUsersDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelUsers getChannelUsersByChannelUsersID Error", e);
        }
        return channelUsers;
    }

    /**
     * Deletes every ChannelUsers row of the channel in one statement; a failure is logged and not
     * rethrown.
     */
    public void deleteChannelAfterDeletedSuccess(Integer channelID) {
        try {
            DeleteBuilder<ChannelUsers, String> db = channelUsersDao.deleteBuilder();
            db.where().eq("channel_id", channelID);
            db.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error deleteChannelAfterDeletedSuccess", e);
        }
    }
}
