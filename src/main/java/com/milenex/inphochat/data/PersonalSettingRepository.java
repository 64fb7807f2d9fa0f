/*
 * Keeps one repository object whose ORMLite DAO for PersonalSetting rows is fetched from the
 * database helper when the class is first initialized. The repository offers create, update,
 * delete, list-all and a lookup by the jid column on that shared field.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.PersonalSetting;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;

import java.sql.SQLException;
import java.util.List;

public class PersonalSettingRepository {
    //Database
    private RuntimeExceptionDao<PersonalSetting, String> personalSettingDao;
    private static final Logger logger = LoggerFactory.getLogger(PersonalSettingRepository.class);

    /**
     * Declared after logger so the logger is already set if getConnection logs an error while the
     * constructor runs.
     */
    private static final PersonalSettingRepository instance = new PersonalSettingRepository();


    private PersonalSettingRepository() {
        getConnection(ContextUtils.getContext());
    }

    public static PersonalSettingRepository getInstance() {
        return instance;
    }

    /**
     * If the helper throws SQLException, the error is logged and personalSettingDao stays null,
     * and each method below dereferences it.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> databaseManager = new DatabaseManager<>();
        DatabaseHelper mHelper = databaseManager.getHelper(context);
        try {
            personalSettingDao = mHelper.getPersonalSettingDao();
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepopersonalSetting getConnection Error", ex);
        }
    }

    /**
     * RuntimeExceptionDao rethrows SQL failures as unchecked exceptions, so create, update and
     * delete throw to the caller.
     */
    public void create(PersonalSetting personalSetting) {
        personalSettingDao.create(personalSetting);
    }

    public void update(PersonalSetting personalSetting) {
        personalSettingDao.update(personalSetting);
    }

    public void delete(PersonalSetting personalSetting) {
        personalSettingDao.delete(personalSetting);
    }

    public List<PersonalSetting> getAll() {
        return personalSettingDao.queryForAll();
    }

    /**
     * Returns the first row whose jid column equals jid. It returns null when none matches or on
     * SQLException.
     */
    public PersonalSetting getPersonalSettingByjid(String jid) {
        PersonalSetting personalSetting = null;
        try {
            QueryBuilder<PersonalSetting, String> personalSettingQB = personalSettingDao.queryBuilder();
            personalSettingQB
                    .where()
                    .eq("jid", jid);
            PreparedQuery<PersonalSetting> preparedQuery = personalSettingQB.prepare();
            personalSetting = personalSettingDao.queryForFirst(preparedQuery);
        } catch (SQLException ex) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoAccount getAccountByAccountID Error", ex);
            return personalSetting;
        }
        return personalSetting;
    }
}
