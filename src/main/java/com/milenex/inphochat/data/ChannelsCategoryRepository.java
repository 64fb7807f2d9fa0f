/*
 * Reads and writes ChannelsCategory rows, looked up and deleted by channel_id, through one ORMLite
 * DAO. Besides pass-through create, update, delete and getAll, it applies a DDLType operation to a
 * list in one callBatchTasks call, deletes all rows of a channel and lists a channel's rows. The
 * shared channelsCategoryDao is resolved once from DatabaseHelper when the class is first loaded,
 * using the context ContextUtils holds then.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ChannelsCategory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ChannelsCategoryRepository {
    private static final Logger logger = LoggerFactory.getLogger(ChannelsCategoryRepository.class);

    /**
     * Eager instance: building it runs getConnection, so the DAO is set, or left null after a
     * logged failure, before getInstance first returns.
     */
    private static final ChannelsCategoryRepository instance = new ChannelsCategoryRepository();
    private RuntimeExceptionDao<ChannelsCategory, String> channelsCategoryDao;

    private ChannelsCategoryRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static ChannelsCategoryRepository getInstance() {
        return instance;
    }

    /**
     * On SQLException only a log entry is written, and channelsCategoryDao remains null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> dMgr = new DatabaseManager<>();
        DatabaseHelper helper = dMgr.getHelper(context);
        try {
            channelsCategoryDao = helper.getChannelsCategoriesDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelsCategory getConnection Error", e);
        }
    }


    public void create(ChannelsCategory data) {
        channelsCategoryDao.create(data);
    }

    public void update(ChannelsCategory data) {
        channelsCategoryDao.update(data);
    }

    public void delete(ChannelsCategory data) {
        channelsCategoryDao.delete(data);
    }

    public List<ChannelsCategory> getAll() {
        return channelsCategoryDao.queryForAll();
    }

    /**
     * Applies ddlType to every link inside one callBatchTasks call. An exception stops the
     * remaining items and is rethrown to the caller.
     */
    public void updateAllCategoryChannels(final List<ChannelsCategory> channelsCategories, final DatabaseHelper.DDLType ddlType) {
        try {
            channelsCategoryDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (ChannelsCategory channelsCategory : channelsCategories) {
                        // A ddlType value without a case leaves the item untouched and the loop
                        // moves on.
                        switch (ddlType) {
                            case INSERT:
                                channelsCategoryDao.create(channelsCategory);
                                break;
                            case UPDATE:
                                channelsCategoryDao.update(channelsCategory);
                                break;
                            case DELETE:
                                channelsCategoryDao.delete(channelsCategory);
                                break;
                            case INSERT_UPDATE:
                                channelsCategoryDao.createOrUpdate(channelsCategory);
                                break;

                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            // The stack trace is printed before rethrowing, so the failure shows in the output
            // even if a caller swallows the RuntimeException.
            ex.printStackTrace();
            throw new RuntimeException(ex);
        }
    }

    /**
     * Removes every category link of the channel in one DELETE; failures are printed, not
     * rethrown.
     */
    public void deleteChannelsCategoryByChannelID(Integer channelID) {
        try {
            DeleteBuilder<ChannelsCategory, String> db = channelsCategoryDao.deleteBuilder();
            db.where().eq("channel_id", channelID);
            db.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the links of one channel in no set order: an empty list if there are none, and null
     * when anything fails, since any Exception is caught here.
     */
    public List<ChannelsCategory> getCategoryChannelsByChannelID(Integer channelID) {
        List<ChannelsCategory> listChannelsCategory = null;
        try {
            QueryBuilder<ChannelsCategory, String> qb = channelsCategoryDao.queryBuilder();
            qb.where().eq("channel_id", channelID);


            PreparedQuery<ChannelsCategory> pq = qb.prepare();
            listChannelsCategory = channelsCategoryDao.query(pq);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoChannelsCateogry getCategoryChannelsByChannelID Error", e);
        }

        return listChannelsCategory;
    }
}
