package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.ChatManager;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * Singleton access to the TempUpload table: files picked for sending whose upload has not
 * finished. A row is removed once its upload is sent. The DAO is obtained once when the class
 * loads.
 */
public class TempUploadRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempUploadRepository.class);
    private static final TempUploadRepository instance = new TempUploadRepository();
    private RuntimeExceptionDao<TempUpload, String> tempUploadDao;

    private TempUploadRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempUploadRepository getInstance() {
        return instance;
    }

    /**
     * If the DAO cannot be obtained, the error is only logged and tempUploadDao stays null, so
     * every later method throws NullPointerException.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempUploadDao = helper.getTempUploadDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getConnection Error", e);
        }
    }

    public void create(TempUpload tempUpload) {
        tempUploadDao.create(tempUpload);
    }

    public void delete(TempUpload tempUpload) {
        tempUploadDao.delete(tempUpload);
    }

    /**
     * The pending uploads of single and group chats, oldest first. A row whose is_broadcast was
     * never set counts as not broadcast. Returns null if the query fails.
     */
    public List<TempUpload> getTempUploadNonBroadcast() {
        List<TempUpload> list = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            Where<TempUpload, String> where = qb.where();
            where.or(where.isNull("is_broadcast"), where.eq("is_broadcast", false));
            qb.orderBy("sent_time", true);
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            list = tempUploadDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getTempUploadNonBroadcast Error", e);
        }
        return list;
    }

    /**
     * The oldest pending broadcast upload, or null when there is none or the query fails.
     */
    public TempUpload getTempUploadedBroadcast() {
        TempUpload tempUpload = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            qb.where().eq("is_broadcast", true);
            qb.orderBy("sent_time", true);
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            tempUpload = tempUploadDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getTempUploadedBroadcast Error", e);
        }
        return tempUpload;
    }

    /**
     * Drops every pending broadcast upload. Errors are logged, not rethrown.
     */
    public void deleteBroadcastUploadFile() {
        try {
            DeleteBuilder<TempUpload, String> deleteBuilder = tempUploadDao.deleteBuilder();
            deleteBuilder.where().eq("is_broadcast", true);
            deleteBuilder.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload deleteBroadcastUploadFile Error", e);
        }
    }

    /**
     * The pending upload of this file to this receiver. Returns null when there is none or the
     * query fails.
     */
    public TempUpload getTempUploadFromPath(String path, String receiver) {
        TempUpload tempUpload = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            Where<TempUpload, String> where = qb.where();
            where.and(where.eq("path", new SelectArg(path)), where.eq("receiver", new SelectArg(receiver)));
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            tempUpload = tempUploadDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getTempUploadFromPath Error", e);
        }
        return tempUpload;
    }

    /**
     * The pending upload whose id (its packet id) is id, or null.
     */
    public TempUpload getUploadFailedbyID(String id) {
        TempUpload tempUpload = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            qb.where().eq("temp_upload_id", new SelectArg(id));
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            tempUpload = tempUploadDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getUploadFailedbyID Error", e);
        }
        return tempUpload;
    }

    /**
     * The pending uploads to receiver in its group chat (isGroup) or its single chat, oldest
     * first. Returns null if the query fails.
     */
    public List<TempUpload> getUploadFailedbyreceiver(String receiver, boolean isGroup) {
        List<TempUpload> list = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            Where<TempUpload, String> where = qb.where();
            ChatManager.Type type = isGroup ? ChatManager.Type.groupchat : ChatManager.Type.singlechat;
            where.and(where.eq("receiver", new SelectArg(receiver)), where.eq("type", new SelectArg(type.toString())));
            qb.orderBy("sent_time", true);
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            list = tempUploadDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getUploadFailedbyreceiver Error", e);
        }
        return list;
    }

    /**
     * All pending uploads to receiver, oldest first. Returns null if the query fails.
     */
    public List<TempUpload> getUploadFailedbyreceiver(String receiver) {
        List<TempUpload> list = null;
        try {
            QueryBuilder<TempUpload, String> qb = tempUploadDao.queryBuilder();
            qb.where().eq("receiver", new SelectArg(receiver));
            qb.orderBy("sent_time", true);
            PreparedQuery<TempUpload> preparedQuery = qb.prepare();
            list = tempUploadDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempUpload getUploadFailedbyreceiver Error", e);
        }
        return list;
    }

    /**
     * Applies the same operation to every element inside one batch. A null list, or an exception
     * from any element, is logged and not rethrown.
     */
    public void updateTempUploadList(final List<TempUpload> listUpload, final DatabaseHelper.DDLType ddl) {
        try {
            tempUploadDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (TempUpload upload : listUpload) {
                        switch (ddl) {
                            case INSERT:
                                tempUploadDao.create(upload);
                                break;
                            case UPDATE:
                                tempUploadDao.update(upload);
                                break;
                            case DELETE:
                                tempUploadDao.delete(upload);
                                break;
                            case INSERT_UPDATE:
                                tempUploadDao.createOrUpdate(upload);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception ex) {
            logger.error("Exception in applying batch ddl in temp upload", ex);
        }
    }
}
