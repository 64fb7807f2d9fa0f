/*
 * Keeps one shared instance holding the ORMLite DAO for ContactSynced rows; the DAO is fetched
 * once through DatabaseHelper when the class loads, and every read and write goes through it. The
 * single-row methods pass straight to the DAO and let errors escape unchecked. Lookups and deletes
 * by number catch SQLException, and list changes run as one batch keyed by a DDLType.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.modeldata.ContactSynced;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.j256.ormlite.table.TableUtils;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;

public class ContactSyncedRepository {

    private static final Logger logger = LoggerFactory.getLogger(ContactSyncedRepository.class);

    /**
     * Created during class loading, so ContextUtils.getContext() must already be usable; if
     * getContactSyncedDao throws SQLException, contactSyncedDao stays null.
     */
    private static final ContactSyncedRepository instance = new ContactSyncedRepository();

    /**
     * RuntimeExceptionDao turns SQLException into unchecked exceptions, so the pass-through
     * methods below declare none.
     */
    private RuntimeExceptionDao<ContactSynced, String> contactSyncedDao;

    private ContactSyncedRepository() {
        this.getConnection(ContextUtils.getContext());
    }

    public static ContactSyncedRepository getInstance() {
        return instance;
    }

    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            contactSyncedDao = helper.getContactSyncedDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoAccount getConnection Error", e);
        }
    }

    /**
     * Inserts the row when no row has this object's id, and updates the existing row otherwise.
     */
    public void createOrUpdate(ContactSynced contactSynced) {
        contactSyncedDao.createOrUpdate(contactSynced);
    }

    public void create(ContactSynced mContSynced) {
        contactSyncedDao.create(mContSynced);
    }

    public void update(ContactSynced mContSynced) {
        contactSyncedDao.update(mContSynced);
    }

    public void delete(ContactSynced mContSynced) {
        contactSyncedDao.delete(mContSynced);
    }

    public List<ContactSynced> getAll() {
        return contactSyncedDao.queryForAll();
    }

    public void deleteAll() {
        try {
            // Deletes every row and keeps the table, so later queries and inserts still work.
            TableUtils.clearTable(contactSyncedDao.getConnectionSource(), ContactSynced.class);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Repo Contact Synced deleteAll Error", e);

        }
    }

    /**
     * Filters on the column named contactSyncedNumber and returns the first match, or null when
     * nothing matches or a SQLException was logged.
     */
    public ContactSynced getContactSyncedNumber(String contactSyncedNumber) {
        try {

            QueryBuilder<ContactSynced, String> queryContactSynced =
                    contactSyncedDao.queryBuilder();
            queryContactSynced.where().eq("contactSyncedNumber", contactSyncedNumber);
            PreparedQuery<ContactSynced> preparedQuery = queryContactSynced.prepare();
            return contactSyncedDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Repo Contact Synced getContactSyncedNumber Error", e);
        }
        return null;
    }

    /**
     * The method updates a list of unread messages based on the same ddl rules.
     *
     * @param contactSyncedList the list
     * @param ddl                the ddl operation type
     */
    public void updateUnreadMessages(final List<ContactSynced> contactSyncedList,
            final DatabaseHelper.DDLType ddl) {
        try {
            // Mirrors ContactRepository.updateAllContactList: each item gets the same DDLType
            // operation inside one callBatchTasks call with auto-commit off, and a failing row
            // ends the loop and is reported through logger.error instead of LoggerUtils.
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (ContactSynced contactSynced : contactSyncedList) {

                        switch (ddl) {
                            case INSERT:
                                contactSyncedDao.create(contactSynced);
                                break;
                            case UPDATE:
                                contactSyncedDao.update(contactSynced);
                                break;
                            case DELETE:
                                contactSyncedDao.delete(contactSynced);
                                break;
                            case INSERT_UPDATE:
                                contactSyncedDao.createOrUpdate(contactSynced);
                                break;
                        }
                    }
                    return null;
                }
            };
            // call in a batch tasks mode
            contactSyncedDao.callBatchTasks(callable);
        } catch (Exception e) {
            logger.error("Exception in applying batch ddl in contact synced", e);
        }
    }

    /**
     * Removes every row whose contactSyncedNumber equals the argument in one DELETE, not only the
     * first; if nothing matches, nothing is deleted, and a SQLException is only printed to
     * standard error.
     */
    public void deleteContactSyncedByNumber(String contactSyncedNumber) {

        try {
            DeleteBuilder<ContactSynced, String> deletebuilder = contactSyncedDao.deleteBuilder();
            Where<ContactSynced, String> where = deletebuilder.where();
            where.eq("contactSyncedNumber", contactSyncedNumber);
            deletebuilder.delete();
        } catch (SQLException e) {
            e.printStackTrace();
        }
    }
}
