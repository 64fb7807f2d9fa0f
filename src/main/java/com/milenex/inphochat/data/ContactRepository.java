/*
 * Wraps the ORMLite DAO for the Contact table in one shared instance. The constructor fetches the
 * DAO once through DatabaseHelper, and every method then reads or writes through the single
 * contactDao field. The create, update, delete and getAll methods pass straight to the DAO and let
 * errors escape unchecked. The query and bulk methods catch errors, log them, and either return
 * null or do nothing. Per-row bulk changes run through callBatchTasks, while set-based changes use
 * UpdateBuilder or DeleteBuilder with an IN clause over a list of keys.
 */
package com.milenex.inphochat.data;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.model.ContactListInfo;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.j256.ormlite.dao.GenericRawResults;
import com.j256.ormlite.dao.RawRowMapper;
import com.j256.ormlite.dao.RuntimeExceptionDao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.stmt.Where;

import java.sql.SQLException;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;

public class ContactRepository {

    private static final Logger logger = LoggerFactory.getLogger(ContactRepository.class);

    /**
     * Built eagerly when the class loads, so ContextUtils.getContext() must already return a
     * usable context before the first getInstance() call.
     */
    private static final ContactRepository instance = new ContactRepository();

    private static final ScheduledExecutorService worker =
            Executors.newSingleThreadScheduledExecutor();

    /**
     * RuntimeExceptionDao rethrows SQLException as unchecked exceptions, so the pass-through
     * methods below need no try blocks.
     */
    private RuntimeExceptionDao<Contact, String> contactDao;

    private ContactRepository() {
        this.getConnection(ContextUtils.getContext());
    }

    public static ContactRepository getInstance() {
        return instance;
    }

