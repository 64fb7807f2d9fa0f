/*
 * Plays the invited side: Ann's raw XMPP connection acts as the group's owner, and the app user is
 * the invitee. The steps must run in order. Ann creates the room and waits for the server's ack,
 * then sends an invitation with a subject, then a group message, and finally a kick aimed at the
 * app user. After each step the test waits for the app's group and message repositories to change
 * accordingly.
 */
package com.milenex.rhmessenger.groups;

import static com.milenex.testsupport.AppTestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.client.custompresence.KickedPresence;
import com.milenex.inphochat.data.GroupRepository;
import com.milenex.inphochat.data.GroupUserRepository;
import com.milenex.inphochat.data.MessageRepository;
import com.milenex.inphochat.modeldata.Group;
import com.milenex.testsupport.AppTestSupport;

import org.jivesoftware.smack.PacketCollector;
import org.jivesoftware.smack.XMPPConnection;
import org.jivesoftware.smack.filter.PacketTypeFilter;
import org.jivesoftware.smack.packet.GroupChatExtension;
import org.jivesoftware.smack.packet.Message;
import org.jivesoftware.smack.packet.Presence;
import org.jivesoftware.smackx.packet.MUCUser;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The invited member's side: another user's group invites the app user, who stores it, gets its messages and, kicked, drops it. */
@RunWith(RobolectricTestRunner.class)
public class GroupInvitedTest {
    /**
     * `ROOM` is a fixed room JID. `ANN` is a bare number, used as Ann's nickname in `ROOM/ANN`.
     */
    private static final String ROOM = "picnicroom@group.localhost", ANN = "+6281900002";

    @Test
    public void invitedMemberGetsTheGroupAndItsMessages() throws Exception {
        AppTestSupport.loginAs(AppTestSupport.registerAndVerify("62", "81900001"));
        XMPPConnection ann = AppTestSupport.otherUser(ANN);
        PacketCollector annInbox = ann.createPacketCollector(new PacketTypeFilter(Message.class));
        // A `create_group` presence sent to `ROOM/ANN` opens the room under Ann.
        Presence create = new Presence(Presence.Type.create_group);
        create.setTo(ROOM + "/" + ANN);
        ann.sendPacket(create);
        // Waits for the ack so the room exists before the invitation is sent.
        assertNotNull(AppTestSupport.nextMessage(annInbox, m -> m.getType() == Message.Type.ack));
        Message invite = new Message(ROOM);
        MUCUser user = new MUCUser();
        MUCUser.Invite to = new MUCUser.Invite();
        // The invite target uses the same `;`-terminated JID list form as elsewhere.
        to.setTo("+6281900001@localhost;");
        user.setInvite(to);
        invite.addExtension(user);
        // `"Picnic"` is the group name checked once the invitation is stored.
        invite.addExtension(new GroupChatExtension("Picnic", null, null));
        ann.sendPacket(invite);

        // The group must be stored and also have exactly one group-user row.
        assertTrue("group not stored", idleUntil(() -> GroupRepository.getInstance().getGroupByGroupJID(ROOM) != null
                && GroupUserRepository.getInstance().getGroupUserByGroupID(GroupRepository.getInstance().getGroupByGroupJID(ROOM).getGroupID()).size() == 1, 15000));
        Group group = GroupRepository.getInstance().getGroupByGroupJID(ROOM);
        assertEquals("Picnic", group.getGroupName());
        Message hello = new Message(ROOM, Message.Type.groupchat);
        hello.setPacketID("ann-9");
        hello.setBody("welcome");
        ann.sendPacket(hello);
        // Ann's message must be stored under the group's local ID with her packet ID.
        assertTrue("message not stored", idleUntil(() -> MessageRepository.getInstance().getMessageByPacketIDGroupID("ann-9", group.getGroupID()) != null, 15000));

        // Kicking the app user's JID must make the app drop the group.
        KickedPresence kick = new KickedPresence();
        kick.setTo(ROOM + "/" + ANN);
        kick.setKicked("+6281900001@localhost");
        ann.sendPacket(kick);
        assertTrue("kicked group kept", idleUntil(() -> GroupRepository.getInstance().getGroupByGroupJID(ROOM) == null, 15000));
    }
}
