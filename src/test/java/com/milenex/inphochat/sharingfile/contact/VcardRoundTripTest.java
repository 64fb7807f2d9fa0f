/*
 * Writes a contact as vCard text with VcardBuilder and reads it back with VcardParser, as a
 * receiver does. The second test parses a hand-written vCard 3.0 with only FN and TEL lines.
 */
package com.milenex.inphochat.sharingfile.contact;

import static org.junit.Assert.assertEquals;

import com.milenex.inphochat.sharingfile.contact.modeldata.*;

import org.junit.Test;

/**
 * A shared contact written as vCard text and read back as a receiver does.
 */
public class VcardRoundTripTest {

    @Test
    public void contactSurvivesVcardText() {
        Contact contact = new Contact();
        contact.setDisplayName("Ann Lee");
        contact.setStructureName(new StructureName("Ann", "Lee", "Dr", ""));
        contact.addPhone(new Phone("+6281", "3"));
        contact.addPhone(new Phone("+6282", "2"));
        contact.addEmail(new Email("a@b.c", "1"));
        contact.setOrganization(new Organization("Acme", ""));
        contact.addImAddresses(new IM("ann", "3"));

        // The builder's second argument is null here; only the contact's fields are written.
        Contact read = VcardParser.getInstance().createContact(VcardBuilder.getInstance().createVcard(contact, null));

        assertEquals("Ann Lee", read.getDisplayName());
        assertEquals(contact.getStructureName(), read.getStructureName());
        // Phones come back in the order they were added, each keeping its type code.
        assertEquals("3", read.getPhone().get(0).getType());
        assertEquals("2", read.getPhone().get(1).getType());
        assertEquals("a@b.c", read.getEmail().get(0).getAddress());
        assertEquals("Acme", read.getOrganization().getOrganization());
        assertEquals("3", read.getImAddresses().get(0).getType());
    }

    @Test
    public void cardWithoutStructuredNameIsRead() {
        // The card uses CRLF line ends and has no N line, so only the display name and the phone
        // can be read.
        Contact read = VcardParser.getInstance().createContact(
                "BEGIN:VCARD\r\nVERSION:3.0\r\nFN:Ann Lee\r\nTEL;TYPE=CELL:+6281\r\nEND:VCARD\r\n");

        assertEquals("Ann Lee", read.getDisplayName());
        assertEquals("+6281", read.getPhone().get(0).getNumber());
    }
}
