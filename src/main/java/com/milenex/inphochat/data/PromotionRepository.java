/*
 * Stores and looks up Promotion rows through an ORMLite DAO held by one eagerly created instance,
 * whose constructor fetches the DAO from the DatabaseHelper. Lookups filter by promotion_id or
 * merchant_id, or sort by update_at to find the newest row; a failure while building a query is
 * logged and yields null. updatePromotionList applies one flag-chosen operation to each item of a
 * list inside a batch and swallows any failure.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Promotion;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PromotionRepository {
    private static final Logger logger = LoggerFactory.getLogger(PromotionRepository.class);

    /**
     * Flag values for updatePromotionList.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;
    /**
     * ASC and DESC name the boolean that orderBy takes, where true sorts ascending.
     */
    private static final boolean ASC = true;
    private static final boolean DESC = false;

    /**
     * Created at class load, so the Context from ContextUtils must be ready before the first
     * getInstance call; a failed DAO lookup leaves promotionDao null.
     */
    private static final PromotionRepository instance = new PromotionRepository();
    private RuntimeExceptionDao<Promotion, String> promotionDao;

    private PromotionRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PromotionRepository getInstance() {
        return instance;
    }


    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            promotionDao = db.getPromotionDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotion getConnection Error", e);
        }
    }

    public void create(Promotion promotion) {
        promotionDao.create(promotion);
    }

    public void update(Promotion promotion) {
        promotionDao.update(promotion);
    }

    public void delete(Promotion promotion) {
        promotionDao.delete(promotion);
    }

    public List<Promotion> getAll() {
        return promotionDao.queryForAll();
    }

    /**
     * Returns the first row with a matching promotion_id, or null when none matches or the query
     * cannot be built.
     */
    public Promotion getPromotionByPromotionID(Integer id) {
        Promotion promotion = null;
        QueryBuilder<Promotion, String> qb = null;
        try {
            qb = promotionDao.queryBuilder();
            qb.where().eq("promotion_id", id);
            PreparedQuery<Promotion> pq = qb.prepare();
            promotion = promotionDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotion getPromotionByPromotionID Error", e);
        }
        return promotion;
    }
    /**
     * Returns all promotions with the given merchant_id: an empty list when there are none, and
     * null when building the query throws SQLException.
     */
    public List<Promotion> getPromotionByMerchantID(Integer merchantId) {
        List<Promotion> promotions = null;
        QueryBuilder<Promotion, String> qb = null;
        try {
            qb = promotionDao.queryBuilder();
            qb.where().eq("merchant_id", merchantId);
            PreparedQuery<Promotion> pq = qb.prepare();
            promotions = promotionDao.query(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotion getPromotionByMerchantID Error", e);
        }
        return promotions;

    }


    /**
     * get Lastest promotion (order by update_at desc)
     */
    public  Promotion getLastPromotion(){
        QueryBuilder<Promotion, String> qb = null;
        Promotion promotion=null;
        try {
            qb = promotionDao.queryBuilder();
            // With DESC the newest update_at comes first, so queryForFirst returns that row; for
            // example, rows with update_at 100 and 250 yield the row with 250. An empty table
            // gives null.
            qb.orderBy("update_at",DESC);
            PreparedQuery<Promotion> pq = qb.prepare();
            promotion = promotionDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromotion getLastPromotion error" , e);
        }
        return promotion;
    }
    /**
     * describe update list Promotion
     *
     * @param flag:           value is 0 -> insert
     *                        value is 1 -> update
     *                        value is 2:delete
     *                        value is 3:createOrUpdate
     */
    public void updatePromotionList(final List<Promotion> listPromotion, final int flag) {

        try {
            // Each item in list order gets the operation chosen by flag; a flag outside 0 to 3
            // falls to default and changes nothing, and an empty list runs the batch with no work.
            promotionDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (Promotion aPromotion : listPromotion) {
                        switch (flag) {
                            case INSERT:
                                promotionDao.create(aPromotion);
                                break;
                            case UPDATE:
                                promotionDao.update(aPromotion);
                                break;
                            case DELETE:
                                promotionDao.delete(aPromotion);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate inserts an item whose id is not yet stored and
                                // updates it otherwise.
                                promotionDao.createOrUpdate(aPromotion);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Any exception, including a NullPointerException from a null list, is printed and
            // then dropped, so the method returns normally and the caller cannot tell whether the
            // batch finished.
            e.printStackTrace();
        }
    }
}
