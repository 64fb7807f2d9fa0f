/*
 * Reads phone numbers from the Android contacts provider, normalizes them to E.164 with
 * libphonenumber, and keeps the local contact and user tables in step with the phone book.
 * SyncContact does the reconciliation: it compares the phone book with ContactRepository, deletes
 * entries that vanished, and inserts or updates present ones. It also renames and retypes matching
 * users in UserRepository and sends unknown numbers to FindFriends. Progress goes to an optional
 * ContactChangeListener as start and end status events. Syncs run either by a direct synchronized
 * call or through a one-thread executor that skips a submission while its task is running.
 */
package com.milenex.inphochat.utils;

import android.database.Cursor;
import android.provider.ContactsContract.CommonDataKinds.Phone;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.google.i18n.phonenumbers.NumberParseException;
import com.google.i18n.phonenumbers.PhoneNumberUtil;
import com.google.i18n.phonenumbers.Phonenumber;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.DatabaseHelper;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.deviceinfo.OSInfo;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.model.ContactListInfo;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.serverservices.FindFriends;

import java.text.MessageFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public class RetrieveContact {
    private static final RetrieveContact instance = new RetrieveContact();
    /**
     * Shared libphonenumber instance that getPhoneNumber uses for parsing and E.164 formatting.
     */
    private final PhoneNumberUtil phoneUtil = PhoneNumberUtil.getInstance();
    private final ThreadPoolExecutor executor = new ThreadPoolExecutor(1, 1, 0L, TimeUnit.MILLISECONDS, new LinkedBlockingQueue<Runnable>());
    /**
     * Single worker thread, so change-triggered syncs run one after another and off the caller's
     * thread.
     */
    private final ExecutorService mExecutor =Executors.newFixedThreadPool(1);
    /**
     * Created lazily and reused for every submission; its isRunning flag decides whether a new
     * submission is skipped.
     */
    private SyncContact syncContactTask;
    /**
     * Default region that libphonenumber uses for numbers written without a leading + country
     * prefix.
     */
    private String countryCode;
    /**
     * Optional listener; every use checks for null, so without a listener no callbacks are made.
     */
    private ContactChangeListener contactChangeListener;
    private static final Logger logger = LoggerFactory.getLogger(RetrieveContact.class);

    private RetrieveContact() {
        countryCode = OSInfo.getInstance().getISO().toUpperCase(Locale.getDefault());
        countryCode = PreferenceManager.getInstance().getCountryISO();
    }

    /**
     * Cuts a list into consecutive pages of targetSize, with the remainder in the last page; for
     * example, 5 items with size 2 give pages of 2, 2 and 1. Pages are subList views of the input,
     * so later changes to the input show through them. targetSize must be positive, and an empty
     * list gives no pages.
     */
    public static <T> List<List<T>> split(List<T> list, int targetSize) {
        List<List<T>> lists = new ArrayList<List<T>>();
        for (int i = 0; i < list.size(); i += targetSize) {
            lists.add(list.subList(i, Math.min(i + targetSize, list.size())));
        }

        return lists;
    }


    public static RetrieveContact getInstance() {
        return instance;
    }

    public void setContactChangeListener(ContactChangeListener contactChangeListener) {
        this.contactChangeListener = contactChangeListener;
    }

    public ContactChangeListener getContactChangeListener() {
        return contactChangeListener;
    }

    /**
     * Upper-cases the value with the default locale before storing it, since it is passed to
     * libphonenumber as a region code; a null argument throws.
     */
    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode.toUpperCase(Locale.getDefault());
    }

    /**
     * Queries contact id, display name, phone type and number for every phone row that has a
     * number, and reads the columns by position in that projection order. Rows are deduplicated by
     * normalized number, keeping the first row seen, so two spellings of the same number give one
     * Contact. Each Contact is marked unregistered and keeps both the normalized and the raw
     * number. A null cursor yields an empty list.
     */
    public List<Contact> getContactPhoneBook() {
        Cursor cursor = null;
        if (Phone.CONTENT_URI != null) {
            cursor = ContextUtils.getContext().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.TYPE, Phone.NUMBER}, MessageFormat.format("{0} Not Null", Phone.NUMBER)
                    , null, null);
        }

        List<Contact> contactList = new ArrayList<Contact>();
        Set<String> duplicate = new HashSet<String>();
        String name;
        String contactNumber;
        String formattedphoneNumber;
        int id, phoneType;
        while (cursor!=null && cursor.moveToNext()) {
            name = cursor.getString(1);
            contactNumber = cursor.getString(3);
            id = cursor.getInt(0);
            phoneType = cursor.getInt(2);
            formattedphoneNumber = getPhoneNumber(contactNumber);
            if (!duplicate.contains(formattedphoneNumber)) {
                duplicate.add(formattedphoneNumber);
                contactList.add(new Contact(id, name, false, formattedphoneNumber, phoneType, contactNumber));
            }

        }

        if (cursor != null) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Same query and deduplication as getContactPhoneBook, but it builds ContactListInfo items
     * that hold only the normalized number, which is the form SyncContact compares.
     */
    public List<ContactListInfo> getContactFromPhoneBook() {
        List<ContactListInfo> contactList = new ArrayList<ContactListInfo>();
        Cursor cursor = null;
        if (Phone.CONTENT_URI != null) {
            cursor = ContextUtils.getContext().getContentResolver().query(Phone.CONTENT_URI,
                    new String[]{Phone.CONTACT_ID, Phone.DISPLAY_NAME, Phone.TYPE, Phone.NUMBER}, MessageFormat.format("{0} Not Null", Phone.NUMBER)
                    , null, null);
        }

        Set<String> duplicate = new HashSet<String>();
        String name;
        String contactNumber;
        String formattedphoneNumber;
        int id, phoneType;
        while (cursor!=null && cursor.moveToNext()) {
            name = cursor.getString(1);
            contactNumber = cursor.getString(3);
            id = cursor.getInt(0);
            phoneType = cursor.getInt(2);
            formattedphoneNumber = getPhoneNumber(contactNumber);
            if (!duplicate.contains(formattedphoneNumber)) {
                duplicate.add(formattedphoneNumber);
                contactList.add(new ContactListInfo(id, name, formattedphoneNumber, phoneType));
            }
        }

        if (cursor != null) {
            cursor.close();
        }
        return contactList;
    }

    /**
     * Always sets the name. The type changes only when the current type is non-null and not
     * blocked_Friend, so a blocked friend gets the new name but stays blocked. Returns the same
     * object, or null for null input.
     */
    public User updateUser(User u, String name, User.UserType type) {
        if (u == null)
            return null;
        u.setName(name);
        if (u.getType() != null && !u.getType().equals(User.UserType.blocked_Friend))
            u.setType(type);

        return u;
    }

    /**
     * Synchronized on the singleton, so a direct call and the executor task never reconcile at the
     * same time. The listener is told processing starts here and is told it ends after the
     * database writes, before the server lookup begins.
     */
    public synchronized void SyncContact() {
        contactChangePublisher(true);

        List<ContactListInfo> contactComparatorsListPhoneBook = getContactFromPhoneBook();
        List<ContactListInfo> contactListInfoFindFriend = new ArrayList<ContactListInfo>();

        List<ContactListInfo> contactListInfoListLocalDB = ContactRepository.getInstance().getContactComparatorList();
        List<String> deleteContactList = new ArrayList<String>();
        List<Contact> registerContactList = new ArrayList<Contact>();
        Map<String, ContactListInfo> numbersDB = new HashMap<String, ContactListInfo>();
        Map<String, ContactListInfo> deletedNumbers = new HashMap<String, ContactListInfo>();

        // Index of local contacts by number. Entries that leave the phone book are removed from
        // it, so a number still present in another phone-book entry counts as not stored and is
        // re-created below.
        for(ContactListInfo contactListInfo : contactListInfoListLocalDB){
            numbersDB.put(contactListInfo.getNumber(), contactListInfo);
        }
        Contact contactTemp;
        // A local contact counts as removed when no phone-book entry equals it. Registered ones
        // are remembered so their users can be re-labelled after the contact table settles.
        for (ContactListInfo contactListInfo : contactListInfoListLocalDB) {
            if (!contactComparatorsListPhoneBook.contains(contactListInfo)) {
                contactTemp = ContactRepository.getInstance().getContactbyNumberName(contactListInfo.getNumber(), contactListInfo.getName());
                if (contactTemp != null) {
                    if (contactTemp.isRegister())
                        registerContactList.add(contactTemp);

                    numbersDB.remove(contactTemp.getPhoneNumberFormatted());
                    // Deletion is keyed on the raw stored number, while the maps use the
                    // normalized one.
                    deleteContactList.add(contactTemp.getPhoneNumber());
                    deletedNumbers.put(contactTemp.getPhoneNumberFormatted(), contactListInfo);
                }
            }
        }

        // Runs before the insert pass, so the lookup by normalized number below no longer finds
        // the deleted rows and builds a new Contact for them.
        ContactRepository.getInstance().deleteListContactbyPhoneNumber(deleteContactList);

        List<Contact> createContactList = new ArrayList<Contact>();
        List<User> updateUsers = new ArrayList<User>();
        String phoneNumberFormatted, preName, currentName;
        User u;
        //compare local contact with phone book
        for (ContactListInfo contactListInfo : contactComparatorsListPhoneBook) {
            // Normalizes again and maps the number to an XMPP JID to find an existing chat user; u
            // is null when no user is stored.
            phoneNumberFormatted = getPhoneNumber(contactListInfo.getNumber());
            //get user from DB
            u = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(phoneNumberFormatted));

            //if this is contact which is not in local DB
            if (!numbersDB.containsKey(phoneNumberFormatted)) {
                //unknown users and non-friends are looked up on the server
                if (u == null || u.getType() == User.UserType.others) {
                    contactListInfoFindFriend.add(contactListInfo);
                }

                // Reuses the stored contact for this number if one exists, otherwise starts a new
                // one with the phone-book contact id. Either way the name, type, raw and
                // normalized number are overwritten, and register records whether a user exists.
                contactTemp = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(phoneNumberFormatted);

                if (contactTemp == null) {
                    contactTemp = new Contact();
                    contactTemp.setContactID(contactListInfo.getId());
                }
                contactTemp.setName(contactListInfo.getName());
                contactTemp.setPhoneType(contactListInfo.getType());
                contactTemp.setRegister((u != null));
                contactTemp.setPhoneNumber(contactListInfo.getNumber());
                contactTemp.setPhoneNumberFormatted(phoneNumberFormatted);
                createContactList.add(contactTemp);

                if (deletedNumbers.containsKey(phoneNumberFormatted)) {
                    deletedNumbers.remove(phoneNumberFormatted);
                }
            }

            //already chating with this user
            if (u != null){
                // The name is read before updateUser so that a rename can be reported to the
                // listener with the phone-book contact id. The check ignores case, so 'ann'
                // becoming 'Ann' fires nothing.
                preName = u.getName();
                User.UserType preType = u.getType();
                u = updateUser(u, contactListInfo.getName(), User.UserType.friend);
                currentName = contactListInfo.getName();

                if (!preName.equalsIgnoreCase(currentName) && contactChangeListener != null){
                    contactChangeListener.onContactUpdate(contactListInfo.getId());
                }
                // Every user matched in the phone book is collected, even when unchanged, and all
                // of them are written in one batch below.
                updateUsers.add(u);
            }
        }

        //real update user data from phone book
        UserRepository.getInstance().updateAllUserList(updateUsers, DatabaseHelper.DDLType.UPDATE);

        // INSERT_UPDATE, because the list mixes stored contacts that were reused with new ones.
        ContactRepository.getInstance().updateAllContactList(createContactList, DatabaseHelper.DDLType.INSERT_UPDATE);

        // Second pass over users whose contact was deleted. Each user and contact is read again
        // after the writes above, so the pass sees this sync's results.
        List<User> removedContactUsers = new ArrayList<User>();
        for(Contact contact : registerContactList){
            u = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(contact.getPhoneNumberFormatted()));
            contactTemp = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(contact.getPhoneNumberFormatted());
            if(u != null) {
                //if contact does not exist
                if (contactTemp == null) {
                    // No contact row is left for this number, so the user's name falls back to its
                    // normalized number and its type becomes others.
                    u = updateUser(u, contact.getPhoneNumberFormatted(), User.UserType.others);
                } else {
                    //if this user is not a friend yet
                    if (u.getType()== User.UserType.others) {
                        // A contact still exists for the number, so an others user is promoted to
                        // friend; in both branches the name follows the contact.
                        u = updateUser(u, contactTemp.getName(), User.UserType.friend);
                    }

                    u.setName(contactTemp.getName());
                }

                removedContactUsers.add(u);
            }
        }
        UserRepository.getInstance().updateAllUserList(removedContactUsers, DatabaseHelper.DDLType.UPDATE);

        contactChangePublisher(false);

        if (contactListInfoFindFriend.size() > 0) {
            // Only the first two characters of the default locale are sent, so en_US gives en.
            // This runs after the listener was told processing ended, so the lookup is not
            // reported as processing.
            FindFriends.getInstance().findFriendRespond(ContextUtils.getContext(), contactListInfoFindFriend, Locale.getDefault().toString().substring(0,2));
        }
    }

    private void contactChangePublisher(boolean isProcessing) {
        if (contactChangeListener != null) {
            contactChangeListener.onContactChangeStatus(isProcessing);
        }
    }

    /**
     * Parses with countryCode as the default region and formats the result as E.164: a plus sign,
     * the country code, then the national digits. On NumberParseException the input is kept as it
     * was. Dashes and spaces are stripped either way, so '12-3 4' ends as '1234'.
     */
    public String getPhoneNumber(String phoneNumber) {
        try {
            Phonenumber.PhoneNumber phoneNumberformat = phoneUtil.parse(phoneNumber, countryCode);
            phoneNumber = phoneUtil.format(phoneNumberformat, PhoneNumberUtil.PhoneNumberFormat.E164);
        } catch (NumberParseException e) {

        }

        phoneNumber = phoneNumber.replaceAll("-", "");
        phoneNumber = phoneNumber.replaceAll(" ", "");
        return phoneNumber;
    }

    /**
     * For code +62 one leading 0 is dropped, so 0812 gives 812. For +60 the 0 is dropped only when
     * the number starts with 01, so 0123 gives 123. Other codes and null numbers pass through
     * unchanged; code must be non-null.
     */
    public String trimNumber(String code, String msIsdn) {
        if (msIsdn != null) {
            if (code.equalsIgnoreCase("+62")) {
                if (msIsdn.startsWith("0"))
                    msIsdn = msIsdn.substring(1, msIsdn.length());
            } else if (code.equalsIgnoreCase("+60")) {
                if (msIsdn.startsWith("01"))
                    msIsdn = msIsdn.substring(1, msIsdn.length());
            }
        }

        return msIsdn;
    }

    /**
     * Rebuilds the contact table from scratch. It stores the processing flag in preferences,
     * clears the table, inserts every phone-book contact as unregistered, then clears the flag.
     */
    public void saveContactToDB() {
        PreferenceManager.getInstance().setisProccesingContact(true);

        DatabaseHelper.getInstance().clearTableContact();

        List<Contact> contactList = getContactPhoneBook();

        if (contactList != null)
            ContactRepository.getInstance().updateAllContactList(contactList, DatabaseHelper.DDLType.INSERT_UPDATE);

        PreferenceManager.getInstance().setisProccesingContact(false);
    }

    /**
     * Marks the given numbers as registered, wrapped in the listener's processing start and end
     * events.
     */
    public void syncContactToServer(ArrayList<String> contact) {
        contactChangePublisher(true);
        ContactRepository.getInstance().updateContactToRegistered(contact);
        contactChangePublisher(false);
    }

    /**
     * The first call pages the phone book itself; later calls page the contacts still unregistered
     * in the repository. Both are cut into pages of size.
     */
    public List<List<ContactListInfo>> getContactUsingPaging(Integer size, Boolean isFirst) {
        List<List<ContactListInfo>> contactListInfo;
        if (isFirst) {
            contactListInfo = split(getContactFromPhoneBook(), size);
        } else {
            contactListInfo = split(ContactRepository.getInstance().getUnregisteredContactList(), size);
        }
        return contactListInfo;
    }

    /**
     * Looks up the phone rows for the contact id, sorted by display name, and returns the first
     * row's name, or an empty string when no row matches.
     */
    public String getName(String id) {
        Cursor cursor = null;
        if (Phone.CONTENT_URI != null) {
            cursor = ContextUtils.getContext().getContentResolver().query(Phone.CONTENT_URI, null,
                    MessageFormat.format("{0} = ?", Phone.CONTACT_ID), new String[]{id},
                    MessageFormat.format("{0} ASC", Phone.DISPLAY_NAME));
        }

        String name;
        if (cursor!=null && cursor.moveToNext()) {
            name = cursor.getString(cursor.getColumnIndex(Phone.DISPLAY_NAME));
            cursor.close();
        } else {
            assert cursor != null;
            cursor.close();
            name = "";
        }

        return name;
    }

    /**
     * Normalizes the number the same way stored contacts were normalized, so the lookup can match;
     * returns an empty string when no contact has the number.
     */
    public String getLocalContactName(String phoneNumber) {
        String name = "";
        phoneNumber = getPhoneNumber(phoneNumber);
        Contact contact = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(phoneNumber);
        if (contact != null) {
            name = contact.getName();
        }
        return name;
    }

    /**
     * Does nothing without an active user. A submission is skipped while the shared task reports
     * it is running, so change events that arrive during a sync do not queue more runs.
     */
    public void SyncContactOnContactChanges()
    {
        if(PreferenceManager.getInstance().getActiveUser()!= null) {
            if (syncContactTask==null){
                syncContactTask= new SyncContact();
            }
                if (!syncContactTask.isRunning)
                    mExecutor.submit(syncContactTask);

        }
    }

    /**
     * Runnable that flags itself as running around one SyncContact call;
     * SyncContactOnContactChanges reads that flag.
     */
    private class SyncContact implements Runnable {
        private  boolean isRunning = false;
        @Override
        public void run() {
            isRunning = true;
            RetrieveContact.getInstance().SyncContact();
            isRunning = false;
        }
    }
}
