/*
 * Gives the app one shared access point to the user table, held through an ORMLite
 * RuntimeExceptionDao that the private constructor fetches once when the class loads. Most lookups
 * build a where clause that pairs the normalized JID or user type with the account id of Cache's
 * active account, so results are scoped to whichever account is active at call time. Query methods
 * log SQLException and return null instead of throwing, while create, update and delete pass
 * straight to the DAO. Bulk changes go through updateAllUserList, which applies one DDL type to
 * every user in a single batch.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.CloseableIterator;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class UserRepository {
    /**
     * Built eagerly at class load, so ContextUtils must already hold a context before any code
     * touches UserRepository.
     */
    private static final UserRepository instance = new UserRepository();
    private static final Logger logger = LoggerFactory.getLogger(UserRepository.class);
    /**
     * Set once by getConnection and stays null if the helper fails to hand out the DAO.
     */
    private RuntimeExceptionDao<User, String> userDao;

    private UserRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static UserRepository getInstance() {
        return instance;
    }

    /**
     * Gets the database helper through a DatabaseManager and takes the user DAO from it; a
     * SQLException is logged and leaves userDao unset.
     */
    private void getConnection(Context mContext) {
        DatabaseManager<DatabaseHelper> mManager = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper db = mManager.getHelper(mContext);
        try {
            userDao = db.getUserDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getConnection Error", e);
        }
    }

    /**
     * RuntimeExceptionDao wraps SQLException in an unchecked exception, so create, update and
     * delete throw on failure rather than logging.
     */
    public void create(User newUser) {
        userDao.create(newUser);
    }

    public void update(User updateUser) {
        userDao.update(updateUser);
    }

    public void delete(User deleteUser) {
        userDao.delete(deleteUser);
    }

    public List<User> getAll() {
        return userDao.queryForAll();
    }

    /**
     * Both conditions must hold: the JID, first normalized through getJIDofUserID, and the active
     * account id. Returns the first such row, or null when none matches or the query fails.
     */
    public User getUserByJID(String userJID) {
        User user = null;
        try {
            QueryBuilder<User, String> qb = userDao.queryBuilder();
            Where<User, String> w = qb.where();
            w.and(w.eq("user_jid", XMPPClientConnection
                            .getInstance().getJIDofUserID(userJID)),
                    w.eq("account_id", Cache.getActiveAccount().getAccountID()));
            PreparedQuery<User> pq = qb.prepare();
            user = userDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getUserByJID Error", e);
        }
        return user;
    }

    /**
     * Walks every user row instead of building a query, and returns null for a null argument. The
     * JID compare ignores case, unlike the exact eq in getUserByJID, and the loop stops at the
     * first hit.
     */
    public User getUserByJIDIterator(String userJID) {
        User retrieve_user = null;
        if (userJID != null) {
            String cmp_userJID = XMPPClientConnection.getInstance().getJIDofUserID(userJID);
            Integer active_account = Cache.getActiveAccount().getAccountID();
            CloseableIterator<User> iterator = userDao.closeableIterator();
            try {
                User e_user;
                while (retrieve_user == null && iterator.hasNext()) {
                    e_user = iterator.next();
                    // Null rows and rows with no account are skipped before the JID is compared.
                    if (e_user != null && e_user.getAccount() != null && e_user.getAccount().getAccountID() == active_account)
                        if (e_user.getUserJID().equalsIgnoreCase(cmp_userJID))
                            retrieve_user = e_user;
                }
            } finally {
                // The iterator holds an open database cursor, so it is closed in finally even when
                // the scan ends early or throws.
                try {
                    iterator.close();
                } catch (SQLException e) {
                    LoggerUtils.getInstance().writeLogError(logger, "RepoUser getUserByJIDIterator Error", e);
                }
            }
        }
        return retrieve_user;
    }

    /**
     * Fixed to the friend type; same result as calling the overload with User.UserType.friend.
     */
    public List<User> getUsersByAccountID() {
        List<User> item = null;
        try {
            QueryBuilder<User, String> qb = userDao.queryBuilder();
            Where<User, String> w = qb.where();
            w.and(w.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    w.eq("type", User.UserType.friend));
            PreparedQuery<User> pq = qb.prepare();
            item = userDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getUsersByAccountID Error", e);
        }
        return item;
    }

    /**
     * Returns the active account's users of the given type, an empty list when none match, and
     * null only when the query throws.
     */
    public List<User> getUsersByAccountID(User.UserType uType) {
        List<User> item = null;
        try {
            QueryBuilder<User, String> qb = userDao.queryBuilder();
            Where<User, String> w = qb.where();
            w.and(w.eq("account_id", Cache.getActiveAccount().getAccountID()),
                    w.eq("type", uType));
            PreparedQuery<User> pq = qb.prepare();
            item = userDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getUsersByAccountID Error", e);
        }
        return item;
    }

    /**
     * Selects users whose user_id is among the rows of the subquery MessageRepository builds; no
     * account filter is added here.
     */
    public List<User> getSingleThreadUser() {
        List<User> item = null;
        try {
            QueryBuilder<User, String> qb = userDao.queryBuilder();
            Where<User, String> w = qb.where();
            w.in("user_id", MessageRepository.getInstance().getSingleThreadQuery());
            PreparedQuery<User> pq = qb.prepare();
            item = userDao.query(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getUsersByAccountID Error", e);
        }
        return item;
    }

    /**
     * Looks up by user_id regardless of account; null when absent or on error.
     */
    public User getUserByUserID(Integer userID) {
        User item = null;
        try {
            QueryBuilder<User, String> qb = userDao.queryBuilder();
            Where<User, String> w = qb.where();
            w.eq("user_id", userID);
            PreparedQuery<User> pq = qb.prepare();
            item = userDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger,"RepoUser getUserByUserID Error", e);
        }
        return item;
    }

    /**
     * Sets the name column to the localized admin name on every row whose user_jid equals the
     * normalized admin JID, across all accounts. Any exception is swallowed, so a failed update
     * leaves no log.
     */
    public void updateHereAdminName() {
        try {
            UpdateBuilder<User, String> ub = userDao.updateBuilder();
            ub.updateColumnValue("name", ContextUtils.getString(R.string.admin_name));
            ub.where().eq("user_jid",
                    XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid)));
            ub.update();
        } catch (Exception ignored) {
        }
    }

    /**
     * Raw SQL matching type 'friend' across all accounts; each row's user_jid is turned back into
     * a user id through getUserIDfromJID, so the list holds ids, not JIDs. Returns null on any
     * failure.
     */
    public List<String> getRegisteredUser() {
        List<String> item = null;
        try {
            GenericRawResults<String> rawResults =
                    userDao.queryRaw(
                            String.format("select user_jid from user where type like 'friend'"),
                            new RawRowMapper<String>() {
                                @Override
                                public String mapRow(String[] columnNames, String[] resultColumns) {
                                    return XMPPClientConnection.getInstance()
                                            .getUserIDfromJID(resultColumns[0]);
                                }
                            });
            item = rawResults.getResults();
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error getRegisteredUser ", e);
        }
        return item;
    }

    /**
     * Applies the same ddlType to every user in the list inside one callBatchTasks call, which
     * lets ORMLite group the statements rather than run each alone. INSERT_UPDATE uses
     * createOrUpdate, inserting or updating by id. A null ddlType makes the switch throw inside
     * call; that, like any DAO failure, ends in the catch, which logs only a message and drops the
     * exception.
     */
    public void updateAllUserList(final List<User> userList, final DatabaseHelper.DDLType ddlType) {
        try {
            userDao.callBatchTasks(new Callable<Void>() {
                public Void call() throws Exception {
                    for (User user : userList) {
                        switch (ddlType) {
                            case INSERT:
                                userDao.create(user);
                                break;
                            case UPDATE:
                                userDao.update(user);
                                break;
                            case DELETE:
                                userDao.delete(user);
                                break;
                            case INSERT_UPDATE:
                                userDao.createOrUpdate(user);
                                break;
                        }
                    }
                    return null;
                }
            });
        } catch (Exception e) {
            logger.error("Error processing UserList Update");
        }
    }
}
