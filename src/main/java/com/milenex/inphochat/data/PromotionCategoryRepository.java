/*
 * Stores and looks up PromotionCategory rows through an ORMLite DAO held by a single eagerly built
 * instance. Loading the class runs the constructor, which asks a DatabaseManager for the
 * DatabaseHelper and takes the DAO from it, and every later method goes through that one DAO
 * field. The lookups build a where clause on one column, and a failure while building it is logged
 * and yields null. Batch changes apply create, update, delete or createOrUpdate to a whole list,
 * chosen by an integer flag.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PromotionCategory;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PromotionCategoryRepository {
    private static final Logger logger = LoggerFactory.getLogger(PromotionCategoryRepository.class);

    /**
     * These are the flag values for updatePromotionCategoryList.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;

    /**
     * Built when the class is first loaded, so ContextUtils.getContext() must already return a
     * usable Context before the first getInstance call.
     */
    private static final PromotionCategoryRepository instance = new PromotionCategoryRepository();
    /**
     * Set once by getConnection; if the helper throws SQLException it stays null, and each later
     * method then fails with a NullPointerException.
     */
    private RuntimeExceptionDao<PromotionCategory, String> promotionCategoryDao;

    private PromotionCategoryRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PromotionCategoryRepository getInstance() {
        return instance;
    }


    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            promotionCategoryDao = db.getPromotionCategoryDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotionCategory getConnection Error", e);
        }
    }

    /**
     * RuntimeExceptionDao turns a database error here into an unchecked exception, so create,
     * update and delete pass failures to the caller instead of logging them.
     */
    public void create(PromotionCategory promotionCategory) {
        promotionCategoryDao.create(promotionCategory);
    }

    public void update(PromotionCategory promotionCategory) {
        promotionCategoryDao.update(promotionCategory);
    }

    public void delete(PromotionCategory promotionCategory) {
        promotionCategoryDao.delete(promotionCategory);
    }

    public List<PromotionCategory> getAll() {
        return promotionCategoryDao.queryForAll();
    }

    /**
     * Filters on promotion_category_id and keeps only the first match; it returns null both when
     * no row matches and when building the query throws SQLException, so callers cannot tell the
     * two apart.
     */
    public PromotionCategory getPromotionCategoryByPromotionCategoryID(Integer promotion_category_id) {
        PromotionCategory promotionCategory = null;
        QueryBuilder<PromotionCategory, String> qb = null;
        try {
            qb = promotionCategoryDao.queryBuilder();
            qb.where().eq("promotion_category_id", promotion_category_id);
            PreparedQuery<PromotionCategory> pq = qb.prepare();
            promotionCategory = promotionCategoryDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotionCategory getPromotionCategoryByPromotionCategoryID Error", e);
        }
        return promotionCategory;
    }

    /**
     * Returns every row whose promotion_id equals the argument: an empty list when none match, and
     * null when building the query throws SQLException.
     */
    public List<PromotionCategory> getPromotionCategoryByPromotionID(Integer promotionId) {
        List<PromotionCategory> promotionCategory = null;
        QueryBuilder<PromotionCategory, String> qb = null;
        try {
            qb = promotionCategoryDao.queryBuilder();
            qb.where().eq("promotion_id", promotionId);
            PreparedQuery<PromotionCategory> pq = qb.prepare();
            promotionCategory = promotionCategoryDao.query(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotionCategory getPromotionCategoryByPromotionCategoryID Error", e);
        }
        return promotionCategory;
    }


    /**
     * Same pattern on category_id: for example, two rows with category_id 7 give a two-item list,
     * no such rows give an empty list, and a query-building error gives null.
     */
    public List<PromotionCategory> getPromotionCategoryByCategoryID(Integer categoryId) {
        List<PromotionCategory> promotionCategory = null;
        QueryBuilder<PromotionCategory, String> qb = null;
        try {
            qb = promotionCategoryDao.queryBuilder();
            qb.where().eq("category_id", categoryId);
            PreparedQuery<PromotionCategory> pq = qb.prepare();
            promotionCategory = promotionCategoryDao.query(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotionCategory getPromotionCategoryByPromotionCategoryID Error", e);
        }
        return promotionCategory;
    }

    /**
     * describe update list PromotionCategory
     *
     * @param flag:           value is 0 -> insert
     *                        value is 1 -> update
     *                        value is 2:delete
     *                        value is 3:createOrUpdate
     */
    public void updatePromotionCategoryList(final List<PromotionCategory> listCategory, final int flag) {

        // The whole list runs through one callBatchTasks call. A flag outside 0 to 3 leaves every
        // item untouched, and an empty list does nothing. Any exception, including one from a null
        // list, is printed and then rethrown to the caller.
        try {
            // callBatchTasks runs the Callable once, and the loop applies the same flag to each
            // item in list order; a list of three with flag DELETE therefore issues three delete
            // calls inside the one batch.
            promotionCategoryDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (PromotionCategory promotionCategory : listCategory) {
                        switch (flag) {
                            case INSERT:
                                promotionCategoryDao.create(promotionCategory);
                                break;
                            case UPDATE:
                                promotionCategoryDao.update(promotionCategory);
                                break;
                            case DELETE:
                                promotionCategoryDao.delete(promotionCategory);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate decides per item whether to insert or update, so
                                // INSERT_UPDATE can take a list that mixes new and already stored
                                // rows.
                                promotionCategoryDao.createOrUpdate(promotionCategory);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
    }
}
