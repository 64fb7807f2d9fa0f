/*
 * Stores and reads the links between users and groups, where each GroupUser row carries user_id,
 * group_id and a role. A single instance, built when the class loads, holds the GroupUser DAO
 * taken from the DatabaseHelper, and all methods go through it. The lookups, the delete by group
 * and the batch methods catch their errors, log them and fall back to null or to no change.
 * create, update, delete and getAll let the DAO's unchecked exceptions through.
 * updateGroupUserRoleByJID chains a user lookup in UserRepository with this class's own lookup and
 * update.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.Occupant;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.text.MessageFormat;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupUserRepository {
	private static final GroupUserRepository instance = new GroupUserRepository();

	private static final Logger logger = LoggerFactory.getLogger(GroupUserRepository.class);
	/**
	 * Null if getConnection failed; every method relies on it being set.
	 */
	private RuntimeExceptionDao<GroupUser, String> groupUserDao;

	private GroupUserRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static GroupUserRepository getInstance() {
		return instance;
	}

	private void getConnection(Context context) {
		DatabaseManager<DatabaseHelper> dm = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper databaseHelper = dm.getHelper(context);
		try {
			groupUserDao = databaseHelper.getGroupUserDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroupUser getConnection Error", e);
		}
	}

	public void create(GroupUser groupUser) {
		groupUserDao.create(groupUser);
	}

	public void update(GroupUser groupUser) {
		groupUserDao.update(groupUser);
	}
	
	public void delete(GroupUser groupUser) {
		groupUserDao.delete(groupUser);
	}

	// Select
	public List<GroupUser> getAll() {
		return groupUserDao.queryForAll();
	}
	
	/**
	 * Filters on user_id only, so for a user in several groups the row returned is whichever the
	 * query yields first. Returns null when nothing matches or on SQLException.
	 */
	public GroupUser getGroupUserByUserID(Integer userID) {
		GroupUser groupUser = null;
		try {
			QueryBuilder<GroupUser, String> qb = groupUserDao.queryBuilder();
			qb.where().eq("user_id", userID);
			PreparedQuery<GroupUser> preparedQuery = qb.prepare();
			groupUser = groupUserDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
		}
		return groupUser;
	}
	
	public GroupUser getGroupUser(Integer userID, Integer groupID) {
		GroupUser groupUser = null;
		try {
			QueryBuilder<GroupUser, String> qb = groupUserDao.queryBuilder();

			// Both eq calls add their clauses to the same Where, and and() joins them into user_id
			// = ? AND group_id = ?. The first such row, or null, is returned.
			Where<GroupUser, String> where = qb.where();
			where.and(where.eq("user_id", userID), where.eq("group_id", groupID));

			PreparedQuery<GroupUser> preparedQuery = qb.prepare();
			groupUser = groupUserDao.queryForFirst(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getGroupUser Error", e);
		}
		return groupUser;
	}

	/**
	 * Returns every row of the group: an empty list when the group has none, and null only when
	 * the query throws.
	 */
	public List<GroupUser> getGroupUserByGroupID(Integer groupID) {
		List<GroupUser> listGroupUser = null;
		try {
			QueryBuilder<GroupUser, String> qb = groupUserDao.queryBuilder();
			qb.where().eq("group_id", groupID);
			PreparedQuery<GroupUser> preparedQuery = qb.prepare();
			listGroupUser = groupUserDao.query(preparedQuery);
		}
		catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getGroupUserByGroupID Error", e);
		}
		return listGroupUser;
	}
	
	/**
	 * Removes all membership rows for the group in one DELETE statement; on failure the error is
	 * logged and the rows stay.
	 */
	public void deleteGroupUserByGroupID(Integer groupID) {
		try {
			DeleteBuilder<GroupUser, String> db = groupUserDao.deleteBuilder();
			db.where().eq("group_id", groupID);
			db.delete();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoAccount deleteGroupUserByGroupID Error", e);
		}
	}
	
	//update role
	public void updateGroupUserRoleByJID(String userJID, String role) {
		// Looks the user up by JID, then the GroupUser by that user's id; if either is missing
		// nothing changes. The second lookup ignores the group, so a user in several groups gets
		// the new role only on the first row found.
		User user = UserRepository.getInstance().getUserByJID(userJID);
		if (user != null) {
			GroupUser groupUser = GroupUserRepository.getInstance().getGroupUserByUserID(user.getUserID());
			if (groupUser != null) {
				groupUser.setRole(role);
				
				GroupUserRepository.getInstance().update(groupUser);
			}
		}
	}
	
	public List<Occupant> getOccupantComparatorList(Integer groupID) {
		List<Occupant> occupantList = null;
		try {
			// plain number pattern so large ids are not written with grouping separators
			GenericRawResults<Occupant> rawResults = groupUserDao.queryRaw(MessageFormat.format("select user_jid,role from groupuser a,user b where a.user_id = b.user_id and group_id = {0,number,#}", groupID),
				new RawRowMapper<Occupant>() {
					// Columns arrive in select order, so index 0 is user_jid and index 1 is role.
					public Occupant mapRow(String[] columnNames, String[] resultColumns) {
						
						return new Occupant(resultColumns[0], resultColumns[1]);
					}
				}
			);
			
			// getResults reads every row into a list. Any exception on the way is logged, and the
			// method then returns null instead of a list.
			occupantList = rawResults.getResults();
		} catch (Exception e) {
        	LoggerUtils.getInstance().writeLogError(logger, "Error getOccupantComparatorList ", e);
		}
		
		return occupantList;
	}
	
	public void insertOrUpdateListGroupUser(final List<GroupUser> groupUserList){
		try {
			// The whole loop runs as one batch task. An exception on any element stops the loop,
			// reaches the catch below and is only logged.
			groupUserDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (GroupUser groupUser : groupUserList) {
						// Inserts or updates each row by its id, so a row repeated in the list is
						// updated again rather than duplicated.
						groupUserDao.createOrUpdate(groupUser);
					}
					return null;
				}
			});
			
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroupUser insertOrUpdateListGroupUser Error", e);
		}
	}
	
	public void deleteListGroupUser(final List<GroupUser> groupUserList){
		try {
			// Deletes each listed row by its id inside one batch task; an error stops the loop and
			// is logged.
			groupUserDao.callBatchTasks(new Callable<Void>() {
				public Void call() throws Exception {
					for (GroupUser groupUser : groupUserList) {
						groupUserDao.delete(groupUser);
					}
					return null;
				}
			});
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroupUser insertOrUpdateListGroupUser Error", e);
		}
	}
}
