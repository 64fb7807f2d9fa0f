/*
 * Keeps Banner rows in the database through an ORMLite DAO owned by a singleton that is built when
 * the class loads. Its constructor fetches the DAO, after which the single-row methods, the
 * ext_ads_id query and the batch list method all share that one DAO. The batch method applies a
 * single action code to every banner in the list.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Banner;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class BannerRepository {

    /**
     * Codes for updateBannerList; any other value skips every row without writing.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;
    /**
     * Placed before the instance field so the logger exists when the constructor runs and may log.
     */
    private static final Logger logger = LoggerFactory.getLogger(BannerRepository.class);
    private static final BannerRepository instance = new BannerRepository();
    private RuntimeExceptionDao<Banner, String> bannerDao;

    private BannerRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static BannerRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper daoHelper = manager.getHelper(context);
        try {
            // A SQLException here is logged and bannerDao is left null.
            bannerDao = daoHelper.getBannerDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", ex);
        }
    }

    public void create(Banner banner) {
        bannerDao.create(banner);
    }

    public void update(Banner banner) {
        bannerDao.update(banner);
    }

    public void delete(Banner banner) {
        bannerDao.delete(banner);
    }

    public List<Banner> getAll() {
        return bannerDao.queryForAll();
    }

    /**
     * Unlike the single-row lookups in the other repositories, this returns every banner with that
     * ext_ads_id. It gives an empty list when none match, and null only if the query fails to
     * build.
     */
    public List<Banner> getBannerByExtID(String extAdsID) {
        try {
            QueryBuilder<Banner, String> builder = bannerDao.queryBuilder();
            builder.where().eq("ext_ads_id", extAdsID);
            PreparedQuery<Banner> bannerPreparedQuery = builder.prepare();
            return bannerDao.query(bannerPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getBannerbyExtID Error", e);
        }
        return null;
    }

    /**
     * Runs the whole list inside one callBatchTasks call. Errors, including one from a null list,
     * are printed and rethrown as a RuntimeException, so the caller learns that the batch failed.
     */
    public void updateBannerList(List<Banner> listBanner, int typeAction) {
        try {
            // The anonymous Callable reads these final copies of the arguments.
            final List<Banner> listBanner1 = listBanner;
            final int flag = typeAction;
            // ORMLite runs the callable in batch mode so the loop's writes are grouped rather than
            // each committed on its own.
            bannerDao.callBatchTasks(new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Banner aListBanner : listBanner1) {
                        switch (flag) {
                            case INSERT:
                                bannerDao.create(aListBanner);
                                break;
                            case UPDATE:
                                bannerDao.update(aListBanner);
                                break;
                            case DELETE:
                                bannerDao.delete(aListBanner);
                                break;
                            case INSERT_UPDATE:
                                // Inserts a banner whose id is not stored yet and updates one
                                // whose id is.
                                bannerDao.createOrUpdate(aListBanner);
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
