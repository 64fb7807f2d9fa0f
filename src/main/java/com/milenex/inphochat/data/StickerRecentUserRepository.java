/*
 * Keeps a bounded table of recently used stickers through one ORMLite DAO, obtained once when the
 * class is loaded. emoticonClicked is the main entry point. It looks up the sticker's item ID and
 * refreshes the stored row's timestamp if a row exists. Otherwise it calls processLimitEmoticon to
 * make room and then inserts the new row. The create, update, delete and getAll wrappers go
 * straight to the DAO, which reports database failures as unchecked exceptions.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.modeldata.StickerRecentUse;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class StickerRecentUserRepository {
    private static final Logger logger = LoggerFactory.getLogger(StickerRecentUserRepository.class);
    /**
     * Built eagerly during class initialization, so ContextUtils must already hold a context the
     * first time getInstance is reached.
     */
    private static final StickerRecentUserRepository instance = new StickerRecentUserRepository();
    private RuntimeExceptionDao<StickerRecentUse, String> stickerRecentUseDao;

    private StickerRecentUserRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static StickerRecentUserRepository getInstance() {
        return instance;
    }

    /**
     * If the helper cannot supply the DAO, the error is only logged and the DAO field stays null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            stickerRecentUseDao = helper.getStickerRecentUsesDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoStickerRecentUse getConnection Error", e);
        }
    }

    public void create(StickerRecentUse stickerRecentUse) {
        stickerRecentUseDao.create(stickerRecentUse);
    }

    public void update(StickerRecentUse stickerRecentUse) {
        stickerRecentUseDao.update(stickerRecentUse);
    }

    public void delete(StickerRecentUse stickerRecentUse) {
        stickerRecentUseDao.delete(stickerRecentUse);
    }

    public List<StickerRecentUse> getAll() {
        return stickerRecentUseDao.queryForAll();
    }
    /**
     * Returns every row sorted oldest first by timestamp, or null if building or running the query
     * throws.
     */
    public List<StickerRecentUse> getListStickers(){
        List<StickerRecentUse> listStickerRecent = null;
        try {
            QueryBuilder<StickerRecentUse, String> queryBuilder = stickerRecentUseDao.queryBuilder();
            queryBuilder.orderBy("timestamp", true);
            PreparedQuery<StickerRecentUse> preparedQuery = queryBuilder.prepare();
            listStickerRecent = stickerRecentUseDao.query(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getting getListStickers from database", ex);
        }
        return listStickerRecent;
    }
    /**
     * A sticker that is already stored keeps its row and only its timestamp changes, so repeated
     * calls here never add a second row for the same item ID.
     */
    public void emoticonClicked(StickerRecentUse recentSticker) {
        try {
            QueryBuilder<StickerRecentUse, String> qb = stickerRecentUseDao.queryBuilder();
            Where<StickerRecentUse, String> where = qb.where();
            where.eq("stickerItem_id", recentSticker.getStickerItem().getStickerItemID());

            PreparedQuery<StickerRecentUse> stickerRecentUsePreparedQuery = qb.prepare();
            StickerRecentUse recentStickers = stickerRecentUseDao.queryForFirst(stickerRecentUsePreparedQuery);

            // Trimming runs before the insert so the count ends at the limit: with a limit of 20
            // and 20 rows, one row is deleted and the new one brings the count back to 20.
            if (recentStickers == null) {
                processLimitEmoticon();
                recentSticker.setTimestamp(CalendarUtils.getInstance().getSentTime());
                create(recentSticker);
            } else {
                recentStickers.setTimestamp(CalendarUtils.getInstance().getSentTime());
                update(recentStickers);
            }
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "error puting emoticon to recentEmoticon", ex);
        }
    }

    /**
     * Deletes at most one row per call, so a table already above the limit shrinks by only one
     * each time. Any exception, including one from a null list, is logged and swallowed.
     */
    public void processLimitEmoticon() {
        try {
            if (getAll().size() >= EmoticonHelper.getMaxEmo()) {
                List<StickerRecentUse> lastEmoticons = getListStickers();
                // Removes the row at the start of the ascending timestamp order.
                delete(lastEmoticons.get(0));
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }
    }
}
