/*
 * Answers two questions about contacts from the local user store. The first is whether a JID,
 * stripped of its resource, belongs to a blocked friend. The second is which system user a message
 * from the bare server domain should be credited to, and it also creates or renames that admin
 * user so the stored record matches the string resources.
 */
package com.milenex.inphochat.utils;

import com.milenex.inphochat.R;
import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.data.Config;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.User;

public class UserCheckerUtils {

    public static boolean isBlockUser(String userJID) {
        boolean  isBlockUser = false;

        User usercheck = UserRepository.getInstance().getUserByJID(XMPPClientConnection.getInstance().getUserJIDWithoutResource(userJID));
        // A user not found in the store counts as not blocked.
        if (usercheck != null && usercheck.getType().equals(User.UserType.blocked_Friend)){
            isBlockUser = true;
        }
        return isBlockUser;
    }

    public static User checkIncomingMessageSystemUser(String jid) {
        User receivedUser = null;
        if (jid != null) {
            // Only a sender equal to the default domain, ignoring case, is treated as the system;
            // any other JID, or null, returns null.
            if (jid.equalsIgnoreCase(Config.DEFAULT_DOMAIN)){

                String adminJID = XMPPClientConnection.getInstance().getJIDofUserID(ContextUtils.getString(R.string.admin_jid));
                String adminName = ContextUtils.getString(R.string.admin_name);

                receivedUser = UserRepository.getInstance().getUserByJID(adminJID);

                if (receivedUser == null) {
                    // insert User System to database
                    receivedUser = new User(Cache.getActiveAccount(), adminJID, adminName, "", "", User.UserType.system);
                    UserRepository.getInstance().create(receivedUser);
                } else if (receivedUser.getName() == null ||
                        !receivedUser.getName().equalsIgnoreCase(adminName)) {
                    receivedUser.setName(adminName);
                    UserRepository.getInstance().update(receivedUser);
                }
            }
        }
        return receivedUser;
    }
}
