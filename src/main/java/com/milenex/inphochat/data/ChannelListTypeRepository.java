/*
 * Reads and writes ChannelListType rows, each carrying a list_type and a list_order, through one
 * ORMLite DAO resolved when the class is first loaded. Besides pass-through create, update, delete
 * and getAll, it reads the rows of one type in ascending order, counts them and fetches the
 * highest-ordered one. It also deletes a whole type and builds an unexecuted channel_id query for
 * channels that appear under only one type. updateChannelListType runs a list through a single
 * callBatchTasks call, using the operation named by a DatabaseHelper.DDLType value. The shared
 * channelListTypeDao is also returned as-is by getChannelListTypeDao.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ChannelListType;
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

public class ChannelListTypeRepository {
    private static final Logger logger = LoggerFactory.getLogger(ChannelListTypeRepository.class);


    /**
     * Created during class initialisation, so ContextUtils must already hold a context when the
     * class is first used.
     */
    private static final ChannelListTypeRepository instance = new ChannelListTypeRepository();
    private RuntimeExceptionDao<ChannelListType, String> channelListTypeDao;


    private ChannelListTypeRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static ChannelListTypeRepository getInstance() {
        return instance;
    }

    /**
     * Hands out the shared DAO itself, so callers work on the same object the repository uses.
     */
    public RuntimeExceptionDao<ChannelListType, String> getChannelListTypeDao() {
        return channelListTypeDao;
    }

    /**
     * A failing helper call is only logged, leaving channelListTypeDao null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> dMgr = new DatabaseManager<>();
        DatabaseHelper helper = dMgr.getHelper(context);
        try {
            channelListTypeDao = helper.getChannelListTypesDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelListType getConnection Error", e);
        }
    }


    public void create(ChannelListType data) {
        channelListTypeDao.create(data);
    }

    public void update(ChannelListType data) {
        channelListTypeDao.update(data);
    }

    public void delete(ChannelListType data) {
        channelListTypeDao.delete(data);
    }

    public List<ChannelListType> getAll() {
        return channelListTypeDao.queryForAll();
    }

    /**
     * Returns the rows of one list_type sorted by list_order ascending; the list is empty when
     * none match and null only when the query fails.
     */
    public List<ChannelListType> getChannelListTypeByListType(ChannelListType.ListType criteriaType) {
        List<ChannelListType> channelList = null;
        try {
            QueryBuilder<ChannelListType, String> qb = channelListTypeDao.queryBuilder();
            qb.where().eq("list_type", criteriaType);
            qb.orderBy("list_order", true);

            PreparedQuery<ChannelListType> pq = qb.prepare();
            channelList = channelListTypeDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelListType getChannelListTypeByChannelListTypeID Error", e);
        }

        return channelList;
    }

    /**
     * setCountOf turns the prepared statement into a COUNT query, so countOf returns the number of
     * rows of that type: 0 if there are none and null if the query fails.
     */
    public Long getCountOfByListType(ChannelListType.ListType criteriaType) {
        Long count = null;
        try {
            QueryBuilder<ChannelListType, String> qb = channelListTypeDao.queryBuilder();
            qb.where().eq("list_type", criteriaType);

            qb.setCountOf(true);
            PreparedQuery<ChannelListType> pq = qb.prepare();
            count = channelListTypeDao.countOf(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelListType getChannelListTypeByChannelListTypeID Error", e);
        }

        return count;
    }

    /**
     * Ordered descending, unlike getChannelListTypeByListType, so this returns the row with the
     * largest list_order of that type.
     */
    public ChannelListType getLastChannelListType(ChannelListType.ListType criteriaType) {
        ChannelListType channelListType = null;

        try {
            QueryBuilder<ChannelListType, String> qb = channelListTypeDao.queryBuilder();
            qb.where().eq("list_type", criteriaType);
            qb.orderBy("list_order", false);

            PreparedQuery<ChannelListType> pq = qb.prepare();
            channelListType = channelListTypeDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelListType getLastChannelListType Error", e);
        }
        return channelListType;
    }

    /**
     * Removes every row of the given list_type in one DELETE; errors are printed rather than
     * logged or rethrown.
     */
    public void deleteChannelListByCriteria(ChannelListType.ListType listType) {
        try {
            DeleteBuilder<ChannelListType, String> db = channelListTypeDao.deleteBuilder();
            db.where().eq("list_type", listType);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns a query builder, not results. It selects channel_id from rows of listType whose
     * channel_id does not occur in any row of another type. Example: channel 7, stored only under
     * listType, is selected, while channel 8, stored under listType and under a second type, is
     * dropped by the NOT IN subquery. Null is returned if building fails.
     */
    public QueryBuilder<ChannelListType, String> getChannelIntersect(ChannelListType.ListType listType) {
        QueryBuilder<ChannelListType, String> channel_id = null;

        try {
            channel_id = channelListTypeDao.queryBuilder();
            QueryBuilder<ChannelListType, String> favorites = channelListTypeDao.queryBuilder();
            favorites.selectColumns("channel_id").where().ne("list_type", listType);
            // The eq and notIn calls add clauses to the same Where, and the two-argument and()
            // joins them into one conjunction.
            Where<ChannelListType, String> where = channel_id.where();
            where.and(where.eq("list_type", listType), where.notIn("channel_id", favorites));
            channel_id.selectColumns("channel_id");
        } catch (SQLException e) {
            e.printStackTrace();
            channel_id = null;
        }
        return channel_id;
    }

    /**
     * Each item gets the same operation, and a DDLType value with no case leaves items untouched.
     * Any exception from the batch is logged and not rethrown.
     */
    public void updateChannelListType(final List<ChannelListType> channelsListTypes, final DatabaseHelper.DDLType ddlType) {
        try {
            channelListTypeDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (ChannelListType channelListType : channelsListTypes) {
                        switch (ddlType) {
                            case INSERT:
                                channelListTypeDao.create(channelListType);
                                break;
                            case UPDATE:
                                channelListTypeDao.update(channelListType);
                                break;
                            case DELETE:
                                channelListTypeDao.delete(channelListType);
                                break;
                            case INSERT_UPDATE:
                                channelListTypeDao.createOrUpdate(channelListType);
                                break;

                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            LoggerUtils.getInstance().writeLogError(logger, "Error processing Channel Update", ex);
        }

    }


}
