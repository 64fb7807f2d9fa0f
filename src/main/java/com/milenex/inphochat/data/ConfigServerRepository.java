/*
 * Eager singleton that fetches the ConfigServer DAO from the shared database helper once, then
 * offers create, update, delete, listing and lookup by key. Write methods pass runtime exceptions
 * from the DAO to the caller. getConfigServiceByKey logs a SQLException and returns null instead.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ConfigServer;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class ConfigServerRepository {
    private static final Logger logger = LoggerFactory.getLogger(ConfigServerRepository.class);

    /**
     * Stays null if getConnection fails, because that SQLException is only logged.
     */
    private RuntimeExceptionDao<ConfigServer, String> configServersDao;

    private static final ConfigServerRepository instance = new ConfigServerRepository();

    private ConfigServerRepository() {
        Context context = ContextUtils.getContext();
        this.getConnection(context);
    }

    public static ConfigServerRepository getInstance() {
        return instance;
    }

    /**
     * Creates a DatabaseManager to get the helper for the given context, then asks it for the
     * ConfigServer DAO.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helper = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper databaseHelper = helper.getHelper(context);

        try {
            configServersDao = databaseHelper.getConfigServerDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoConfigServer getConnection Error", e);
        }
    }



    public void create(ConfigServer configServer) {
        configServersDao.create(configServer);
    }

    public void update(ConfigServer configServer) {
        configServersDao.update(configServer);
    }

    public void delete(ConfigServer configServer) {
        configServersDao.delete(configServer);
    }

    public List<ConfigServer> getAll(){
        return configServersDao.queryForAll();
    }

    /**
     * Returns the first row whose key column equals the argument, or null when none matches or the
     * query throws SQLException.
     */
    public ConfigServer getConfigServiceByKey(String key){
        ConfigServer server = null;

        try {
            QueryBuilder<ConfigServer, String> qb = configServersDao.queryBuilder();
            qb.where().eq("key", key);

            PreparedQuery<ConfigServer> pq = qb.prepare();
            server = configServersDao.queryForFirst(pq);

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", e);
            server = null;
        }
        return server;
    }

    /**
     * Inserts when the entity's id is not yet stored, and updates the existing row otherwise.
     */
    public void createOrUpdate(ConfigServer configServer) {
        configServersDao.createOrUpdate(configServer);
    }
}
