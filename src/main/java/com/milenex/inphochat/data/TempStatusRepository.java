package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempStatus;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;

import java.sql.SQLException;
import java.util.List;

/**
 * Singleton access to the TempStatus table, the status texts the user can pick from. The DAO is
 * obtained once when the class loads.
 */
public class TempStatusRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempStatusRepository.class);
    private static final TempStatusRepository instance = new TempStatusRepository();
    private RuntimeExceptionDao<TempStatus, String> tempStatusDao;

    private TempStatusRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempStatusRepository getInstance() {
        return instance;
    }

    /**
     * If the DAO cannot be obtained, the error is only logged and tempStatusDao stays null, so
     * every later method throws NullPointerException.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempStatusDao = helper.getTempStatusDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempStatus getConnection Error", e);
        }
    }

    public void create(TempStatus tempStatus) {
        tempStatusDao.create(tempStatus);
    }

    public void delete(TempStatus tempStatus) {
        tempStatusDao.delete(tempStatus);
    }

    public List<TempStatus> getAll() {
        return tempStatusDao.queryForAll();
    }
}
