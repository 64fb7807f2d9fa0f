/*
 * Makes sure a chat JID has a User record, classifying it as an existing user, a phone contact or
 * an unknown sender. Lookups go first to UserRepository by JID, then to ContactRepository by the
 * user id part of the JID. When a phone contact matches, it is marked registered and saved, and
 * the optional ContactChangeListener hears its contact id before a friend-type User is created;
 * otherwise a User of type others is created. getUserFromDB normalizes to the bare JID and skips
 * the active account, while checkFriendAndAddedToDatabase combines docheckFriend with
 * addTemporaryFriend.
 */
package com.milenex.inphochat.utils;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.ListFriendManager;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.ContactRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.listener.ContactChangeListener;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.modeldata.Contact;
import com.milenex.inphochat.modeldata.User;

public class CheckFriendUtils {
    private static final CheckFriendUtils instance = new CheckFriendUtils();
    private final static Logger logger = LoggerFactory.getLogger(CheckFriendUtils.class);
    private final XMPPClientConnection clientConnection = XMPPClientConnection.getInstance();
    /**
     * Optional; every notification is skipped while this is null.
     */
    private ContactChangeListener contactChangeListener;

    private CheckFriendUtils() {

    }

    public static CheckFriendUtils getInstance() {
        return instance;
    }

    public void setContactChangeListener(ContactChangeListener contactChangeListener) {
        this.contactChangeListener = contactChangeListener;
    }

    public ContactChangeListener getContactChangeListener() {
        return contactChangeListener;
    }

    /**
     * Stores a User of type others under the JID returned by getJIDofUserID; its name is the
     * nickname or, when none is given, the user id taken from the JID.
     */
    public User addTemporaryFriend(String jid, Account account, String nickname) {
        User user = new User(account,
                XMPPClientConnection.getInstance().getJIDofUserID(jid),
                nickname != null ? nickname : XMPPClientConnection.getInstance().getUserIDfromJID(jid),
                "",
                ListFriendManager.getInstance().getStatus(jid),
                User.UserType.others
        );
        UserRepository.getInstance().create(user);

        return user;
    }

    /**
     * Returns true when the JID belongs to a known user or a phone contact, false otherwise. Only
     * the contact-without-user case writes anything, creating the friend User under the JID as
     * given.
     */
    public Boolean docheckFriend(String jid)
    {
        // UserRepository to search nickname between this user map to this account
        User existUser = UserRepository.getInstance().getUserByJID(jid);
        // ContactRepository to search nickname if exist in contact Book ( phone )
        Contact phoneContact = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(clientConnection.
                getUserIDfromJID(jid));

        if(phoneContact != null && existUser == null ) {
            phoneContact.setRegister(true);
            ContactRepository.getInstance().update(phoneContact);
            if(contactChangeListener != null)
               contactChangeListener.onContactUpdate(phoneContact.getContactID());
            UserRepository.getInstance().create(new User(Cache.getActiveAccount(),jid,phoneContact.getName(),"",
                    "", User.UserType.friend));
            return true;
        } else if(phoneContact != null || existUser != null) {
            return true;
        }
        // Not my friend
        return false;
    }

    /**
     * Always returns a stored User: an existing one, a new friend built from a matching phone
     * contact, or a new temporary user of type others.
     */
    public User doCheckFriend(String jid, String nickname)
    {
        // UserRepository to search nickname between this user map to this account
        User existUser = UserRepository.getInstance().getUserByJID(jid);
        if(existUser == null )
        {
            // ContactRepository to search nickname if exist in contact Book ( phone )
            Contact phoneContact = ContactRepository.getInstance().getContactbyPhoneNumberFormatted(clientConnection.
                    getUserIDfromJID(jid));
            if(phoneContact != null) {
                phoneContact.setRegister(true);
                ContactRepository.getInstance().update(phoneContact);
                if(contactChangeListener != null)
                contactChangeListener.onContactUpdate(phoneContact.getContactID());
                existUser = new User(Cache.getActiveAccount(),jid,phoneContact.getName(),"","", User.UserType.friend);
            } else {
                // Not my friend, create a temporary user
                existUser = new User(Cache.getActiveAccount(),
                                    XMPPClientConnection.getInstance().getJIDofUserID(jid),
                                    nickname != null ? nickname : XMPPClientConnection.getInstance().getUserIDfromJID(jid),
                                    "",
                                     ListFriendManager.getInstance().getStatus(jid),
                                     User.UserType.others);
            }

            UserRepository.getInstance().create(existUser);
            return existUser;
        } else if(existUser.getName().equals(XMPPClientConnection.getInstance().getUserIDfromJID(jid)) && nickname != null) {
            existUser.setName(nickname);
            UserRepository.getInstance().update(existUser);
        }
        return existUser;
    }
    /**
     * Two-step variant: an unknown JID gets a temporary user, and a known one gets the same
     * placeholder rename as doCheckFriend.
     */
    public void checkFriendAndAddedToDatabase(String jid, String nickname)
    {
        if(!getInstance().docheckFriend(jid)) {

            getInstance().addTemporaryFriend(jid,Cache.getActiveAccount(),nickname);

        } else {

            User user = UserRepository.getInstance().getUserByJID(jid);
            if(user.getName().equals(XMPPClientConnection.getInstance().getUserIDfromJID(jid)) && nickname != null) {
                user.setName(nickname);
                UserRepository.getInstance().update(user);
            }

        }
    }
    /**
     * A null JID and the active account's own bare JID both give null; the comparison ignores
     * case.
     */
    public User getUserFromDB(String jid, String nickname) {
        if(jid == null) {
            return null;
        }

        String bareJID = XMPPClientConnection.getInstance().getJIDofUserID(jid);

        if(!bareJID.equalsIgnoreCase(Cache.getActiveAccount().getJid())) {
            return CheckFriendUtils.getInstance().doCheckFriend(bareJID,nickname);
        }

        return null;

    }
}
