package com.milenex.inphochat.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.cache.Cache;
import com.milenex.inphochat.client.XMPPClientConnection;
import com.milenex.inphochat.client.customekstension.ChannelFlagExtension;
import com.milenex.inphochat.encryption.PreferenceManager;
import com.milenex.inphochat.model.Occupant;
import com.milenex.inphochat.modeldata.Account;
import com.milenex.inphochat.modeldata.FlagNotification;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.inphochat.modeldata.GroupUser;
import com.milenex.inphochat.modeldata.TempUpload;
import com.milenex.inphochat.modeldata.User;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

/**
 * The data layer as the jobs use it, on the app's own DatabaseHelper. One test method with its
 * own ids: the repositories are process-wide singletons that keep the first database they open.
 */
@RunWith(RobolectricTestRunner.class)
public class DataRepositoryTest {

    private static String jid(String userID) {
        return XMPPClientConnection.getInstance().getJIDofUserID(userID);
    }

    @Test
    public void repositoriesKeepWhatTheJobsStore() {
        // Sign-in stores the account; the active user names it.
        AccountRepository.getInstance().create(new Account(jid("6289900"), "secret", "android", "Me"));
        PreferenceManager.getInstance().setActiveUser("6289900");
        Cache.setActiveAccount();
        Account account = Cache.getActiveAccount();
        assertNotNull(account);
        assertEquals("Me", account.getNickname());

        // Roster load stores the users in one batch; only friends are listed as friends.
        UserRepository.getInstance().updateAllUserList(Arrays.asList(
                new User(account, jid("6289901"), "Ann", "", "", User.UserType.friend),
                new User(account, jid("6289902"), "Bob", "", "", User.UserType.others)),
                DatabaseHelper.DDLType.INSERT_UPDATE);
        User ann = UserRepository.getInstance().getUserByJID("6289901");
        User bob = UserRepository.getInstance().getUserByJID("6289902");
        assertEquals("Ann", ann.getName());
        assertEquals(account.getAccountID(), ann.getAccount().getAccountID());
        List<User> friends = UserRepository.getInstance().getUsersByAccountID();
        assertEquals(1, friends.size());
        assertEquals(jid("6289901"), friends.get(0).getUserJID());
        List<String> registered = UserRepository.getInstance().getRegisteredUser();
        assertTrue(registered.contains("6289901"));
        assertFalse(registered.contains("6289902"));

        // A group with its members; a role change reaches the stored membership.
        Group group = new Group(account, "datatest@conference.localhost", "Team", null);
        GroupRepository.getInstance().create(group);
        GroupUserRepository.getInstance().insertOrUpdateListGroupUser(Arrays.asList(
                new GroupUser(group, ann, "owner"), new GroupUser(group, bob, "member")));
        assertEquals(2, GroupUserRepository.getInstance().getGroupUserByGroupID(group.getGroupID()).size());
        List<Occupant> occupants = GroupUserRepository.getInstance().getOccupantComparatorList(group.getGroupID());
        assertEquals(2, occupants.size());
        assertTrue(occupants.contains(new Occupant(jid("6289902"), "member")));
        GroupUserRepository.getInstance().updateGroupUserRoleByJID("6289902", "admin");
        assertEquals("admin", GroupUserRepository.getInstance()
                .getGroupUser(bob.getUserID(), group.getGroupID()).getRole());

        // A flag request is kept, counted for its channel and dropped once handled.
        FlagNotification flag = new FlagNotification();
        flag.setFlagId("datatest-flag");
        flag.setChannelId(99007);
        flag.setFrom(jid("6289901"));
        flag.setFlaggedType(ChannelFlagExtension.FlaggedType.message);
        flag.setPacketID("p1");
        FlagNotificationRepository.getInstance().create(flag);
        FlagNotification stored = FlagNotificationRepository.getInstance().getFlagNotificationByFlagId("datatest-flag");
        assertEquals(ChannelFlagExtension.FlaggedType.message, stored.getFlaggedType());
        assertNotNull(stored.getReceivedTime());
        assertEquals(1, FlagNotificationRepository.getInstance().getCountOfNotificationMessage(99007));
        assertEquals(0, FlagNotificationRepository.getInstance().getCountOfNotificationChannel(99007));
        FlagNotificationRepository.getInstance().delete(stored);
        assertNull(FlagNotificationRepository.getInstance().getFlagNotificationByFlagId("datatest-flag"));

        // Reconnection resends the pending chat uploads, not the broadcast one; deleting a group
        // thread finds the group's uploads.
        TempUploadRepository uploads = TempUploadRepository.getInstance();
        uploads.create(new TempUpload("/sdcard/a.jpg", "6289900", "datatest@conference.localhost", new Date(),
                "", "image", "datatest-u1", false, "", "groupchat"));
        uploads.create(new TempUpload("/sdcard/b.jpg", "6289900", "6289901", new Date(),
                "", "image", "datatest-u2", true, "", "singlechat"));
        List<String> pending = new ArrayList<>();
        for (TempUpload upload : uploads.getTempUploadNonBroadcast()) {
            pending.add(upload.getTempUploadID());
        }
        assertTrue(pending.contains("datatest-u1"));
        assertFalse(pending.contains("datatest-u2"));
        assertTrue(uploads.getTempUploadedBroadcast().getBroadcast());
        assertEquals(1, uploads.getUploadFailedbyreceiver("datatest@conference.localhost", true).size());
        assertEquals(0, uploads.getUploadFailedbyreceiver("datatest@conference.localhost", false).size());
        // A file whose name holds a quote is still found by its path (values are bound, not written into the SQL).
        uploads.create(new TempUpload("/sdcard/Budi's.jpg", "6289900", "6289901", new Date(),
                "", "image", "datatest-u3", false, "", "singlechat"));
        assertEquals("datatest-u3", uploads.getTempUploadFromPath("/sdcard/Budi's.jpg", "6289901").getTempUploadID());
    }
}
