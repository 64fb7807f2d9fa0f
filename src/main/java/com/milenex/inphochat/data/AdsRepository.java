/*
 * Stores and reads Ads rows through one ORMLite DAO held by a singleton that is created when the
 * class loads. The constructor looks the DAO up from the database helper. The single-row calls and
 * the query by ads_id use that DAO directly. The list method runs a whole batch of rows through
 * it, applying one action chosen by the INSERT to INSERT_UPDATE codes.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Ads;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class AdsRepository {
    /**
     * Action codes for updateAdsList; a code outside 0 to 3 matches no case, so every row in the
     * list is passed over unchanged.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;
    /**
     * Must stay above the instance field, since static fields are initialised in order and the
     * constructor may log through this logger.
     */
    private static final Logger logger = LoggerFactory.getLogger(AdsRepository.class);
    private static final AdsRepository instance = new AdsRepository();
    private static final boolean ASC = true;
    private static final boolean DESC = false;
    private RuntimeExceptionDao<Ads, String> adsDao;

    private AdsRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static AdsRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper daoHelper = manager.getHelper(context);
        try {
            // On failure the exception is logged and adsDao stays null.
            adsDao = daoHelper.getAdsDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAds getConnection Error", ex);
        }
    }

    public void create(Ads ads) {
        adsDao.create(ads);
    }

    public void update(Ads ads) {
        adsDao.update(ads);
    }

    public void delete(Ads ads) {
        adsDao.delete(ads);
    }

    public List<Ads> getAll() {
        return adsDao.queryForAll();
    }

    /**
     * Builds a query on the ads_id column and returns the first hit, or null when there is none or
     * when the query cannot be prepared.
     */
    public Ads getAdsByAdsID(Integer adsID) {
        try {
            QueryBuilder<Ads, String> builder = adsDao.queryBuilder();
            builder.where().eq("ads_id", adsID);
            PreparedQuery<Ads> adsPreparedQuery = builder.prepare();
            return adsDao.queryForFirst(adsPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAds getAdsByAdsID Error", e);
        }
        return null;
    }

    /**
     * All rows go through one callBatchTasks call. Any exception, including one from a null list,
     * is printed and rethrown unchecked, so the caller learns the list was not fully applied.
     */
    public void updateAdsList(List<Ads> listAds, int typeAction) {
        try {
            // Final copies let the anonymous Callable read the arguments.
            final List<Ads> listAds1 = listAds;
            final int flag = typeAction;
            // ORMLite runs the callable in its batch mode, so the writes are grouped instead of
            // being committed one by one.
            adsDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Ads ads : listAds1) {
                        switch (flag) {
                            case INSERT:
                                adsDao.create(ads);
                                break;
                            case UPDATE:
                                adsDao.update(ads);
                                break;
                            case DELETE:
                                adsDao.delete(ads);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate inserts the row when its id is not yet stored and
                                // updates it otherwise.
                                adsDao.createOrUpdate(ads);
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
