/*
 * Tracks download records through one ORMLite DAO held by a static instance built at class load,
 * using an isDeleted column as a soft-delete flag. deleteAllDownloadFromToken sets that flag on
 * each row whose downloadURL contains a token. getAllDownloadNotFinished returns rows where the
 * flag is unset or false, and getAllDownloadFinishedSize counts rows where it is true.
 * getAllDownloadFromToken returns matching rows regardless of the flag. deleteAll empties the
 * table outright, and updateTempDownload applies one operation to a whole collection in a single
 * batch task.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempDownload;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.Collection;
import java.util.List;
import java.util.concurrent.Callable;

public class TempDownloadRepository {
    private static final Logger logger = LoggerFactory
            .getLogger(TempDownloadRepository.class);
    private static final TempDownloadRepository instance = new TempDownloadRepository();
    private RuntimeExceptionDao<TempDownload, String> tempDownloadDao;

    private TempDownloadRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempDownloadRepository getInstance() {
        return instance;
    }

    /**
     * A failure here is only logged, and the DAO field stays null afterwards.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempDownloadDao = helper.getTempDowloadDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "RepoAccount getConnection Error", e);
        }

    }

    /**
     * Inserts if no row with the same ID exists, and otherwise updates it.
     */
    public void createOrUpdate(TempDownload tempDownload) {

        tempDownloadDao.createOrUpdate(tempDownload);

    }

    public void create(TempDownload tempDownload) {

        tempDownloadDao.create(tempDownload);

    }

    public void update(TempDownload tempDownload) {

        tempDownloadDao.update(tempDownload);

    }

    public void delete(TempDownload tempDownload) {
        tempDownloadDao.delete(tempDownload);
    }

    public List<TempDownload> getAll() {
        return tempDownloadDao.queryForAll();
    }

    /**
     * Removes every row but keeps the table itself; errors are logged, not rethrown.
     */
    public void deleteAll() {
        try {
            TableUtils.clearTable(tempDownloadDao.getConnectionSource(), TempDownload.class);
        } catch (SQLException e) {
            logger.error("Exception in clearing table", e);
        }
    }

    /**
     * Treats a null isDeleted the same as false, so rows stored without the flag still appear.
     * Results come newest first by timestamp, or null if the query throws.
     */
    public List<TempDownload> getAllDownloadNotFinished() {
        List<TempDownload> tempDownload = null;
        try {
            QueryBuilder<TempDownload, String> qb = tempDownloadDao
                    .queryBuilder();
            Where<TempDownload, String> where = qb.where();
            where.or(where.isNull("isDeleted"), where.eq("isDeleted", false));
            qb.orderBy("timestamp", false);
            PreparedQuery<TempDownload> preparedQuery = qb.prepare();
            tempDownload = tempDownloadDao.query(preparedQuery);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "RepoTempDownload getAllDownloadNotFinished ", e);
        }
        return tempDownload;

    }

    /**
     * Setting countOf turns the query into a row count of entries with isDeleted true. It returns
     * 0 both when no rows match and when the query throws.
     */
    public long getAllDownloadFinishedSize() {
        long size = 0;
        try {
            QueryBuilder<TempDownload, String> qb = tempDownloadDao
                    .queryBuilder();
            Where<TempDownload, String> where = qb.where();
            where.eq("isDeleted", true);
            qb.orderBy("timestamp", false);
            qb.setCountOf(true);
            PreparedQuery<TempDownload> preparedQuery = qb.prepare();
            size = tempDownloadDao.countOf(preparedQuery);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "RepoTempDownload getAllDownloadNotFinished ", e);
        }
        return size;

    }

    /**
     * This is a soft delete: rows stay in the table and only have isDeleted set to true. The token
     * is wrapped in % wildcards, so it matches anywhere in downloadURL. A token of abc flags both
     * a URL ending in abc and one containing abc123, and any % or _ inside the token also acts as
     * a wildcard.
     */
    public void deleteAllDownloadFromToken(String token) {
        try {
            UpdateBuilder<TempDownload, String> updateBuilder = tempDownloadDao.updateBuilder();
            updateBuilder.updateColumnValue("isDeleted", true);
            updateBuilder.where().like("downloadURL", "%" + token + "%");
            updateBuilder.update();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "RepoTempDownload deleteAllDownloadFromToken ", e);
        }
    }

    /**
     * Uses the same substring match as deleteAllDownloadFromToken but ignores isDeleted, so rows
     * already flagged are included. Results come newest first, or null on failure.
     */
    public List<TempDownload> getAllDownloadFromToken(String token) {
        List<TempDownload> tempDownload = null;
        try {
            QueryBuilder<TempDownload, String> qb = tempDownloadDao
                    .queryBuilder();
            Where<TempDownload, String> where = qb.where();
            where.like("downloadURL", "%" + token + "%");
            qb.orderBy("timestamp", false);
            PreparedQuery<TempDownload> preparedQuery = qb.prepare();
            tempDownload = tempDownloadDao.query(preparedQuery);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,
                    "RepoTempDownload getAllDownloadNotFinished ", e);
        }
        return tempDownload;
    }

    /**
     * Applies the single operation named by ddl to every element inside one callBatchTasks call. A
     * ddl outside the four cases leaves every row untouched. A null ddl throws inside the switch
     * and is logged like any other failure.
     */
    public void updateTempDownload(final Collection<TempDownload> listDownload, final DatabaseHelper.DDLType ddl){
        try {
            tempDownloadDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for(TempDownload download : listDownload){
                        switch (ddl){
                            case INSERT:
                                tempDownloadDao.create(download);
                                break;
                            case UPDATE:
                                tempDownloadDao.update(download);
                                break;
                            case DELETE:
                                tempDownloadDao.delete(download);
                                break;
                            case INSERT_UPDATE:
                                tempDownloadDao.createOrUpdate(download);
                                break;
                        }
                    }
                    return null;
                }
            });
        }catch (Exception ex){
            logger.error("Exception in applying batch ddl in unread messages", ex);
        }

    }

}
