/*
 * Builds packets with custom extensions or packet types, writes each with toXML and parses it back
 * with PacketParserUtils through a namespace-aware MXParser, then compares the fields. @Config
 * makes MainApplication the application, so the providers it registers are the ones parsing uses;
 * the ping provider is added by the test before its own check. Values with ampersands and angle
 * brackets check that escaping survives the round trip.
 */
package com.milenex.inphochat.client;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.milenex.inphochat.client.channel.jsonobject.Approval;
import com.milenex.inphochat.client.channel.jsonobject.Reason;
import com.milenex.inphochat.client.customekstension.*;
import com.milenex.inphochat.client.custompresence.KickedPresence;
import com.milenex.inphochat.client.group.GroupIQ;
import com.milenex.inphochat.client.ping.PingIQ;
import com.milenex.inphochat.client.ping.PingIQProvider;
import com.milenex.inphochat.model.Occupant;
import com.milenex.inphochat.modeldata.Channel;

import java.io.StringReader;
import java.util.Date;

import org.jivesoftware.smack.packet.*;
import org.jivesoftware.smack.provider.ProviderManager;
import org.jivesoftware.smack.util.PacketParserUtils;
import com.milenex.inphochat.activity.MainApplication;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.xmlpull.mxp1.MXParser;
import org.xmlpull.v1.XmlPullParser;

/** Extensions written by toXML and read back as Smack's reader does, with MainApplication's providers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = MainApplication.class)
public class XmppExtensionsTest {
    /**
     * Namespace under which the group and read extensions are looked up after parsing.
     */
    private static final String NS = "http://rhmessenger.com/protocol/chat";

    private static XmlPullParser at(String xml) throws Exception {
        XmlPullParser parser = new MXParser();
        parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
        parser.setInput(new StringReader(xml));
        // One next() moves the parser onto the root element's start tag, where the parse methods
        // expect to begin.
        parser.next();
        return parser;
    }

    private static Message parseMessage(Message message) throws Exception {
        return (Message) PacketParserUtils.parseMessage(at(message.toXML()));
    }

    @Test
    public void extensionsSurviveTheWire() throws Exception {
        Message invite = new Message("room@group.localhost");
        // Both the name and the URL contain '&', which must be escaped on writing and restored on
        // reading.
        invite.addExtension(new GroupChatExtension("Team & Co", "", "http://h/i?a=1&b=2"));
        GroupChatExtension group = (GroupChatExtension) parseMessage(invite).getExtension("group", NS);
        assertEquals("Team & Co", group.getGroupName());
        assertEquals("http://h/i?a=1&b=2", group.getUrl());

        GroupIQ info = new GroupIQ();
        info.setType(IQ.Type.RESULT);
        info.addOccupant(new Occupant("a@localhost", "owner"));
        // parseIQ is given a null connection; only the parsed IQ is needed.
        GroupIQ infoRead = (GroupIQ) PacketParserUtils.parseIQ(at(info.toXML()), null);
        assertEquals("owner", infoRead.getOccupantList().get(0).getAffiliation());

        Presence read = new Presence(Presence.Type.read_status);
        ReadPacketExtension readExt = new ReadPacketExtension();
        readExt.setId("m1");
        readExt.setCount(3);
        read.addExtension(readExt);
        ReadPacketExtension readBack = (ReadPacketExtension) PacketParserUtils.parsePresence(at(read.toXML())).getExtension("read", NS);
        assertEquals(Integer.valueOf(3), readBack.getCount());

        PromoExtension promo = new PromoExtension();
        promo.setId(7);
        // The angle brackets in the name must come back unchanged.
        promo.setName("Sale <50%>");
        promo.setType(PromoExtension.Type.coupon);
        Message promoMessage = new Message("u@localhost", Message.Type.channel_promo);
        promoMessage.addExtension(promo);
        // The promo extension is looked up under its own promotion namespace, not NS.
        PromoExtension promoBack = (PromoExtension) parseMessage(promoMessage).getExtension("promo", "http://rhmessenger.com/protocol/promotion");
        assertEquals(Integer.valueOf(7), promoBack.getId());
        assertEquals("Sale <50%>", promoBack.getName());

        ChannelFlagExtension flag = new ChannelFlagExtension();
        flag.setId("f1");
        flag.setChannelId("213");
        Message post = new Message("key@channel.localhost", Message.Type.groupchat);
        post.setPacketID("p1");
        // The message model supplies packet id p1, which is read back through getPacketId together
        // with the flagged type message.
        flag.setMessageModel(post);
        flag.setReason(new Reason(Reason.ReasonCode.HARASSMENT, "rude"));
        flag.setApproval(new Approval(Approval.Status.APPROVED, "o@localhost", Channel.Role.OWNER, new Date()));
        Presence flagPresence = new Presence(Presence.Type.flagNotif);
        flagPresence.addExtension(flag);
        // The flag extension is looked up with an empty namespace.
        ChannelFlagExtension flagBack = (ChannelFlagExtension) PacketParserUtils.parsePresence(at(flagPresence.toXML())).getExtension("flag", "");
        assertEquals("f1", flagBack.getId());
        assertEquals(ChannelFlagExtension.FlaggedType.message, flagBack.getType());
        assertEquals("p1", flagBack.getPacketId());
        assertEquals(Reason.ReasonCode.HARASSMENT, flagBack.getReason().getCode());
        assertEquals(Approval.Status.APPROVED, flagBack.getApproval().getStatus());

        KickedPresence kick = new KickedPresence();
        kick.setKicked("u@localhost");
        // A KickedPresence must parse back as a presence of type kick that still carries the
        // kicked JID.
        Presence kickBack = PacketParserUtils.parsePresence(at(kick.toXML()));
        assertEquals(Presence.Type.kick, kickBack.getType());
        assertEquals("u@localhost", kickBack.getKicked());

        // The ping provider is registered just before use, so parseIQ can return a PingIQ.
        ProviderManager.getInstance().addIQProvider("ping", "urn:xmpp:ping", new PingIQProvider());
        PingIQ ping = new PingIQ();
        ping.setType(IQ.Type.GET);
        assertTrue(PacketParserUtils.parseIQ(at(ping.toXML()), null) instanceof PingIQ);
    }
}
