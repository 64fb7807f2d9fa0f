/*
 * Keeps a bounded list of recently used emoticons, keyed by java_escape and ordered by timestamp.
 * emoticonClicked looks the emoticon up: a known one gets a fresh timestamp, while a new one first
 * triggers processLimitEmoticon, which drops the oldest entry once the count reaches
 * EmoticonHelper.getMaxEmo(), and is then stored. getListEmoticon supplies the timestamp order
 * that decides which entry is oldest.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.emoticon.EmoticonHelper;
import com.milenex.inphochat.modeldata.RecentEmoticon;
import com.milenex.inphochat.utils.CalendarUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class RecentEmoticonRepository {
    private static final Logger logger = LoggerFactory.getLogger(RecentEmoticonRepository.class);
    /**
     * Created at class load, so ContextUtils must hold a Context by then; a failed DAO lookup
     * leaves recentEmoticonDao null.
     */
    private static final RecentEmoticonRepository instance = new RecentEmoticonRepository();
    private RuntimeExceptionDao<RecentEmoticon, String> recentEmoticonDao;

    private RecentEmoticonRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static RecentEmoticonRepository getInstance() {
        return instance;
    }


    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            recentEmoticonDao = db.getRecentEmoticonDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RecentEmoticonRepository getConnection Error", e);
        }
    }

    public void create(RecentEmoticon recentEmoticon) {
        recentEmoticonDao.create(recentEmoticon);
    }

    public void update(RecentEmoticon recentEmoticon) {
        recentEmoticonDao.update(recentEmoticon);
    }

    public void delete(RecentEmoticon recentEmoticon) {
        recentEmoticonDao.delete(recentEmoticon);
    }

    public List<RecentEmoticon> getAll() {
        return recentEmoticonDao.queryForAll();
    }

    /**
     * check recent emoticon exists: refresh its timestamp, or add it as new
     */
    public void emoticonClicked(RecentEmoticon recentEmoticon) {
        try {
            QueryBuilder<RecentEmoticon, String> qb = recentEmoticonDao.queryBuilder();
            Where<RecentEmoticon, String> where = qb.where();
            where.eq("java_escape", recentEmoticon.getJavaEscape());
            PreparedQuery<RecentEmoticon> pq = qb.prepare();
            // Only the first row with the same java_escape is taken, so the refresh below touches
            // one row even if several share that value.
            RecentEmoticon recentEmo = recentEmoticonDao.queryForFirst(pq);
            if (recentEmo == null) {
                // Trimming runs before the insert, so with a limit of 20 and 20 stored rows, the
                // oldest goes and the new one brings the count back to 20.
                processLimitEmoticon();
                recentEmoticon.setTimestamp(CalendarUtils.getInstance().getSentTime());
                create(recentEmoticon);
            } else {
                // The stored row, not the passed object, gets the new timestamp, so the argument's
                // other fields are not written for an existing emoticon.
                recentEmo.setTimestamp(CalendarUtils.getInstance().getSentTime());
                update(recentEmo);
            }
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "error puting emoticon to recentEmoticon", e);
        }
    }

    /**
     * control emoticon number
     */


    public void processLimitEmoticon() {
        try {
            // getAll loads every row to count them, and only one row is deleted per call, so a
            // count already above the limit drops by just one each time.
            if (getAll().size() >= EmoticonHelper.getMaxEmo()) {
                delete(getListEmoticon().get(0));
            }
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception ", e);
        }

    }

    /**
     * get list recent emoticon, oldest first
     */
    public List<RecentEmoticon> getListEmoticon() {
        QueryBuilder<RecentEmoticon, String> qb = null;
        List<RecentEmoticon> recentEmoList = null;
        try {
            qb = recentEmoticonDao.queryBuilder();
            // true sorts ascending, so the smallest timestamp lands at index 0, which is the entry
            // processLimitEmoticon removes.
            qb.orderBy("timestamp", true);
            PreparedQuery<RecentEmoticon> pq = qb.prepare();
            recentEmoList = recentEmoticonDao.query(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getting recentEmoticon from database", e);

        }
        return recentEmoList;
    }
}
