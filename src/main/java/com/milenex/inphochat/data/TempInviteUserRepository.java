/*
 * Stores invitation records through one ORMLite DAO held by a static instance built at class load.
 * The create, update, delete and getAll calls go straight to the DAO. Two lookups find a record
 * either by its list_user column or by its group_jid column. Both lookups return only the first
 * matching row. They return null both when nothing matches and when building or running the query
 * throws, and they log the error in the second case.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.TempInviteUser;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;

public class TempInviteUserRepository {
    private static final Logger logger = LoggerFactory.getLogger(TempInviteUserRepository.class);
    private static final TempInviteUserRepository instance = new TempInviteUserRepository();
    private RuntimeExceptionDao<TempInviteUser, String> tempInviteUsersDao;

    private TempInviteUserRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static TempInviteUserRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws, the failure is logged and the DAO field remains null.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            tempInviteUsersDao = helper.getTempInviteUsersDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempInviteUser getConnection Error", e);
        }

    }

    public void create(TempInviteUser tempInviteUser) {
        tempInviteUsersDao.create(tempInviteUser);
    }

    public void update(TempInviteUser tempInviteUser) {
        tempInviteUsersDao.update(tempInviteUser);
    }

    public void delete(TempInviteUser  tempInviteUser) {
        tempInviteUsersDao.delete(tempInviteUser);
    }

    public List<TempInviteUser> getAll() {
        return tempInviteUsersDao.queryForAll();
    }


    /**
     * Compares list_user for exact equality with the given string, so the caller must pass the
     * value in exactly the form it was stored in.
     */
    public TempInviteUser getTempInvitedByListUser(String listUser) {
        TempInviteUser tempInviteUser = null;
        try {
            QueryBuilder<TempInviteUser, String> qb = tempInviteUsersDao.queryBuilder();
            Where<TempInviteUser, String> where = qb.where();
            where.eq("list_user",listUser);
            PreparedQuery<TempInviteUser> preparedQuery = qb.prepare();
            tempInviteUser = tempInviteUsersDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoTempInviteUser getTempInvitedByListUser Error", e);
        }
        return tempInviteUser;

    }

    /**
     * Matches group_jid exactly. If several rows share the group, no ordering is set, so the
     * database decides which row comes first.
     */
    public TempInviteUser getTempInvitedByGroupJID(String groupJID) {
        TempInviteUser tempInviteUser = null;
        try {
            QueryBuilder<TempInviteUser, String> qb = tempInviteUsersDao.queryBuilder();
            Where<TempInviteUser, String> where = qb.where();
            where.eq("group_jid", groupJID);
            PreparedQuery<TempInviteUser> preparedQuery = qb.prepare();
            tempInviteUser = tempInviteUsersDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
        }
        return tempInviteUser;
    }


}
