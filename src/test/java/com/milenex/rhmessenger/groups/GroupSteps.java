package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.group.NewGroupChatManager;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.UserRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.User;

/** Steps the group and broadcast tests share. */
final class GroupSteps {

    private GroupSteps() {
    }

    /** A contact from the address book that the server found registered (what find-friends stores). */
    static void friend(String jid, String name) {
        UserRepository.getInstance().create(new User(Cache.getActiveAccount(), jid, name, "", "", User.UserType.friend));
    }

    /** A group made as the group screen makes it: created, then the members invited; returns its JID. */
    static String group(String name, String members, int count) {
        NewGroupChatManager.getInstance().requestCreateGroupChat(name, null);
        Group group = GroupRepository.getInstance().getGroupByAccountID().get(0);
        NewGroupChatManager.getInstance().requestInviteMember(group.getGroupJID(), members, true);
        assertTrue("members not stored", idleUntil(
                () -> GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID()).size() == count, 15000));
        return group.getGroupJID();
    }
}
