/*
 * Copies each part of a Contact into an ezvcard VCard and writes it out as text. Android type
 * codes held as strings are mapped to vCard type parameters and IM schemes by small lookups. Event
 * dates kept as text are parsed back into Date objects, and an unreadable date drops its event.
 * Fields with no value are mostly skipped, except N, which is written even when empty.
 */
package com.milenex.inphochat.sharingfile.contact;

import android.content.Context;

import com.google.code.microlog4android.Logger;
import com.google.code.microlog4android.LoggerFactory;
import com.milenex.inphochat.sharingfile.contact.modeldata.Contact;
import com.milenex.inphochat.sharingfile.contact.modeldata.Event;
import com.milenex.inphochat.sharingfile.contact.modeldata.IM;
import com.milenex.inphochat.sharingfile.contact.modeldata.Phone;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import ezvcard.Ezvcard;
import ezvcard.VCard;
import ezvcard.VCardVersion;
import ezvcard.parameter.AddressType;
import ezvcard.parameter.EmailType;
import ezvcard.parameter.ImageType;
import ezvcard.parameter.TelephoneType;
import ezvcard.property.Address;
import ezvcard.property.Anniversary;
import ezvcard.property.Birthday;
import ezvcard.property.Email;
import ezvcard.property.Impp;
import ezvcard.property.Photo;
import ezvcard.property.StructuredName;
import ezvcard.property.Telephone;

/**
 * Singleton that writes a Contact as vCard 3.0 text, the inverse of VcardParser: the type codes
 * VcardParser turns into Android contact codes are turned back into vCard types here.
 */
public class VcardBuilder {
    /**
     * Created at class load; it holds no state, so one object serves every call.
     */
    private static final VcardBuilder instance = new VcardBuilder();
    private static final Logger logger = LoggerFactory.getLogger(VcardBuilder.class);

    private VcardBuilder() {
    }

    public static VcardBuilder getInstance() {
        return instance;
    }

    /**
     * The context is the caller's screen or the application; the card is built from the contact
     * alone.
     */
    public String createVcard(Contact contact, Context context) {
        VCard vcard = new VCard();
        // Without a display name the card has no FN line.
        if (contact.getDisplayName() != null) {
            vcard.setFormattedName(contact.getDisplayName());
        }

        // N is always written because VcardParser reads it without a null check.
        StructuredName structuredName = new StructuredName();
        // With no structured name, an N with no parts is written.
        if (contact.getStructureName() != null) {
            structuredName.setGiven(contact.getStructureName().getGivenName());
            structuredName.setFamily(contact.getStructureName().getFamilyName());
            // Prefix and suffix are added only when non-empty, so no blank components appear.
            if (!isEmpty(contact.getStructureName().getPrefix())) {
                structuredName.addPrefix(contact.getStructureName().getPrefix());
            }
            if (!isEmpty(contact.getStructureName().getSuffix())) {
                structuredName.addSuffix(contact.getStructureName().getSuffix());
            }
        }
        vcard.setStructuredName(structuredName);

        for (Phone phone : contact.getPhone()) {
            // Each number gets exactly one type from getTelephoneTypes, e.g. "2" (mobile) becomes
            // CELL.
            vcard.addTelephoneNumber(phone.getNumber(), getTelephoneTypes(phone.getType()));
        }
        for (com.milenex.inphochat.sharingfile.contact.modeldata.Email item : contact.getEmail()) {
            Email email = new Email(item.getAddress());
            // "1" becomes HOME and "2" WORK; any other code, null included, leaves the e-mail
            // untyped.
            if ("1".equals(item.getType())) {
                email.addType(EmailType.HOME);
            } else if ("2".equals(item.getType())) {
                email.addType(EmailType.WORK);
            }
            vcard.addEmail(email);
        }
        if (contact.getOrganization() != null) {
            // An empty company or title is not written; each is checked on its own.
            if (!isEmpty(contact.getOrganization().getOrganization())) {
                vcard.setOrganization(contact.getOrganization().getOrganization());
            }
            if (!isEmpty(contact.getOrganization().getTitle())) {
                vcard.addTitle(contact.getOrganization().getTitle());
            }
        }
        for (com.milenex.inphochat.sharingfile.contact.modeldata.Address item : contact.getAddresses()) {
            Address address = new Address();
            address.setPoBox(item.getPoBox());
            address.setStreetAddress(item.getStreet());
            address.setLocality(item.getCity());
            address.setRegion(item.getRegion());
            address.setPostalCode(item.getPostalCode());
            address.setCountry(item.getCountry());
            // "2" becomes WORK and "3" PREF; every other code, null and "1" included, becomes
            // HOME.
            if ("2".equals(item.getType())) {
                address.addType(AddressType.WORK);
            } else if ("3".equals(item.getType())) {
                address.addType(AddressType.PREF);
            } else {
                address.addType(AddressType.HOME);
            }
            vcard.addAddress(address);
        }
        for (String url : contact.getUrl()) {
            vcard.addUrl(url);
        }
        for (IM im : contact.getImAddresses()) {
            // The IMPP value is the scheme plus the handle, so type "3" with handle "name" gives
            // skype:name.
            vcard.addImpp(new Impp(getIMProtocol(im.getType()), im.getName()));
        }
        for (Event event : contact.getEvents()) {
            Date date = parseDate(event.getDate());
            // An event whose date neither pattern reads is left out of the card.
            if (date == null) {
                continue;
            }
            // "1" is an anniversary, which vCard 3.0 cannot hold; other types go out as birthday.
            if ("1".equals(event.getType())) {
                vcard.addProperty(new Anniversary(date));
            } else {
                vcard.addProperty(new Birthday(date));
            }
        }
        for (String note : contact.getNotes()) {
            vcard.addNote(note);
        }
        // A picture from a received vCard wins over the address-book one, as on screen.
        byte[] photo = contact.getPhotoview() != null ? contact.getPhotoview() : contact.getPhoto();
        // The bytes are labelled JPEG whatever format they are in.
        if (photo != null) {
            vcard.addPhoto(new Photo(photo, ImageType.JPEG));
        }

        // Written as vCard 3.0 without a PRODID line; go() returns the whole card as one string.
        return Ezvcard.write(vcard).version(VCardVersion.V3_0).prodId(false).go();
    }

