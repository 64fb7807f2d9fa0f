/*
 * Keeps one repository object whose ORMLite DAO for PromoList rows is fetched from the database
 * helper when the class is first initialized. It offers single-row create, update and delete calls
 * and lookups by promo list ID, promotion ID or type. A batch method applies one of four write
 * kinds, chosen by the int constants, to a whole list.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PromoList;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class PromoListRepository {
    /**
     * Flag values that updateListPromotionList switches on. The four values are distinct, so each
     * selects exactly one DAO operation.
     */
    public final static int INSERT = 0;
    public final static int UPDATE = 1;
    public final static int DELETE = 2;
    public final static int INSERT_UPDATE = 3;

    //Database
    private RuntimeExceptionDao<PromoList, String> promoListDao;
    private static final Logger logger = LoggerFactory.getLogger(PromoListRepository.class);

    /**
     * Declared after logger so the logger is already set if getConnection logs an error while the
     * constructor runs.
     */
    private static final PromoListRepository instance = new PromoListRepository();


    private PromoListRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PromoListRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws SQLException, the error is logged and promoListDao stays null, and each
     * method below dereferences it.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> databaseManager = new DatabaseManager<>();
        DatabaseHelper mHelper = databaseManager.getHelper(context);
        try {
            promoListDao = mHelper.getPromoListDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoList getConnection Error", ex);
        }
    }

    /**
     * RuntimeExceptionDao rethrows SQL failures as unchecked exceptions, so create, update and
     * delete throw to the caller.
     */
    public void create(PromoList promoList) {
        promoListDao.create(promoList);
    }

    public void update(PromoList promoList) {
        promoListDao.update(promoList);
    }

    public void delete(PromoList promoList) {
        promoListDao.delete(promoList);
    }

    public List<PromoList> getAll() {
        return promoListDao.queryForAll();
    }

    /**
     * Filters on the promo_list_id column with a query rather than a primary-key lookup, and
     * returns the first match. It returns null when none matches or on SQLException.
     */
    public PromoList getPromoListByPromoListID(Integer promo_listID) {
        PromoList promoList = null;
        try {
            QueryBuilder<PromoList, String> promoListQB = promoListDao.queryBuilder();
            promoListQB
                    .where()
                    .eq("promo_list_id", promo_listID);
            PreparedQuery<PromoList> preparedQuery = promoListQB.prepare();
            promoList = promoListDao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoList getPromoListByPromoListID Error", ex);
            return promoList;
        }
        return promoList;
    }


    /**
     * Returns every row whose type column equals type. The list is empty when none match, and null
     * on SQLException.
     */
    public List<PromoList> getPromoListByType(String type) {
        List<PromoList> promoListL = null;
        try {
            QueryBuilder<PromoList, String> promoListQB = promoListDao.queryBuilder();
            promoListQB
                    .where()
                    .eq("type", type);
            PreparedQuery<PromoList> preparedQuery = promoListQB.prepare();
            promoListL = promoListDao.query(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoList getPromoListByType Error", ex);
            return promoListL;
        }
        return promoListL;
    }


    /**
     * Returns the first row with this promotion_id, or null when none matches or on SQLException.
     * If several rows share the ID, which one comes first is not fixed by any ordering.
     */
    public PromoList getPromoListByPromotionID(Integer promotion_id) {
        PromoList promoList = null;
        try {
            QueryBuilder<PromoList, String> promoListQB = promoListDao.queryBuilder();
            promoListQB
                    .where()
                    .eq("promotion_id", promotion_id);
            PreparedQuery<PromoList> preparedQuery = promoListQB.prepare();
            promoList = promoListDao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoList getPromoListByPromotionID Error", ex);
            return promoList;
        }
        return promoList;
    }

    // flag is one of INSERT, UPDATE, DELETE or INSERT_UPDATE; other values are ignored
    public void updateListPromotionList(final List<PromoList> promoLists, final int flag){
        try {
            // callBatchTasks runs all the loop's writes as one batch with auto-commit turned off.
            // A null list makes the loop throw inside the batch.
            promoListDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (PromoList promoList : promoLists) {
                        switch (flag){
                            case INSERT:
                                promoListDao.create(promoList);
                                break;
                            case UPDATE:
                                promoListDao.update(promoList);
                                break;
                            case DELETE:
                                promoListDao.delete(promoList);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate inserts when no row has the object's id and
                                // updates that row otherwise.
                                promoListDao.createOrUpdate(promoList);
                                break;
                        }
                    }
                    return null;
                }
            });
        }catch (Exception e){
            // Any failure in the batch is printed and not rethrown, so the caller gets no sign of
            // it.
            e.printStackTrace();
        }
    }

}
