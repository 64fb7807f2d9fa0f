/*
 * Holds a contact's display and phone data, plus a parsed form of its status text built by
 * EmoticonUtils; the constructor and updateRegister set the raw and parsed status together. equals
 * and hashCode use only jid, so two rows with different names but one jid are equal, and all rows
 * with a null jid equal each other. Because the hash depends on a mutable field, calling setJid on
 * an object held in a HashSet or HashMap leaves it filed under its old hash.
 */
package com.milenex.rhmessenger.model;

import com.milenex.inphochat.emoticon.EmoticonUtils;
import com.milenex.inphochat.model.NormalMessage;

import java.util.Locale;

/**
 * One contact row: an app user (registered) or a phone contact. Two entries with the same jid
 * are equal, so a Set of them holds each jid once.
 */
public class ContactData implements ListIndex {
    private String name;
    private String jid;
    private String type;
    private boolean registered;
    private String status;
    private NormalMessage statusParse;
    private String image;
    private String numberType;
    private String number;
    private int id;
    private String company;
    private String email;
    private boolean check;

    public ContactData() {
    }

    public ContactData(String name, String jid, String type, boolean registered, String status, String image,
                       String numberType, String number, int id) {
        this.name = name;
        this.jid = jid;
        this.type = type;
        this.registered = registered;
        this.image = image;
        this.numberType = numberType;
        this.number = number;
        this.id = id;
        // The parsed status is derived from the raw text here, so both start in step; the
        // one-argument setStatus later changes only the raw text.
        setStatus(status, EmoticonUtils.populateEmoticon(null, null, status));
    }

    /**
     * The section label: the first letter of the name, upper-cased.
     */
    @Override
    public String getIndex() {
        // A null or empty name files the row under the empty label instead of failing on
        // substring.
        if (name == null || name.length() == 0) {
            return "";
        }
        return name.substring(0, 1).toUpperCase(Locale.getDefault());
    }

    @Override
    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getJid() {
        return jid;
    }

    public void setJid(String jid) {
        this.jid = jid;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public boolean isRegistered() {
        return registered;
    }

    public void setRegistered(boolean registered) {
        this.registered = registered;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    /**
     * Sets raw and parsed status together; the two stay consistent only if the parse is of the
     * same text.
     */
    public void setStatus(String status, NormalMessage statusParse) {
        this.status = status;
        this.statusParse = statusParse;
    }

    public NormalMessage getStatusParse() {
        return statusParse;
    }

    public void setStatusParse(NormalMessage statusParse) {
        this.statusParse = statusParse;
    }

    public String getImage() {
        return image;
    }

    public String getNumberType() {
        return numberType;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getIDString() {
        // Decimal text of id; for example, 42 gives "42".
        return Integer.toString(id);
    }

    public String getCompany() {
        return company;
    }

    public void setCompany(String company) {
        this.company = company;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public boolean isCheck() {
        return check;
    }

    public void setCheck(boolean check) {
        this.check = check;
    }

    /**
     * Called when the user behind a phone contact registers or changes.
     */
    public void updateRegister(boolean registered, String status, String name, String type) {
        // Replaces registration, name, type and status at once, while jid, number and id are left
        // as they were, so equality and hashing are unchanged.
        this.registered = registered;
        this.name = name;
        this.type = type;
        setStatus(status, EmoticonUtils.populateEmoticon(null, null, status));
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactData)) {
            return false;
        }
        String other = ((ContactData) o).jid;
        // Null-safe: two null jids compare equal, and a null and a non-null do not.
        return jid == null ? other == null : jid.equals(other);
    }

    @Override
    public int hashCode() {
        // Matches equals: equal jids give equal hashes, and a null jid gives 0.
        return jid == null ? 0 : jid.hashCode();
    }
}
