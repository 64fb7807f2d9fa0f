/*
 * Stores acknowledgement records through one ORMLite DAO, fetched once when the static instance is
 * built at class load. The create, update, delete and getAll calls go straight to the DAO and let
 * its unchecked exceptions reach the caller. getTempACK looks up a record by the packet it belongs
 * to and logs any query failure instead of throwing it.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempACK;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TempACKRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempACKRepository.class);
    private static final TempACKRepository instance = new TempACKRepository();
    private RuntimeExceptionDao<TempACK, String> tempAckDao;

    private TempACKRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempACKRepository getInstance() {
        return instance;
    }

    /**
     * A failure to get the DAO is only logged, and the field then stays null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempAckDao = helper.getTempACKDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempACK getConnection Error", e);
        }

    }

    public void create(TempACK tempACK) {
        tempAckDao.create(tempACK);
    }

    public void update(TempACK tempACK) {
        tempAckDao.update(tempACK);
    }

    public void delete(TempACK tempACK) {
        tempAckDao.delete(tempACK);
    }

    public List<TempACK> getAll() {
        return tempAckDao.queryForAll();
    }

    /**
     * Matches the packet_id column exactly and returns the first matching row. It returns null
     * both when nothing matches and when the query throws, so a null result does not tell the two
     * cases apart.
     */
    public TempACK getTempACK(String packetID) {
        TempACK tempACK = null;
        try {
            QueryBuilder<TempACK, String> qb = tempAckDao.queryBuilder();
            Where<TempACK, String> where = qb.where();
            where.eq("packet_id", packetID);
            PreparedQuery<TempACK> preparedQuery = qb.prepare();
            tempACK = tempAckDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "TempAckRepository getTempACK Error", e);
        }
        return tempACK;
    }
}
