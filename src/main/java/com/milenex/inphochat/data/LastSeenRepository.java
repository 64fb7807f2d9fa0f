/*
 * Reads and writes LastSeen rows through one DAO, fetched when the class loads from the
 * DatabaseHelper via DatabaseManager. The write methods and getAll forward directly and let the
 * DAO's unchecked exceptions propagate. getLastSeenByJID looks a row up by the user_jid column; on
 * SQLException it logs the error and returns null.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.LastSeen;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class LastSeenRepository {

	/**
	 * Declared ahead of instance, so it is initialized before the constructor can log a connection
	 * error.
	 */
	private static final Logger logger = LoggerFactory.getLogger(LastSeenRepository.class);
	private static final LastSeenRepository instance = new LastSeenRepository();
	
	/**
	 * Left null when fetching the DAO throws.
	 */
	private RuntimeExceptionDao<LastSeen, String> lastSeenDao;
	
	private LastSeenRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static LastSeenRepository getInstance() {
		return instance;
	}

	private void getConnection(Context context) {
		DatabaseManager<DatabaseHelper> dm = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper databaseHelper = dm.getHelper(context);
		try {
			lastSeenDao = databaseHelper.getLastSeenDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoLastSeen getConnection Error", e);
		}
	}
	
	//LastSeen
	public void create(LastSeen lastSeen) {
		lastSeenDao.create(lastSeen);
	}
	
	public void update(LastSeen lastSeen) {
		lastSeenDao.update(lastSeen);
	}
	
	/**
	 * Inserts when no row has this entity's id and updates otherwise, so callers need not check
	 * first.
	 */
	public void createOrUpdate(LastSeen lastSeen) {
		lastSeenDao.createOrUpdate(lastSeen);
	}
	
	public void delete(LastSeen lastSeen) {
		lastSeenDao.delete(lastSeen);
	}
	
	//Select
	public List<LastSeen> getAll() {
		return lastSeenDao.queryForAll();
	}
	
	/**
	 * A null result covers both a missing row and a failed query, so callers cannot tell the two
	 * apart.
	 */
	public LastSeen getLastSeenByJID(String userJID) {
		LastSeen lastSeen = null;
		try {
			QueryBuilder<LastSeen, String> qb = lastSeenDao.queryBuilder();
			qb.where().eq("user_jid", userJID);
			PreparedQuery<LastSeen> preparedQuery = qb.prepare();
			lastSeen = lastSeenDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoLastSeen getLastSeenByJID Error", e);
		}
		return lastSeen;
	}
	
}
