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

/**
 * Singleton wrapper over the ORMLite DAO for Property rows. It is created at class load using the
 * context from ContextUtils.
 */
public class PropertyRepository {
    private static final Logger logger = LoggerFactory.getLogger(PropertyRepository.class);
    private static final PropertyRepository instance = new PropertyRepository();
    private RuntimeExceptionDao<Property, String> PropertyDao;

    private PropertyRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PropertyRepository getInstance() {
        return instance;
    }

    /**
     * A failed DAO lookup is logged, not thrown.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> manager = new DatabaseManager<>();
        DatabaseHelper db = manager.getHelper(context);
        try {
            PropertyDao = db.getPropertyDao();

        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoProperty getConnection Error", e);
        }
    }

    public void create(Property Property) {
        PropertyDao.create(Property);
    }

    public void update(Property Property) {
        PropertyDao.update(Property);
    }

    public void delete(Property Property) {
        PropertyDao.delete(Property);
    }

    public List<Property> getAll() {
        List<Property> resultList = PropertyDao.queryForAll();
        return resultList;
    }

    /**
     * The type argument is matched against the name column. Returns the first match, or null when
     * none exists or the query fails.
     */
    public Property getPropertyByType(String type) {
        Property pro = null;
        QueryBuilder<Property, String> qb = null;
        try {
            qb = PropertyDao.queryBuilder();
            qb.where().eq("name", type);
            PreparedQuery<Property> pq = qb.prepare();
            pro = PropertyDao.queryForFirst(pq);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoProperty getPropertyByType Error", e);
        }
        return pro;
    }
}
