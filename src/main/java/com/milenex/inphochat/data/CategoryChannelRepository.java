/*
 * Manages stored channel categories through a singleton that fetches one ORMLite DAO when the
 * class loads. Besides plain create, update, delete and count calls, it can bring the table in
 * line with a given list. deleteCategoriesNotIn removes rows whose ID is absent from the list, and
 * updateAllCategoryChannels writes the list in one batch using a DDLType action. The query methods
 * return categories by ID, by a list of IDs, in name order, or the most recently updated one.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.CategoryChannel;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryChannelRepository {
    /**
     * Must precede the instance field so it is set before the constructor can log.
     */
    private static final Logger logger = LoggerFactory.getLogger(CategoryChannelRepository.class);

    private static final CategoryChannelRepository instance = new CategoryChannelRepository();
    private RuntimeExceptionDao<CategoryChannel, String> categoryChannelDao;

    private CategoryChannelRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static CategoryChannelRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper daoHelper = manager.getHelper(context);
        try {
            // A failure is logged and categoryChannelDao stays null.
            categoryChannelDao = daoHelper.getCategoryChannelsDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoCategoryChannel getConnection Error", ex);
        }
    }

    public void create(CategoryChannel category) {
        categoryChannelDao.create(category);
    }

    public void update(CategoryChannel category) {
        categoryChannelDao.update(category);
    }

    public void delete(CategoryChannel category) {
        categoryChannelDao.delete(category);
    }

    public List<CategoryChannel> getAll() {
        return categoryChannelDao.queryForAll();
    }

    public long getCountOfAllCategory() {
        // Counts every row in the table with no filter.
        return categoryChannelDao.countOf();
    }


    public void deleteCategoriesNotIn(List<CategoryChannel> listCategoryChannels) {
        // A null list returns at once and deletes nothing.
        if (listCategoryChannels == null) {
            return;
        }
        try {
            List<Integer> listCategoryID = new ArrayList<>();
            for (CategoryChannel aCategory : listCategoryChannels) {
                // Only the IDs are collected, for the NOT IN filter.
                listCategoryID.add(aCategory.getCategoryId());
            }
            DeleteBuilder<CategoryChannel, String> db = categoryChannelDao.deleteBuilder();
            // Deletes every row whose categoryChannel_id is not in the list. With IDs 1 and 3
            // given and rows 1, 2 and 3 stored, only row 2 is removed. On error the exception is
            // logged and nothing is deleted.
            db.where().notIn("categoryChannel_id", listCategoryID);
            db.delete();
        } catch (SQLException e) {
            logger.error("Exception", e);
        }
    }

    public void updateAllCategoryChannels(List<CategoryChannel> listCategoryChannels,
                                           DatabaseHelper.DDLType ddlType) {
        try {
            final List<CategoryChannel> categoryChannels = listCategoryChannels;
            final DatabaseHelper.DDLType type = ddlType;
            // The list is written inside one callBatchTasks call. Unlike the Ads and Banner batch
            // methods, a failure here is printed and not rethrown, so the caller gets no signal.
            categoryChannelDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (CategoryChannel categoryChannel : categoryChannels) {
                        // A null type or a null list throws a NullPointerException inside call,
                        // which the outer catch then prints.
                        switch (type) {
                            case INSERT:
                                categoryChannelDao.create(categoryChannel);
                                break;

                            case UPDATE:
                                categoryChannelDao.update(categoryChannel);
                                break;

                            case DELETE:
                                categoryChannelDao.delete(categoryChannel);
                                break;

                            case INSERT_UPDATE:
                                categoryChannelDao.createOrUpdate(categoryChannel);
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    public List<CategoryChannel> getListCategoryChannelFromListString(List<String> listCID) {
        try {
            QueryBuilder<CategoryChannel, String> categoryChannelBuilder = categoryChannelDao.queryBuilder();
            // Applies an IN filter on the given ID strings; any exception, not just SQLException,
            // yields null.
            categoryChannelBuilder.where().in("categoryChannel_id", listCID);
            PreparedQuery<CategoryChannel> categoryChannelPreparedQuery = categoryChannelBuilder.prepare();
            return categoryChannelDao.query(categoryChannelPreparedQuery);
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllErrorMessage Message Error", e);
        }
        return null;
    }

    public CategoryChannel getCategoryChannelSortingByUpdateAt() {
        try {
            QueryBuilder<CategoryChannel, String> categoryChannelBuilder = categoryChannelDao.queryBuilder();

            // Descending update_at makes the first row the most recently updated category; the
            // result is null if the table is empty or the query fails.
            categoryChannelBuilder.orderBy("update_at", false);
            PreparedQuery<CategoryChannel> categoryChannelPreparedQuery = categoryChannelBuilder.prepare();
            return categoryChannelDao.queryForFirst(categoryChannelPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCategoryChannelSortingByUpdateAt Message Error", e);
        }
        return null;
    }

    public List<CategoryChannel> getCategoryChannelSortingByName() {
        try {
            QueryBuilder<CategoryChannel, String> categoryChannelBuilder = categoryChannelDao.queryBuilder();
            // Sorts ascending by name and returns all categories, or null on a query error.
            categoryChannelBuilder.orderBy("name", true);
            PreparedQuery<CategoryChannel> categoryChannelPreparedQuery = categoryChannelBuilder.prepare();
            return categoryChannelDao.query(categoryChannelPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCategoryChannelSortingByName Message Error", e);
        }
        return null;
    }

    public CategoryChannel getCategoryChannelByCategoryID(Integer categoryChannelID) {
        try {
            QueryBuilder<CategoryChannel, String> categoryChannelBuilder = categoryChannelDao.queryBuilder();
            // Returns the first category with that ID, or null when none matches or the query
            // fails.
            categoryChannelBuilder.where().eq("categoryChannel_id", categoryChannelID);
            PreparedQuery<CategoryChannel> categoryChannelPreparedQuery = categoryChannelBuilder.prepare();
            return categoryChannelDao.queryForFirst(categoryChannelPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getCategoryChannelByCategoryID Message Error", e);
        }
        return null;
    }
}
