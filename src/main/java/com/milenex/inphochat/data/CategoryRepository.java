/*
 * Reads and writes Category rows through one ORMLite RuntimeExceptionDao, which it gets from
 * DatabaseHelper once, when the class is first loaded. Create, update, delete and getAll pass
 * straight to the DAO. Two finders build single-row queries, one by category_id and one by newest
 * update_at. updateCategoryList applies one of the four int operation codes to a whole list inside
 * a single callBatchTasks call, and all the data methods use the one categoryDao field.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Category;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class CategoryRepository {

    /**
     * Operation codes for the flag of updateCategoryList; a flag matching none of them makes the
     * batch loop skip every item.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;

    /**
     * Direction arguments for QueryBuilder.orderBy, where true means ascending.
     */
    private static final boolean ASC = true;
    private static final boolean DESC = false;

    private static final Logger logger = LoggerFactory.getLogger(CategoryRepository.class);

    /**
     * Built eagerly during class initialisation, so ContextUtils must already hold a context when
     * this class is first touched.
     */
    private static final CategoryRepository instance = new CategoryRepository();
    private RuntimeExceptionDao<Category, String> categoryDao;

    private CategoryRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static CategoryRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws SQLException, the error is only logged and categoryDao keeps its
     * default null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> dMgr = new DatabaseManager<>();
        DatabaseHelper helper = dMgr.getHelper(context);
        try {
            categoryDao = helper.getCategoryDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoCategory getConnection Error", e);
        }
    }


    public void create(Category data) {
        categoryDao.create(data);
    }

    public void update(Category data) {
        categoryDao.update(data);
    }

    public void delete(Category data) {
        categoryDao.delete(data);
    }

    public List<Category> getAll() {
        return categoryDao.queryForAll();
    }

    /**
     * Returns the first row whose category_id equals id, or null when no row matches or the query
     * fails to prepare.
     */
    public Category getCategoryByCategoryID(Integer id) {
        Category category = null;
        try {
            QueryBuilder<Category, String> qb = categoryDao.queryBuilder();
            qb.where().eq("category_id", id);

            PreparedQuery<Category> pq = qb.prepare();
            category = categoryDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoCategory getCategoryByCategoryID Error", e);
        }

        return category;
    }


    /**
     * Sorting by update_at descending and taking the first row yields the most recently updated
     * category, or null on an empty table or a failed query.
     */
    public Category getLastCategory() {
        Category category = null;
        try {
            QueryBuilder<Category, String> qb = categoryDao.queryBuilder();
            qb.orderBy("update_at", DESC);

            PreparedQuery<Category> pq = qb.prepare();
            category = categoryDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoCategory getLastCategory error", e);
        }

        return category;
    }

    /**
     * Example: flag 3 calls createOrUpdate for each item, inserting new rows and overwriting those
     * whose id already exists. Exceptions from the batch are printed and swallowed, so the caller
     * gets no signal of failure.
     */
    public void updateCategoryList(List<Category> listCategory, final int flag) {
        try {
            categoryDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Category aCategory : listCategory) {
                        switch (flag) {
                            case INSERT: {
                                categoryDao.create(aCategory);
                                break;
                            }
                            case UPDATE: {
                                categoryDao.update(aCategory);
                                break;
                            }
                            case DELETE: {
                                categoryDao.delete(aCategory);
                                break;
                            }
                            case INSERT_UPDATE: {
                                categoryDao.createOrUpdate(aCategory);
                                break;
                            }
                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }


}
