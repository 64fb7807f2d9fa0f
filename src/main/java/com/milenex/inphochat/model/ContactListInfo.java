package com.milenex.inphochat.model;

import java.util.Objects;

/**
 * One phone number of a contact: contact id, display name, formatted number and the phone type.
 * Entries read from the phone book and from the Contact table are equal when all four match, so
 * the two lists can be compared as sets.
 */
public class ContactListInfo {

    private Integer id;
    private String name;
    private String number;
    private int type;

    public ContactListInfo(Integer id, String name, String number, Integer type) {
        this.id = id;
        this.name = name;
        this.number = number;
        this.type = type;
    }

    public Integer getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getNumber() {
        return number;
    }

    public int getType() {
        return type;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof ContactListInfo)) {
            return false;
        }
        ContactListInfo other = (ContactListInfo) o;
        return Objects.equals(id, other.id) && Objects.equals(name, other.name)
                && Objects.equals(number, other.number) && type == other.type;
    }

    @Override
    public int hashCode() {
        return Objects.hash(id, name, number, type);
    }
}