    /**
     * Android phone type code to vCard types; VcardParser maps these back to the same code.
     */
    private TelephoneType[] getTelephoneTypes(String type) {
        // Null falls back to CELL like any unlisted code, so "2" (mobile), "7" and "xyz" all
        // become CELL.
        if (type == null) {
            return new TelephoneType[]{TelephoneType.CELL};
        }
        switch (type) {
            case "1":
                return new TelephoneType[]{TelephoneType.HOME};
            case "3":
                return new TelephoneType[]{TelephoneType.WORK};
            case "4":
                return new TelephoneType[]{TelephoneType.FAX};
            case "6":
                return new TelephoneType[]{TelephoneType.PAGER};
            case "9":
                return new TelephoneType[]{TelephoneType.CAR};
            case "11":
                return new TelephoneType[]{TelephoneType.ISDN};
            default:
                return new TelephoneType[]{TelephoneType.CELL};
        }
    }

    /**
     * Android IM protocol code to the URI scheme VcardParser.getIMType reads.
     */
    private String getIMProtocol(String type) {
        // Codes not listed here, "7" included, become xmpp.
        if ("0".equals(type)) return "aim";
        if ("1".equals(type)) return "msn";
        if ("2".equals(type)) return "yahoo";
        if ("3".equals(type)) return "skype";
        if ("6".equals(type)) return "icq";
        return "xmpp";
    }

    /**
     * Address-book dates are "yyyy-MM-dd"; dates that came from a vCard hold Date.toString text.
     */
    private Date parseDate(String date) {
        if (date == null) {
            return null;
        }
        // Patterns are tried in order and the first that parses wins: "1990-05-17" matches the
        // first, "Thu May 17 00:00:00 GMT 1990" the second. Locale.US makes day and month names
        // parse in English.
        String[] patterns = {"yyyy-MM-dd", "EEE MMM dd HH:mm:ss zzz yyyy"};
        for (String pattern : patterns) {
            try {
                return new SimpleDateFormat(pattern, Locale.US).parse(date);
            } catch (ParseException e) {
                // try the next pattern
            }
        }
        // Logged at info; the caller then drops the event.
        logger.info("Unreadable event date " + date);
        return null;
    }

    private static boolean isEmpty(String text) {
        // Null and "" count as empty; whitespace does not.
        return text == null || text.length() == 0;
    }
}
