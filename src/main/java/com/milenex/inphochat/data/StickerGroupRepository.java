/*
 * Stores StickerGroup rows through an ORMLite DAO held by a single eagerly created instance, whose
 * constructor takes the DAO from the DatabaseHelper. Besides plain create, update, delete and full
 * listing, it finds one group by its name or by its stickerGroup_id column. Both lookups return
 * null when nothing matches or the query cannot be built.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.StickerGroup;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class StickerGroupRepository {

    private static final Logger logger = LoggerFactory.getLogger(StickerGroupRepository.class);

    /**
     * Built at class load, so ContextUtils must already hold a Context; if the DAO lookup throws,
     * stickerGroupDao stays null and later calls fail with a NullPointerException.
     */
    private static final StickerGroupRepository instance = new StickerGroupRepository();
    private RuntimeExceptionDao<StickerGroup, String> stickerGroupDao;

    private StickerGroupRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static StickerGroupRepository getInstance() {
        return instance;
    }


    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            stickerGroupDao = db.getStickerGroupDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoStickerGroup getConnection Error", e);
        }
    }

    /**
     * RuntimeExceptionDao turns database errors in these writes into unchecked exceptions that
     * reach the caller.
     */
    public void create(StickerGroup stickerGroup) {
        stickerGroupDao.create(stickerGroup);
    }

    public void update(StickerGroup stickerGroup) {
        stickerGroupDao.update(stickerGroup);
    }

    public void delete(StickerGroup stickerGroup) {
        stickerGroupDao.delete(stickerGroup);
    }

    public List<StickerGroup> getAll() {
        return stickerGroupDao.queryForAll();
    }

    /**
     * Matches sticker_group_name exactly and keeps only the first row if several groups share the
     * name.
     */
    public StickerGroup getStickerGroupByName(String name) {
        StickerGroup stickerGroup = null;
        QueryBuilder<StickerGroup, String> qb = null;
        try {
            qb = stickerGroupDao.queryBuilder();
            qb.where().eq("sticker_group_name", name);
            PreparedQuery<StickerGroup> pq = qb.prepare();
            stickerGroup = stickerGroupDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoemoticonGroup getEmoticonGroupByName Error", e);
        }
        return stickerGroup;
    }

    /**
     * Filters on stickerGroup_id, the same column StickerItemRepository uses to list a group's
     * stickers; null means no match or a failed query build.
     */
    public StickerGroup getStickerGroupByID(Integer id) {
        StickerGroup stickerGroup = null;
        QueryBuilder<StickerGroup, String> qb = null;
        try {
            qb = stickerGroupDao.queryBuilder();
            qb.where().eq("stickerGroup_id", id);
            PreparedQuery<StickerGroup> pq = qb.prepare();
            stickerGroup = stickerGroupDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoemoticonGroup getEmoticonGroupByName Error", e);
        }
        return stickerGroup;
    }
}
