package com.milenex.inphochat.model;

import java.util.Locale;
import java.util.Objects;

/**
 * A group member as the group service lists it: JID and affiliation (role). Two occupants are
 * equal when both match, ignoring case, so the stored members can be compared with the server's
 * list and a changed role counts as a different occupant.
 */
public class Occupant {

    private String jid;
    private String affiliation;

    public Occupant(String jid, String affiliation) {
        this.jid = jid;
        this.affiliation = affiliation;
    }

    public String getJid() {
        return jid;
    }

    public String getAffiliation() {
        return affiliation;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Occupant)) {
            return false;
        }
        Occupant other = (Occupant) o;
        return equalsIgnoreCase(jid, other.jid) && equalsIgnoreCase(affiliation, other.affiliation);
    }

    @Override
    public int hashCode() {
        return Objects.hash(jid == null ? null : jid.toLowerCase(Locale.ROOT),
                affiliation == null ? null : affiliation.toLowerCase(Locale.ROOT));
    }

    private static boolean equalsIgnoreCase(String a, String b) {
        return a == null ? b == null : a.equalsIgnoreCase(b);
    }
}
