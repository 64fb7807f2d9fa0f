/*
 * Keeps a process-wide cache of chat contacts in one shared instance: the main contact list, a
 * search list, a user list used for picking people, and an invitation list derived from it for a
 * group. The search list ends up pointing at the same object as the main list after repopulate or
 * the status task. Static helpers order contacts by lowercase name and push entries whose name
 * does not start with an ASCII letter to the end. Listener entry points hand status and
 * registration changes to parallel AsyncTasks. The registration task reads repositories in the
 * background, then updates the cached entry and re-sorts on the main thread.
 */
package com.milenex.rhmessenger.data;

import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.User;
import com.milenex.inphochat.sharingfile.contact.ShareContact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;
import com.milenex.inphochat.utils.AsynctaskUtils;
import com.milenex.inphochat.utils.ContactUtils;
import com.milenex.inphochat.utils.ContextUtils;
import com.milenex.inphochat.utils.LoggerUtils;
import com.milenex.rhmessenger.model.ContactData;
import com.milenex.rhmessenger.model.GroupData;
import com.milenex.rhmessenger.util.IntentUtils;
import com.milenex.sync.contact.model.ContactName;
import com.milenex.sync.contact.model.FindFriendResult;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class RHMContact {
    public static final String TYPE_CHAT = "Chat";
    public static final String TYPE_BLOCK = "Block";
    private static final Logger logger = LoggerFactory.getLogger(RHMContact.class);
    /**
     * Created when the class loads; every getInstance call returns this object, so all lists and
     * flags below are shared app-wide.
     */
    private static RHMContact instance = new RHMContact();
    private boolean isFirst;
    private boolean isChanged;
    private String search = "";
    /**
     * Main contact list; setContactList swaps the reference, so callers that kept the old list
     * stop seeing later changes.
     */
    private ArrayList<ContactData> list = new ArrayList<ContactData>();
    private ArrayList<ContactData> listSearch = new ArrayList<ContactData>();
    private ArrayList<ContactData> listUser = new ArrayList<ContactData>();
    private ArrayList<ContactData> listInvitation = new ArrayList<ContactData>();
    /**
     * Maps a user ID, derived from a JID by addKey, to a display name; isNumberExist only checks
     * whether a key is present.
     */
    private HashMap<String, String> map = new HashMap<String, String>();


    public static RHMContact getInstance() {
        return instance;
    }

    /**
     * Moves every entry whose name passes isDigit to the tail, sorted by lowercase name, and keeps
     * the other entries in their existing order. The argument itself is modified and returned.
     * Example: [Bob, 9Lives, Ann, +6281] becomes [Bob, Ann, +6281, 9Lives], since '+' sorts before
     * '9'.
     */
    public static ArrayList<ContactData> resort(ArrayList<ContactData> list) {
        ArrayList<ContactData> tempList = new ArrayList<ContactData>();
        Iterator<ContactData> it = list.iterator();
        while (it.hasNext()) {
            ContactData temp = it.next();
            if (isDigit(temp.getName())) {
                tempList.add(temp);
                // Iterator removal lets entries be dropped while walking the list without a
                // ConcurrentModificationException.
                it.remove();
            }
        }
        try {
            Collections.sort(tempList, new RHMContactSort());
        } catch (Exception e) {
            // A failed sort is only logged; the moved entries are still appended, so none are
            // lost.
            LoggerUtils.getInstance().writeLogError(logger, "Error in sorting temp contact ", e);
        }
        list.addAll(tempList);
        return list;
    }

    /**
     * Same tail move for plain strings, but the moved part is not sorted. The test uses only the
     * text before the first "?", so "12?x" is judged by "12" and moves, while "Ann?1" stays in
     * place.
     */
    public static ArrayList<String> resortString(ArrayList<String> list) {
        ArrayList<String> tempList = new ArrayList<String>();
        Iterator<String> it = list.iterator();
        while (it.hasNext()) {
            String temp = it.next();
            String check = temp;
            if (check.contains("?")) {
                check = temp.substring(0, temp.indexOf("?"));
            }
            if (isDigit(check)) {
                tempList.add(temp);
                it.remove();
            }
        }
        list.addAll(tempList);
        return list;
    }

    /**
     * Returns true for null, for strings of length 0 or 1, and for longer strings whose first
     * character is not an ASCII letter; "Bob" gives false, while "A", "" and "+62" give true.
     */
    public static boolean isDigit(String value) {
        boolean result = false;
        try {
            if (value != null) {
                if (value.length() > 1) {
                    if (!value.substring(0, 1).matches("[a-zA-Z]")) {
                        result = true;
                    }
                } else {
                    result = true;
                }
            } else {
                result = true;
            }
        } catch (Exception e) {
            // Any exception also counts as true, so odd input ends up in the group moved to the
            // tail.
            result = true;
        }
        return result;
    }

    /**
     * Looks up the shared contact by its numeric ID and returns the type of the first phone whose
     * number appears inside jid; for example, jid "6281234@host" matches number "6281234". With no
     * phones or no match it returns an empty string.
     */
    public static String getContactType(String jid, int contactID) {
        Contact contact = ShareContact.getInstance().getContactData(contactID + "");
        if (contact.getPhone() != null) {
            for (Phone phone : contact.getPhone()) {
                if (jid.contains(phone.getNumber())) {
                    return phone.getType();
                }
            }
        }
        return "";
    }

    public void clearMap() {
        map.clear();
    }

    public void addKey(String jid, String name) {
        // Keys by user ID rather than full JID, so two JIDs of the same user share one entry and a
        // later call replaces the name.
        map.put(XMPPClientConnection.getInstance().getUserIDfromJID(jid), name);
    }

    public boolean isNumberExist(String number) {
        boolean flag = false;
        // Presence is tested through get, so a key stored with a null name reads as absent.
        if (map.get(number) != null) {
            flag = true;
        }
        return flag;
    }

    public ArrayList<ContactData> getContactList() {
        return list;
    }

    public void setContactList(ArrayList<ContactData> list) {
        this.list = list;
    }

    public void addContact(ContactData contactData) {
        list.add(contactData);
    }

    public int getCount() {
        return list.size();
    }

    public ContactData getItem(int position) {
        return list.get(position);
    }

    /**
     * Removes only the first case-insensitive JID match; breaking right after the removal also
     * keeps the index loop from skipping the element that shifts into slot i.
     */
    public void removeItem(String jid) {
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).getJid().equalsIgnoreCase(jid)) {
                list.remove(i);
                break;
            }
        }
    }

    public boolean isContactExist(String jid) {
        boolean result = false;
        for (int i = 0; i < this.getCount(); i++) {
            if (this.getItem(i).getJid().equalsIgnoreCase(jid)) {
                result = true;
                break;
            }
        }
        return result;
    }

    /**
     * Unlike removeItem, this changes every matching entry, setting both the raw status and its
     * emoticon-parsed form.
     */
    public void updateContactStatusByJID(String jid, String status) {
        for (ContactData contactData : list) {
            if (jid.equalsIgnoreCase(contactData.getJid())) {
                contactData.setStatus(status);
                contactData.setStatusParse(EmoticonUtils.populateEmoticon(null, null, status));
            }
        }
    }

    /**
     * Matches when the given string contains a stored JID, so "a@host/phone" finds the entry
     * stored as "a@host"; the first such entry in list order wins, and null comes back when none
     * matches.
     */
    public ContactData getContactFromJID(String jid) {
        ContactData contactData = null;
        for (int i = 0; i < this.getCount(); i++) {
            if (jid.contains(this.getItem(i).getJid())) {
                contactData = this.getItem(i);
                break;
            }
        }
        return contactData;
    }

    public ContactData getContactFromContactID(int id) {
        ContactData contactData = null;
        for (int i = 0; i < this.getCount(); i++) {
            if (id == this.getItem(i).getId()) {
                contactData = this.getItem(i);
                break;
            }
        }
        return contactData;
    }

    /**
     * Case-insensitive name match; returns the first entry in list order, or null when none
     * matches.
     */
    public ContactData getContactFromName(String name) {
        ContactData contactData = null;
        for (int i = 0; i < this.getCount(); i++) {
            if ((this.getItem(i).getName()).equalsIgnoreCase(name)) {
                contactData = this.getItem(i);
                break;
            }
        }
        return contactData;
    }

    public void removeAll() {
        list.clear();
    }

    public void sortContact() {
        Collections.sort(list, new ContactSorter());
    }

    public boolean isChanged() {
        return isChanged;
    }

    public void setChanged(boolean isChanged) {
        this.isChanged = isChanged;
    }

    public String getSearch() {
        return search;
    }

    public void setSearch(String search) {
        this.search = search;
    }

    public ArrayList<ContactData> getListSearch() {
        return listSearch;
    }

    public void setListSearch(ArrayList<ContactData> listSearch) {
        this.listSearch = listSearch;
    }

    /**
     * Sorts the given list in place and returns it; a sorting failure is logged and the same list
     * is returned.
     */
    public ArrayList<ContactData> sort(ArrayList<ContactData> temp) {
        try {
            Collections.sort(temp, new ContactSorter());
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Error in sorting data", e);
        }
        return temp;
    }

    public void updateStatusFromListener(Bundle params) {
        // Both the "from" and "status" keys are required, and nothing is scheduled while the main
        // list is empty.
        if (params.containsKey("from") && params.containsKey("status")) {
            if (getCount() > 0) {
                AsynctaskUtils.executeAsyncTaskParallel(new updateStatusFromListenerTask(), new String[]{params.getString("from"), params.getString("status")});
            }
        }
    }

    public void updateUserFromListener(Integer contactID) {
        // Only positive contact IDs are processed; the work runs in updateUserFromListenerTask.
        if (contactID > 0) {
            AsynctaskUtils.executeAsyncTaskParallel(new updateUserFromListenerTask(), new Integer[]{contactID});
        }
    }

    public void repopulate() {
        try {
            Collections.sort(list, new ContactSorter());
            // listSearch now refers to the same object as list, not a copy, so later edits made
            // through either reference show in both.
            listSearch = list;
        } catch (Exception e) {
            LoggerUtils.getInstance().writeLogError(logger, "Exception", e);

        }
    }

    public ArrayList<ContactData> getAllUserList() {
        return listUser;
    }

    public void setAllUserList(ArrayList<ContactData> list) {
        logger.debug("User - Cache User with size " + list.size());
        this.listUser = list;
    }

    public void addUserList(ContactData contactData) {
        this.listUser.add(contactData);
    }

    public int getCountUserList() {
        return listUser.size();
    }

    public ContactData getUserItem(int position) {
        return listUser.get(position);
    }

    /**
     * First clears each user's check flag, then sets it again if the user's JID matches an entry
     * of listCheck case-insensitively; users missing from listCheck end up unchecked.
     */
    public void populateUserListCheck(ArrayList<ContactData> listCheck) {
        for (int i = 0; i < getCountUserList(); i++) {
            getUserItem(i).setCheck(false);
            for (ContactData aContact : listCheck) {
                if (aContact.getJid().equalsIgnoreCase(getUserItem(i).getJid())) {
                    getUserItem(i).setCheck(true);
                    break;
                }
            }
        }
    }

    /**
     * Returns a new list of the checked users; the entries themselves are the same objects held in
     * listUser.
     */
    public ArrayList<ContactData> getAllSelectedUserList() {
        ArrayList<ContactData> temp = new ArrayList<ContactData>();
        for (ContactData aContactData : listUser) {
            if (aContactData.isCheck()) {
                temp.add(aContactData);
            }
        }
        return temp;
    }

    public int getAllSelectedUserListCount() {
        int count = 0;
        for (ContactData aContactData : listUser) {
            if (aContactData.isCheck()) {
                count++;
            }
        }
        return count;
    }

    public ArrayList<ContactData> getAllInvitationList() {
        return listInvitation;
    }

    public void setAllInvitationList(ArrayList<ContactData> list) {
        this.listInvitation = list;
    }

    public void addInvitationList(ContactData aContactData) {
        listInvitation.add(aContactData);
    }

    public int getCountInvitationList() {
        return listInvitation.size();
    }

    public ContactData getInvitationItem(int position) {
        return listInvitation.get(position);
    }

    /**
     * Rebuilds listInvitation from listUser: users already in the group's member table are
     * skipped. Each other user is added, pre-checked if its JID is among GroupInfo's group
     * contacts.
     */
    public void populateInvitationGroupList(String groupJID) {
        try {
            Group group = GroupRepository.getInstance().getGroupByGroupJID(groupJID);
            List<GroupUser> groupUsers = GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID());
            // Cleared only after both repository lookups, so if the group is not found the
            // previous invitation list stays as it was.
            listInvitation.clear();
            for (int i = 0; i < getCountUserList(); i++) {
                // Every user's check flag is reset here, including members who are then skipped.
                getUserItem(i).setCheck(false);
                boolean isParticipant = false;
                for (GroupUser aGroupUser : groupUsers) {
                    if (aGroupUser.getUser().getUserID().equals(getUserItem(i).getId())) {
                        isParticipant = true;
                        break;
                    }
                }
                if (!isParticipant) {
                    boolean flag = false;
                    if (GroupInfo.getInstance().getCount() > 0) {
                        for (GroupData aGroupData : GroupInfo.getInstance().getGroupContact()) {
                            if (aGroupData.getContact().getJid().equalsIgnoreCase(getUserItem(i).getJid())) {
                                flag = true;
                                break;
                            }
                        }
                    }
                    getUserItem(i).setCheck(flag);
                    listInvitation.add(getUserItem(i));
                }
            }
        } catch (NullPointerException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Null Pointer in querying database", e);
        } catch (SQLException e) {
            LoggerUtils.getInstance().writeLogError(logger, "Failed in querying database", e);
        }
    }

    public ArrayList<ContactData> getAllSelectedInvitationList() {
        ArrayList<ContactData> temp = new ArrayList<ContactData>();
        for (ContactData aContactData : listInvitation) {
            if (aContactData.isCheck()) {
                temp.add(aContactData);
            }
        }
        return temp;
    }

    public int getAllSelectedInvitationListCount() {
        int count = 0;
        for (ContactData aContactData : listInvitation) {
            if (aContactData.isCheck()) {
                count++;
            }
        }
        return count;
    }

    public boolean isFirst() {
        return isFirst;
    }

    public void setFirst(boolean isFirst) {
        this.isFirst = isFirst;
    }

    /**
     * Orders contacts by name lowercased in the default locale using String.compareTo;
     * ContactSorter below compares the same way.
     */
    public static class RHMContactSort implements Comparator<ContactData> {
        public int compare(ContactData o1, ContactData o2) {
            String name1 = o1.getName().toLowerCase(Locale.getDefault());
            String name2 = o2.getName().toLowerCase(Locale.getDefault());
            return name1.compareTo(name2);
        }

    }

    public static class ContactSorter implements Comparator<ContactData> {
        public int compare(ContactData o1, ContactData o2) {
            String name1 = o1.getName().toLowerCase(Locale.getDefault());
            String name2 = o2.getName().toLowerCase(Locale.getDefault());
            return name1.compareTo(name2);
        }

    }

    /**
     * Loads all users of the account in the background and builds one ContactData per user. It
     * sorts them by name, moves names that fail the letter test to the end, and stores the result
     * as the shared user list.
     */
    public static class LoadDataUser extends AsyncTask<String, Integer, Boolean> {
        private ArrayList<ContactData> contact = new ArrayList<ContactData>();
        private List<User> userList;

        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                logger.debug("User : Update Contact: ");
                userList = UserRepository.getInstance().getUsersByAccountID();
                for (User aListUser : userList) {
                    contact.add(new ContactData(aListUser.getName(), aListUser
                            .getUserJID(), "0", true, aListUser
                            .getStatus(), aListUser.getImage(), "",
                            XMPPClientConnection.getInstance().getUserIDfromJID(
                                    aListUser.getUserJID()), aListUser.getUserID().intValue()));
                }
                // An empty result leaves the previously cached user list in place and returns
                // false.
                if (contact.size() > 0) {
                    Collections.sort(contact, new RHMContactSort());
                    contact = RHMContact.resort(contact);
                    RHMContact.getInstance().setAllUserList(contact);
                    flag = true;
                }
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger,
                        "Exception in updating user", e);
                flag = false;
            }
            return flag;
        }
    }

    /**
     * Applies a presence update on a background thread: params[0] is the JID and params[1] the
     * status.
     */
    private class updateStatusFromListenerTask extends
            AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean flag = false;
            try {
                LoggerUtils.getInstance().writeLogInfo(logger,
                        "updateStatusFromListenerTask : update status for "
                                + params[0]);
                // An empty status is stored as "Available"; a null one throws, is logged, and the
                // task returns false.
                if (params[1].length() == 0) {
                    params[1] = "Available";
                }
                if (list != null) {
                    if (getCount() > 0) {
                        updateContactStatusByJID(params[0], params[1]);
                        // Points listSearch back at the main list, as repopulate does.
                        listSearch = list;
                    }
                }
                flag = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Update Status Error", e);
            }
            return flag;
        }
    }

    /**
     * For a registered contact, finds the user by its formatted phone number and builds a
     * FindFriendResult. onPostExecute then refreshes the cached entry, resorts and broadcasts.
     */
    public static class updateUserFromListenerTask extends
            AsyncTask<Integer, Void, Boolean> {
        private FindFriendResult findFriendResult;
        private com.milenex.inphochat.modeldata.Contact registeredContact;
        private User registeredUser;
        private String contactType;

        @Override
        protected Boolean doInBackground(Integer... params) {
            boolean flag = false;
            try {
                LoggerUtils.getInstance().writeLogInfo(logger,
                        "updateUserFromListenerTask : update status for "
                                + params[0]);
                com.milenex.inphochat.modeldata.Contact contact = ContactRepository.getInstance().getContactbyID(params[0]);
                // Unknown or unregistered contacts, and an empty cached list, skip all lookups but
                // still return true, so onPostExecute then does nothing.
                if (contact != null && contact.isRegister()) {
                    if (RHMContact.getInstance().getContactList() != null) {
                        if (RHMContact.getInstance().getCount() > 0) {
                            // The user is found by turning the contact's formatted phone number
                            // into a JID.
                            User user = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getJIDofUserID(contact.getPhoneNumberFormatted()));
                            if (user != null) {
                                // These fields are set only when a user is found; onPostExecute
                                // reads them afterward on the main thread.
                                registeredContact = contact;
                                registeredUser = user;
                                contactType = getContactType(user.getUserJID(), params[0]);
                                findFriendResult = ContactUtils.getContactSyncDetail(ContextUtils.getContext(), Integer.toString(contact.getContactID()));
                                // Without sync details, a FindFriendResult is built from the
                                // device contact's ID, number and display name plus the user's ID
                                // and status; if that contact is missing too, nothing is
                                // broadcast.
                                if (findFriendResult == null) {
                                    ContactName contactName = ContactUtils.getContact(ContextUtils.getContext(), Integer.toString(contact.getContactID()));
                                    if (contactName != null) {
                                        findFriendResult = new FindFriendResult(contactName.getContactID(),
                                                contactName.getPhoneNumber(),
                                                contactName.getDisplayName(),
                                                XMPPClientConnection.getInstance().getUserIDfromJID(user.getUserJID()),
                                                user.getStatus());
                                    }
                                }
                            }
                        }
                    }
                }
                flag = true;
            } catch (Exception e) {
                LoggerUtils.getInstance().writeLogError(logger, "Update Status Error", e);
            }
            return flag;
        }

        @Override
        protected void onPostExecute(Boolean result) {
            // A non-null registeredUser means registeredContact and contactType were set in the
            // same step.
            if (result && registeredUser != null) {
                ContactData contactData = RHMContact.getInstance().getContactFromContactID(registeredContact.getContactID());
                if (contactData == null) {
                    // Returning here also skips the broadcast below, even if findFriendResult was
                    // built.
                    return;
                }
                contactData.updateRegister(registeredContact.isRegister(), registeredUser.getStatus(), registeredUser.getName(), contactType);
                // Re-sorts the main list so a changed name takes its place, and points listSearch
                // at it again.
                RHMContact.getInstance().repopulate();
            }
            if (result && findFriendResult != null) {
                IntentUtils.onContactUpdate(findFriendResult);
            }
        }
    }
}
