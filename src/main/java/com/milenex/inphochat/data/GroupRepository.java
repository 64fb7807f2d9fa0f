/*
 * Keeps Group rows in the local database through one shared ORMLite DAO obtained when the class
 * loads. Most lookups are scoped to the account returned by Cache.getActiveAccount(), which they
 * read at call time. getGroupByGroupID, getAll and the bulk delete are not scoped this way. Query
 * failures are logged and turn into null results. updateGroupList applies one insert, update,
 * delete or upsert operation to a whole list in a single batch task.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class GroupRepository {

	private static final Logger logger = LoggerFactory.getLogger(GroupRepository.class);
	private static final GroupRepository instance = new GroupRepository();
	
	private RuntimeExceptionDao<Group, String> groupDao;
	
	private GroupRepository() {
		getConnection(ContextUtils.getContext());
	}
	
	public static GroupRepository getInstance() {
		return instance;
	}
	
	/**
	 * On failure the SQLException is logged and groupDao is left null.
	 */
	private void getConnection(Context  context) {
		DatabaseManager<DatabaseHelper> manager = new DatabaseManager<DatabaseHelper>();
		DatabaseHelper db = manager.getHelper(context);
		
		try {
			groupDao = db.getGroupDao();
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup getConnection Error", e);
		}
		
	}
	
	public void create(Group group) {
		groupDao.create(group);
	}
	
	public void update(Group group) {
		groupDao.update(group);
	}
	
	public void delete(Group group) {
		groupDao.delete(group);
	}
	
	public List<Group> getAll() {
		return groupDao.queryForAll();
	}

	/**
	 * Exact match on group_id with no account filter. Returns null when no row matches or on
	 * error.
	 */
	public Group getGroupByGroupID(Integer groupID) {
		Group group = null;
		try {
			QueryBuilder<Group, String> qb = groupDao.queryBuilder();
			qb.where().eq("group_id", groupID);
			PreparedQuery<Group> pq = qb.prepare();
			group = groupDao.queryForFirst(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup getGroupByGroupID Error", e);
		}
		return group;
	}
	
	/**
	 * Takes no argument because the account comes from Cache.getActiveAccount() at call time.
	 * Returns all of that account's groups, or null if the query fails.
	 */
	public List<Group> getGroupByAccountID() {
		
		List<Group> listGroup = null;
		try {
			QueryBuilder<Group, String> qb = groupDao.queryBuilder();
			Where<Group, String> where = qb.where();
			where.eq("account_id", Cache.getActiveAccount().getAccountID());
			PreparedQuery<Group> pq = qb.prepare();
			listGroup = groupDao.query(pq);	
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoMessage getAllNotReadMessage Message Error", e);
		}
		
		return listGroup;
	}

	/**
	 * group_jid is compared with LIKE against getJIDRoom(groupJID), not against the raw argument,
	 * so any % or _ in that value acts as a wildcard. The row must also belong to the active
	 * account.
	 */
	public Group getGroupByGroupJID(String groupJID){
		Group group = null;
		try {
			QueryBuilder<Group, String> qb = groupDao.queryBuilder();
			Where<Group, String> where = qb.where();
			where.and(where.like("group_jid", XMPPClientConnection.getInstance().getJIDRoom(groupJID)),
                    where.eq("account_id", Cache.getActiveAccount().getAccountID()));

            PreparedQuery<Group> pq = qb.prepare();
			group = groupDao.queryForFirst(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup getGroupByGroupJID Error", e);
		}
		return group;
	}

	/**
	 * Removes every group whose is_leaved is true, across all accounts, since no account_id
	 * condition is added. Errors go to printStackTrace rather than the logger.
	 */
	public void deleteGroupAfterGrantOwnership() {
		try {
			DeleteBuilder<Group, String> deleteBuilder = groupDao.deleteBuilder();
			deleteBuilder.where().eq("is_leaved", true);
			deleteBuilder.delete();
		} catch (SQLException e) {
			e.printStackTrace();
		}


	}

	/**
	 * Returns the builder without running it, selecting only group_id for requested groups of the
	 * active account whose is_silent equals isSilent. The caller can run it or pass it to another
	 * query's in clause. Returns null if building fails.
	 */
	public QueryBuilder<Group, String> getGroupWithSilent(boolean isSilent){
		QueryBuilder<Group, String> qb = null;
		try {
			qb = groupDao.queryBuilder();
			Where<Group, String> where = qb.where();
			where.and(where.eq("is_requested", true), where.eq("is_silent", isSilent), where.eq("account_id", Cache.getActiveAccount().getAccountID()));
			qb.selectColumns("group_id");

		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup getGroupByGroupJID Error", e);
			qb = null;
		}
		return qb;
	}

	/**
	 * Returns all requested groups of the active account regardless of is_silent, or null on
	 * failure.
	 */
	public List<Group> getGroupChatThread(){
		List<Group> groupList = null;
		try {
			QueryBuilder<Group, String> qb = groupDao.queryBuilder();
			Where<Group, String> where = qb.where();
			where.and(where.eq("is_requested", true),
					  where.eq("account_id", Cache.getActiveAccount().getAccountID()));

			PreparedQuery<Group> pq = qb.prepare();
			groupList = groupDao.query(pq);
		} catch (SQLException e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup getGroupByGroupJID Error", e);
		}

		return groupList;
	}

	/**
	 * Applies the single operation ddlType to each group in order inside one callBatchTasks call.
	 * INSERT_UPDATE uses createOrUpdate, which updates the row when one with the same id exists
	 * and inserts it otherwise.
	 */
	public void updateGroupList(final List<Group> listGroups, final DatabaseHelper.DDLType ddlType) {
		try {
			groupDao.callBatchTasks(new Callable<Void>() {

				@Override
				public Void call() throws Exception {
					for (Group aGroup : listGroups) {
                        switch (ddlType) {
                            case INSERT:
								groupDao.create(aGroup);
                                break;
                            case UPDATE:
								groupDao.update(aGroup);
                                break;
                            case DELETE:
								groupDao.delete(aGroup);
                                break;
                            case INSERT_UPDATE:
								groupDao.createOrUpdate(aGroup);
                                break;
                            default:
                                break;
                        }
					}
					return null;
				}
			});
		} catch (Exception e) {
			LoggerUtils.getInstance().writeLogError(logger, "RepoGroup updateGroupList Error", e);
		}
	}
}
