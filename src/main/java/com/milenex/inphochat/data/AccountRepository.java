/*
 * Keeps one shared access point to stored Account rows through an ORMLite DAO. The single instance
 * is built when the class loads, and its constructor fetches the DAO from the database helper, so
 * every later method relies on that lookup having worked. Create, update, delete and list calls
 * pass straight to the DAO. The ID lookup first maps the ID to a JID through the XMPP connection.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class AccountRepository {
    /**
     * Declared before the instance so it is already set when the constructor's error path logs
     * through it.
     */
    private static final Logger logger = LoggerFactory.getLogger(AccountRepository.class);
    private static final AccountRepository instance = new AccountRepository();
    private RuntimeExceptionDao<Account,String> accountDao;

    private AccountRepository(){
        getConnection(ContextUtils.getContext());
    }

    public static AccountRepository getInstance(){
        return instance;
    }

    private void getConnection(Context context){
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper daoHelper = manager.getHelper(context);
        try {
            // If this throws, the error is only logged and the field stays null for the life of
            // the instance.
            accountDao = daoHelper.getAccountDao();
        }catch (SQLException ex){
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getConnection Error", ex);
        }
    }

    public void create(Account account){
        this.accountDao.create(account);
    }

    public void update (Account account){
        this.accountDao.update(account);
    }

    public void delete (Account account){
        this.accountDao.delete(account);
    }

    public List<Account> getAll(){
        return this.accountDao.queryForAll();
    }

    /**
     * Returns the first row whose jid column equals the JID the connection derives from the ID, or
     * null when nothing matches or the query cannot be built.
     */
    public Account getAccountByAccountID (String accID){
        try {
            QueryBuilder<Account,String> builder = this.accountDao.queryBuilder();
            builder.where().eq("jid",XMPPClientConnection.getInstance().getJIDofUserID(accID));
            PreparedQuery<Account> accountPreparedQuery = builder.prepare();
            return this.accountDao.queryForFirst(accountPreparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
        }
        return null;
    }


}
