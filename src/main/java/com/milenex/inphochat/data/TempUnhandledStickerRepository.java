package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempUnhandledStickerAction;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the sticker actions that could not be handled yet, each kept as its XML.
 * The DAO is obtained once when the class loads.
 */
public class TempUnhandledStickerRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempUnhandledStickerRepository.class);
    private static final TempUnhandledStickerRepository instance = new TempUnhandledStickerRepository();
    private RuntimeExceptionDao<TempUnhandledStickerAction, String> tempUnhandledStickerDao;

    private TempUnhandledStickerRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempUnhandledStickerRepository getInstance() {
        return instance;
    }

    /**
     * If the DAO cannot be obtained, the error is only logged and tempUnhandledStickerDao stays
     * null, so every later method throws NullPointerException.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempUnhandledStickerDao = helper.getTempUnhandledStickerActionDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUnhandledSticker getConnection Error", e);
        }
    }

    public void create(TempUnhandledStickerAction action) {
        tempUnhandledStickerDao.create(action);
    }

    public void delete(TempUnhandledStickerAction action) {
        tempUnhandledStickerDao.delete(action);
    }

    public List<TempUnhandledStickerAction> getAll() {
        return tempUnhandledStickerDao.queryForAll();
    }

    /**
     * Returns the row holding exactly this XML. Returns null both when none exists and when the
     * query fails.
     */
    public TempUnhandledStickerAction getUnhandledByXML(String xml) {
        TempUnhandledStickerAction action = null;
        try {
            QueryBuilder<TempUnhandledStickerAction, String> qb = tempUnhandledStickerDao.queryBuilder();
            qb.where().eq("unhandledStickerXML", new SelectArg(xml));
            PreparedQuery<TempUnhandledStickerAction> preparedQuery = qb.prepare();
            action = tempUnhandledStickerDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "TempUnhandledStickerRepository getUnhandledByXML Error", e);
        }
        return action;
    }
}
