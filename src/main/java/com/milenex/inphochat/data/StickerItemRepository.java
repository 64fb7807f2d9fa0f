/*
 * Stores StickerItem rows through one eagerly created ORMLite DAO instance and reads them by
 * group, by key or by id. getStickerListByGroupID returns a group's stickers sorted by
 * sticker_position, while the two single lookups return the first match. A query-building failure
 * is logged and yields null. updateStickersList applies one flag-chosen operation to each item of
 * a list inside a batch and swallows any failure.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.StickerItem;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class StickerItemRepository {

    /**
     * Flag values for updateStickersList.
     */
    public static final int INSERT = 0;
    public static final int UPDATE = 1;
    public static final int DELETE = 2;
    public static final int INSERT_UPDATE = 3;
    private static final Logger logger = LoggerFactory.getLogger(StickerItemRepository.class);
    /**
     * Created at class load, so ContextUtils must already hold a Context; a failed DAO lookup
     * leaves stickerItemDao null, and each later call then throws a NullPointerException.
     */
    private static final StickerItemRepository instance = new StickerItemRepository();
    private RuntimeExceptionDao<StickerItem, String> stickerItemDao;

    private StickerItemRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static StickerItemRepository getInstance() {
        return instance;
    }


    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            stickerItemDao = db.getStickerItemDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoStickerItem getConnection Error", e);
        }
    }

    /**
     * RuntimeExceptionDao reports database errors in create, update and delete as unchecked
     * exceptions instead of logging them.
     */
    public void create(StickerItem stickerItem) {
        stickerItemDao.create(stickerItem);
    }

    public void update(StickerItem stickerItem) {
        stickerItemDao.update(stickerItem);
    }

    public void delete(StickerItem stickerItem) {
        stickerItemDao.delete(stickerItem);
    }

    public List<StickerItem> getAll() {
        return stickerItemDao.queryForAll();
    }

    public List<StickerItem> getStickerListByGroupID(Integer groupID) {
        List<StickerItem> listSticker = null;
        QueryBuilder<StickerItem, String> qb = null;
        try {
            qb = stickerItemDao.queryBuilder();
            qb.where().eq("stickerGroup_id", groupID);
            // The where clause and the sort go into the same query; for example, stickers at
            // positions 3, 1 and 2 in group 5 come back ordered 1, 2, 3. An unknown group gives an
            // empty list, and a query-building error gives null.
            qb.orderBy("sticker_position", true);

            PreparedQuery<StickerItem> pq = qb.prepare();
            listSticker = stickerItemDao.query(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getStickerListByGroupID Message Error", e);
        }
        return listSticker;
    }

    /**
     * Matches sticker_item_key and returns the first row, or null when nothing matches or the
     * query cannot be built.
     */
    public StickerItem getStickerByStickerKey(String stickerKey) {
        StickerItem sti = null;
        QueryBuilder<StickerItem, String> qb = null;
        try {
            qb = stickerItemDao.queryBuilder();
            qb.where().eq("sticker_item_key", stickerKey);
            PreparedQuery<StickerItem> pq = qb.prepare();
            sti = stickerItemDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoUser getStickerByStickerID Error", e);
        }
        return sti;
    }

    /**
     * The id arrives as a String and is compared with stickerItem_id as is; null means no match or
     * a failed query build.
     */
    public StickerItem getStickerByStickerID(String stickerID) {
        StickerItem sti = null;
        QueryBuilder<StickerItem, String> qb = null;
        try {
            qb = stickerItemDao.queryBuilder();
            qb.where().eq("stickerItem_id", stickerID);
            PreparedQuery<StickerItem> pq = qb.prepare();
            sti = stickerItemDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoUser getStickerByStickerID Error", e);
        }
        return sti;
    }

    /**
     * describe update list StickerItems
     *
     * @param flag:         value is 0 -> insert
     *                      value is 1 -> update
     *                      value is 2:delete
     *                      value is 3:createOrUpdate
     */
    public void updateStickersList(final List<StickerItem> listSticker, final int flag) {

        try {
            // Each item in list order gets the operation chosen by flag; an empty list runs the
            // batch with nothing to do, and a flag outside 0 to 3 leaves all items unchanged.
            stickerItemDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (StickerItem aSticker : listSticker) {
                        switch (flag) {
                            case INSERT:
                                stickerItemDao.create(aSticker);
                                break;
                            case UPDATE:
                                stickerItemDao.update(aSticker);
                                break;
                            case DELETE:
                                stickerItemDao.delete(aSticker);
                                break;
                            case INSERT_UPDATE:
                                // createOrUpdate inserts an item whose id is not yet stored and
                                // updates it otherwise, so INSERT_UPDATE accepts a mix of new and
                                // stored stickers.
                                stickerItemDao.createOrUpdate(aSticker);
                                break;
                            default:
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            // Exceptions, including a NullPointerException from a null list, are printed and
            // dropped, so the method returns normally and the caller cannot tell whether the batch
            // completed.
            e.printStackTrace();
        }
    }

}
