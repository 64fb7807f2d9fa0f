/*
 * Keeps Property rows in the database behind one eagerly created instance. Its constructor takes
 * the DAO from the DatabaseHelper, and its lookup finds a property by the name column.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.Property;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PropertyRepository {
    private static final Logger logger = LoggerFactory.getLogger(PropertyRepository.class);
    /**
     * Built at class load, so ContextUtils must already hold a Context; if the DAO lookup throws,
     * propertyDao stays null and each later call fails with a NullPointerException.
     */
    private static final PropertyRepository instance = new PropertyRepository();
    private RuntimeExceptionDao<Property, String> propertyDao;

    private PropertyRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PropertyRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            propertyDao = db.getPropertyDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoProperty getConnection Error", e);
        }
    }

    /**
     * Failures here reach the caller as unchecked exceptions from RuntimeExceptionDao rather than
     * being logged.
     */
    public void create(Property property) {
        propertyDao.create(property);
    }

    public void update(Property property) {
        propertyDao.update(property);
    }

    public void delete(Property property) {
        propertyDao.delete(property);
    }

    public List<Property> getAll() {
        return propertyDao.queryForAll();
    }

    /**
     * The type argument is matched against the name column, and only the first matching row is
     * returned; null means no match or a failed query build.
     */
    public Property getPropertyByType(String type) {
        Property pro = null;
        QueryBuilder<Property, String> qb = null;
        try {
            qb = propertyDao.queryBuilder();
            qb.where().eq("name", type);
            PreparedQuery<Property> pq = qb.prepare();
            pro = propertyDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoProperty getPropertyByType Error", e);
        }
        return pro;
    }
}
