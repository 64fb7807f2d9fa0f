/*
 * Keeps one shared access point to the GroupStickers table. The instance is created when the class
 * loads and takes the GroupStickers DAO from a DatabaseHelper supplied by DatabaseManager; every
 * method then forwards to that DAO. Writes and getAll go straight through the RuntimeExceptionDao,
 * which reports database errors as unchecked exceptions. The lookup by group key instead catches
 * SQLException, logs it and returns null.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.GroupStickers;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class GroupStickerRepository {

	/**
	 * Declared before instance, so it is already set when the constructor's getConnection may log
	 * an error.
	 */
	private static final Logger logger = LoggerFactory.getLogger(GroupStickerRepository.class);
	private static final GroupStickerRepository instance = new GroupStickerRepository();

	/**
	 * Stays null if the helper throws while handing out the DAO; nothing assigns it later.
	 */
	private RuntimeExceptionDao<GroupStickers, String> groupStickersDao;

	private GroupStickerRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static GroupStickerRepository getInstance() {
		return instance;
	}

	private void getConnection(Context context) {
		DatabaseManager<DatabaseHelper> dm = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper databaseHelper = dm.getHelper(context);
		try {
			groupStickersDao = databaseHelper.getGroupStickersDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", e);
		}
	}

	/**
	 * Inserts when no row has this entity's id and updates otherwise.
	 */
	public void createOrUpdate(GroupStickers groupSticker) {
		groupStickersDao.createOrUpdate(groupSticker);
	}

	public void create(GroupStickers groupSticker) {
		groupStickersDao.create(groupSticker);
	}

	public void update(GroupStickers groupSticker) {
		groupStickersDao.update(groupSticker);
	}

	public void delete(GroupStickers groupSticker) {
		groupStickersDao.delete(groupSticker);
	}

	// Select
	public List<GroupStickers> getAll() {
		return groupStickersDao.queryForAll();
	}

	/**
	 * Matches on the groupKey column and returns the first row, or null when none matches or the
	 * query fails.
	 */
	public GroupStickers getGroupByGroupKey(String key) {
		GroupStickers groupSticker = null;
		try {
			QueryBuilder<GroupStickers, String> qb = groupStickersDao.queryBuilder();
			qb.where().eq("groupKey", key);
			PreparedQuery<GroupStickers> preparedQuery = qb.prepare();
			groupSticker = groupStickersDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "Repo Group Sticker getGroupByGroupKey Error", e);
		}
		return groupSticker;
	}

	
}
