/*
 * Keeps one repository object whose ORMLite DAO for PromoListType rows is fetched from the
 * database helper when the class is first initialized. It offers create, update, delete, list-all
 * and a lookup by the type column on that shared field.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PromoListType;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PromoListTypeRepository {
    //Database
    private RuntimeExceptionDao<PromoListType, String> promoListTypeDao;
    private static final Logger logger = LoggerFactory.getLogger(PromoListTypeRepository.class);

    /**
     * Declared after logger so the logger is already set if getConnection logs an error while the
     * constructor runs.
     */
    private static final PromoListTypeRepository instance = new PromoListTypeRepository();


    private PromoListTypeRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PromoListTypeRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws SQLException, the error is logged and promoListTypeDao stays null, and
     * each method below dereferences it.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> databaseManager = new DatabaseManager<>();
        DatabaseHelper mHelper = databaseManager.getHelper(context);
        try {
            promoListTypeDao = mHelper.getPromoListTypeDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoListType getConnection Error", ex);
        }
    }

    /**
     * RuntimeExceptionDao rethrows SQL failures as unchecked exceptions, so create, update and
     * delete throw to the caller.
     */
    public void create(PromoListType promoListType) {
        promoListTypeDao.create(promoListType);
    }

    public void update(PromoListType promoListType) {
        promoListTypeDao.update(promoListType);
    }

    public void delete(PromoListType promoListType) {
        promoListTypeDao.delete(promoListType);
    }

    public List<PromoListType> getAll() {
        return promoListTypeDao.queryForAll();
    }

    /**
     * Matches the type column against the given string and returns the first row found. It returns
     * null when none matches or on SQLException.
     */
    public PromoListType getPromoListTypeByPromoListTypeID(String type) {
        PromoListType promoListType = null;
        try {
            QueryBuilder<PromoListType, String> promoListTypeQB = promoListTypeDao.queryBuilder();
            promoListTypeQB
                    .where()
                    .eq("type", type);
            PreparedQuery<PromoListType> preparedQuery = promoListTypeQB.prepare();
            promoListType = promoListTypeDao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoPromoListType getPromoListTypeByPromoListTypeID Error", ex);
            return promoListType;
        }
        return promoListType;
    }

}