    /**
     * Obtains the shared DatabaseHelper through DatabaseManager and asks it for the Contact DAO;
     * on SQLException it only writes a log entry, and contactDao keeps its null default.
     */
    private void getConnection(Context context) {
        DatabaseManager<DatabaseHelper> helperManager = new DatabaseManager<DatabaseHelper>();
        DatabaseHelper helper = helperManager.getHelper(context);
        try {
            contactDao = helper.getContactDao();
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "RepoContact getConnection Error", e);
        }
    }

    /**
     * Like update, delete and getAll, a database error here escapes as a RuntimeException instead
     * of being logged as in the query methods.
     */
    public void create(Contact newContact) {
        contactDao.create(newContact);
    }

    public void update(Contact updContact) {
        contactDao.update(updContact);
    }

    public void delete(Contact delContact) {
        contactDao.delete(delContact);
    }

    public List<Contact> getAll() {
        return contactDao.queryForAll();
    }

    /*
        Compares the phone number and the id
    */
    public Contact getContact(String phoneNumberFormatted, Integer contactId) {

        // Builds WHERE phone_number_formatted = ? AND contact_id = ?; queryForFirst gives the
        // first matching row or null when none match, and null is also returned after a logged
        // SQLException.
        try {
            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            Where<Contact, String> where = queryContact.where();

            where.and(where.eq("phone_number_formatted", phoneNumberFormatted),
                    where.eq("contact_id", contactId));

            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAccountByAccountID Error", e);
        }
        return null;
    }

    /**
     * Filters on contact_id alone, with no ordering, so if several rows share the id, whichever
     * row the database returns first is given back.
     */
    public Contact getContactbyID(Integer contactId) {

        try {
            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            Where<Contact, String> where = queryContact.where();

            where.eq("contact_id", contactId);

            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAccountByAccountID Error", e);
        }
        return null;
    }

    public Contact getContactbyPhoneNumberFormatted(String phoneNumberFormatted) {

        try {
            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            Where<Contact, String> where = queryContact.where();

            where.eq("phone_number_formatted", phoneNumberFormatted);

            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAccountByAccountID Error", e);
        }
        return null;
    }

    /**
     * Returns the rows with is_register true as a list that is empty when none match; null comes
     * back only after a SQLException.
     */
    public List<Contact> getRegisterContact() {

        try {
            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            Where<Contact, String> where = queryContact.where();

            where.eq("is_register", true);
            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAccountByAccountID Error", e);
        }
        return null;
    }

    public List<Contact> getAllNoCase() {
        try {
            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            // SQLite's NOCASE collation ignores ASCII case, so the names "alice" and "Bob" sort as
            // alice, Bob; the default binary order would put Bob first because 'B' (66) is below
            // 'a' (97).
            queryContact.orderByRaw("name COLLATE NOCASE");

            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.query(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAllNoCase Error", e);
        }
        return null;
    }


    public List<String> getRegisteredPhoneNumber() {
        try {
            // The mapper keeps only the single selected column, and is_register is compared with
            // the literal 1, which is how the stored true value is matched.
            GenericRawResults<String> results =
                    contactDao.queryRaw(String.format("select phone_number_formatted from Contact where is_register = 1"),
                            new RawRowMapper<String>() {

                                public String mapRow(String[] columns, String[] resultColumns) {
                                    return resultColumns[0];
                                }
                            });

            // getResults reads every row into a list; any failure, including the unchecked ones
            // from RuntimeExceptionDao, is caught below and turns into null.
            return results.getResults();

        } catch (Exception e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Error getRegisteredPhoneNumber ", e);
            return null;
        }
    }

    public List<ContactListInfo> getContactComparatorList() {
        try {
            // Selects every contact with no filter, and the mapper depends on the column order
            // contact_id, name, phone_number_formatted, phone_type; a NULL or non-numeric value in
            // the first or last column makes Integer.valueOf throw, and the whole call returns
            // null.
            GenericRawResults<ContactListInfo> results =
                    contactDao.queryRaw(String.format("select contact_id,name,phone_number_formatted,phone_type from Contact "),
                            new RawRowMapper<ContactListInfo>() {

                                public ContactListInfo mapRow(String[] columns, String[] resultColumns) {
                                    return new ContactListInfo(Integer.valueOf(resultColumns[0]),
                                            resultColumns[1],
                                            resultColumns[2],
                                            Integer.valueOf(resultColumns[3]));
                                }
                            });

            return results.getResults();

        } catch (Exception e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Error getContactComparatorList ", e);
            return null;
        }
    }

    /**
     * Sets is_register to true in one UPDATE for every row whose phone_number_formatted is in
     * phoneNumbers; numbers with no row are ignored, and a SQLException is only printed.
     */
    public void updateContactToRegistered(Iterable<String> phoneNumbers) {

        try {
            UpdateBuilder<Contact, String> updateBuilder = contactDao.updateBuilder();
            updateBuilder.updateColumnValue("is_register", true);
            Where<Contact, String> where = updateBuilder.where();
            where.in("phone_number_formatted", phoneNumbers);
            updateBuilder.update();
        } catch (SQLException e) {
            e.printStackTrace();
        }

    }

    public List<ContactListInfo> getUnregisteredContactList() {
        try {

            logger.debug("FindFriend - Get Unregistered Contacts");

            GenericRawResults<ContactListInfo> results =
                    contactDao.queryRaw(String.format("select contact_id,name,phone_number,phone_type from Contact where is_register = 0"),
                            new RawRowMapper<ContactListInfo>() {

                                public ContactListInfo mapRow(String[] columns, String[] resultColumns) {
                                    // Reads the raw phone_number column and strips spaces and
                                    // hyphens, so "555 123-4567" becomes "5551234567"; other
                                    // characters such as parentheses are kept.
                                    return new ContactListInfo(Integer.valueOf(resultColumns[0]),
                                            resultColumns[1],
                                            resultColumns[2].replaceAll(" ", "").replaceAll("-", ""),
                                            Integer.valueOf(resultColumns[3]));
                                }
                            });

            return results.getResults();

        } catch (Exception e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Error getContactComparatorList ", e);
            return null;
        }
    }

    public Contact getContactbyNumberName(String phoneNumberFormatted, String contactName) {
        try {

            // Wrapping the name in a SelectArg makes ORMLite send it as a bound argument instead
            // of writing the text into the SQL.
            SelectArg contact_name = new SelectArg(contactName);

            QueryBuilder<Contact, String> queryContact = contactDao.queryBuilder();
            Where<Contact, String> where = queryContact.where();

            where.and(where.eq("phone_number_formatted", phoneNumberFormatted),
                    where.eq("name", contact_name));

            PreparedQuery<Contact> preparedQuery = queryContact.prepare();

            return contactDao.queryForFirst(preparedQuery);
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact getAccountByAccountID Error", e);
        }
        return null;
    }


    /**
     * Applies one DDLType to every contact: INSERT creates, UPDATE and DELETE act by id, and
     * INSERT_UPDATE creates or updates depending on whether the id already exists.
     */
    public void updateAllContactList(
            final List<Contact> contactList,
            final DatabaseHelper.DDLType ddlType) {

        try {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {

                    for (Contact aContact : contactList) {

                        // An empty list changes nothing, while a null ddlType throws as soon as
                        // the loop reaches the first element.
                        switch (ddlType) {
                            case INSERT:
                                contactDao.create(aContact);
                                break;
                            case UPDATE:
                                contactDao.update(aContact);
                                break;
                            case DELETE:
                                contactDao.delete(aContact);
                                break;
                            case INSERT_UPDATE:
                                contactDao.createOrUpdate(aContact);
                                break;
                        }
                    }
                    return null;
                }
            };
            // call in a batch tasks mode
            contactDao.callBatchTasks(callable);
        } catch (Exception e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "Error processing UserList Update", e);
        }
    }

    /**
     * Uses the same batching as updateAllContactList, but deletes each contact by its id.
     */
    public void deleteListContact(final List<Contact> contactList) {
        try {
            Callable<Void> callable = new Callable<Void>() {
                @Override
                public Void call() throws Exception {
                    for (Contact aContact : contactList) {
                        contactDao.delete(aContact);
                    }
                    return null;
                }
            };
            // call in a batch tasks mode
            contactDao.callBatchTasks(callable);
        } catch (Exception e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact deleteListContact Error", e);
        }
    }

    /**
     * Matches the raw phone_number column rather than phone_number_formatted, so numbers must be
     * passed as they are stored there; all matches go in one DELETE with an IN list.
     */
    public void deleteListContactbyPhoneNumber(List<String> pListPhoneNumber) {

        try {
            DeleteBuilder<Contact, String> deletebuilder = contactDao.deleteBuilder();
            deletebuilder.where().in("phone_number", pListPhoneNumber);
            deletebuilder.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact deleteListContact Error", e);
        }
    }

    /**
     * A single DELETE ... WHERE contact_id IN (...) removes every row carrying any of the given
     * ids, including several rows that share one id.
     */
    public void deleteListContactbyContactID(Iterable<Integer> pListContactIDs) {

        try {
            DeleteBuilder<Contact, String> deletebuilder = contactDao.deleteBuilder();
            deletebuilder.where().in("contact_id", pListContactIDs);
            deletebuilder.delete();
        } catch (SQLException e) {
            LoggerUtils.getInstance()
                    .writeLogError(logger, "RepoContact deleteListContact Error", e);
        }
    }

}
